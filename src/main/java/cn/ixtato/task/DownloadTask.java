/*
 * Performs one HTTP request per execution on a background thread and hands the ResultData to the
 * delegate on the main thread. doInBackground copies the request's type, order, view and image id
 * into the result, checks connectivity, then branches on the type. openConnection, read and post
 * are the shared HTTP helpers, and DownloadAppTask reuses openConnection and copy. Image downloads
 * also fill the SD card file and the in-memory cache that ImageField reads.
 */
package cn.ixtato.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.util.MD5;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.download.entity.ResultData;
import cn.ixtato.util.download.inter.DownloaderDelegate;
import cn.ixtato.util.file.FileUtils;
import cn.ixtato.util.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 异步下载任务：1 GET取JSON，2 GET取文本，3 下载图片（存SD卡和内存缓存），7 POST表单取文本。
 * 结果在主线程交给委托的downLoadfinish。
 */
public class DownloadTask extends AsyncTask<RequestData, Void, ResultData> {

	private static final String TAG = "DownloadTask";

	private DownloaderDelegate delegate;

	public void setDategate(DownloaderDelegate delegate) {
		this.delegate = delegate;
	}

	@Override
	protected ResultData doInBackground(RequestData... params) {
		RequestData qData = params[0];
		ResultData result = new ResultData();
		result.setResultType(qData.getDataType());
		result.setOrder(qData.getOrder());
		result.setView(qData.getView());
		result.setImgId(qData.getImgId());
		// Starting as G_ERROR means every early return reports failure; only a completed known
		// branch reaches the line that sets G_OK.
		result.setResultState(Const.G_ERROR);
		// 无网络时不发请求
		if (!isNetworkConnected()) {
			result.setResultMassage(Const.G_ERROR_MAS_0);
			return result;
		}
		String url = qData.getDataURL();
		try {
			switch (qData.getDataType()) {
			case Const.G_JSON_TYPE:
				result.setResultText(new String(read(openConnection(url)), "UTF-8"));
				// The JSON is parsed here, off the main thread; malformed JSON lands in the
				// general catch and becomes G_ERROR_MAS_2.
				result.setResultJson(new JSONObject(result.getResultText()));
				break;
			case Const.G_XML_TYPE:
				result.setResultText(new String(read(openConnection(url)), "UTF-8"));
				break;
			case Const.G_IMAGE_TYPE:
				byte[] data = read(openConnection(url));
				// Decoding happens before saving, so bytes that are not an image are never written
				// to the SD card or the memory cache.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					result.setResultMassage(Const.G_ERROR_MAS_1);
					return result;
				}
				// The key is the MD5 of the requested address, the same value ImageField computes
				// from an item's image address for its view tag and cache lookup.
				String id = MD5.md5(url);
				try {
					FileUtils.saveSDCardBitMap(id, data);
				} catch (IOException e) {
					LogUtil.e(TAG, "图片保存失败：" + id);
				}
				FileUtils.addCacheBitMap(id, bitmap);
				result.setId(id);
				result.setResultImg(bitmap);
				break;
			case Const.G_FEEDBACK_TYPE:
				result.setResultText(new String(post(url, qData.getParamList()), "UTF-8"));
				break;
			default:
				result.setResultMassage(Const.G_ERROR_MAS_3);
				return result;
			}
			result.setResultState(Const.G_OK);
		} catch (IOException e) {
			LogUtil.e(TAG, "下载失败：" + url + " " + e);
			result.setResultMassage(Const.G_ERROR_MAS_1);
		} catch (Exception e) {
			LogUtil.e(TAG, "处理失败：" + url + " " + e);
			result.setResultMassage(Const.G_ERROR_MAS_2);
		}
		return result;
	}

	@Override
	protected void onPostExecute(ResultData result) {
		if (delegate != null) {
			delegate.downLoadfinish(result);
		}
	}

	/**
	 * 网络检测用委托本身（界面）或当前界面的Context；都没有时不检测
	 */
	private boolean isNetworkConnected() {
		Context context = delegate instanceof Context ? (Context) delegate : BaseActivity.mBaseActivity;
		// Without any Context the check is skipped and the request is attempted anyway.
		if (context == null) {
			return true;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	static HttpURLConnection openConnection(String url) throws IOException {
		// 地址中URL不能包含的字符（如搜索词中的中文和空格）按UTF-8编码后再请求
		StringBuilder encoded = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			// Printable ASCII outside the listed characters passes through unchanged, including %,
			// so escapes already in the address stay intact. Every other byte becomes %XX: for
			// example a space (0x20) becomes %20, and a three-byte UTF-8 character becomes three
			// escapes.
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				encoded.append((char) c);
			} else {
				encoded.append(String.format("%%%02X", c));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(encoded.toString()).openConnection();
		// Timeouts are in milliseconds: ten seconds to connect and twenty to read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return conn;
	}

	static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
	}

	/**
	 * 读取响应内容后断开连接
	 */
	private static byte[] read(HttpURLConnection conn) throws IOException {
		try {
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(is, out);
			is.close();
			return out.toByteArray();
		} finally {
			// Disconnecting in finally releases the connection even when reading throws.
			conn.disconnect();
		}
	}

	/**
	 * 以表单形式POST参数
	 */
	private static byte[] post(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		// Keys and values are form-encoded as UTF-8 and joined with &; an empty map sends an empty
		// body.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = openConnection(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = conn.getOutputStream();
		os.write(form.toString().getBytes("UTF-8"));
		os.close();
		return read(conn);
	}
}
