package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Small working replacement for the afinal library's FinalHttp (no registry serves afinal).
 * Requests run through HttpURLConnection on a background thread; the body is read as UTF-8 and
 * the callbacks run on the main thread. A status outside 2xx is a failure.
 */
public class FinalHttp {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void get(String url, AjaxCallBack<String> callBack) {
		send(url, null, callBack);
	}

	/**
	 * Posts params as an application/x-www-form-urlencoded UTF-8 form.
	 */
	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		send(url, params, callBack);
	}

	private void send(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		handler.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		executor.execute(new Runnable() {
			public void run() {
				try {
					final String result = request(url, params);
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (final Exception e) {
					// BaseActivity looks for "unknowhost" in the message
					final String strMsg = e instanceof UnknownHostException
							? "UnknowHostException: " + e.getMessage() : e.toString();
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, strMsg);
						}
					});
				}
			}
		});
	}

	private String request(String url, AjaxParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The timeouts are fixed at 15 s here, whereas afinal's FinalHttp lets callers change
			// them with configTimeout.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (params != null) {
				byte[] form = params.getParamString().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				body.write(buf, 0, len);
			}
			in.close();
			return new String(body.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
