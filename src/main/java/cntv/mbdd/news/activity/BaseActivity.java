/*
 * Abstract base for screens that load one JSON document over HTTP. onCreate fetches the shared
 * client, database and image loader from App. initData issues an asynchronous GET and passes the
 * body to initDataOnSucess, or calls initDataOnFailure if the request fails. Subclasses must call
 * super.onCreate before initData, because finalHttp is assigned there.
 */
package cntv.mbdd.news.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cntv.mbdd.news.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public abstract class BaseActivity extends Activity {

	public FinalHttp finalHttp;
	private FinalDb finalDb;
	public FinalBitmap imageLoader;

	protected App app;
	public String fileCachePath = "";

	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast holds only while App is the application class declared for this package.
		app = (App) getApplicationContext();
		finalHttp = app.httpRequest();
		finalDb = app.Db();
		imageLoader = app.getImageLoader();
	}

	protected void initData(String url) {
		// A null url shows the network error toast and returns without calling either callback.
		if (url == null) {
			Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
			return;
		} else {
			finalHttp.get(url, new AjaxCallBack<String>() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(String result) {
					initDataOnSucess(result);
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
					// The host-lookup toast shows only when the message contains unknowhost in any
					// letter case; initDataOnFailure runs for every failure either way.
					if (strMsg.toLowerCase().indexOf("unknowhost") != -1) {
						Toast.makeText(BaseActivity.this, "网络异常，请检查网络连接状况", Toast.LENGTH_SHORT).show();
					}
					initDataOnFailure();
				}

			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 重写此方法处理请求返回内容
	 * 
	 * @param result
	 */
	protected abstract void initDataOnSucess(String result);

	/**
	 * 重写此方法处理请求失败
	 */
	protected abstract void initDataOnFailure();

	/**
	 * @param url
	 * @param cacheResult
	 */
	protected void initDataOnStart(String url, String cacheResult) {
	}

	/**
	 * @param url
	 * @param result
	 */
	protected void initDataOnSucess(String url, String result) {
	}

	/**
	 * @param cacheResult
	 */
	protected void initDataOnFailure(String cacheResult) {
	}
}
