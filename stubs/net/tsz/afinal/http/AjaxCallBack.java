package net.tsz.afinal.http;

/**
 * Small working replacement for the afinal library's AjaxCallBack (no registry serves afinal).
 * FinalHttp calls these on the main thread; callers override the ones they need.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	/**
	 * @param strMsg never null
	 */
	public void onFailure(Throwable t, String strMsg) {
	}
}
