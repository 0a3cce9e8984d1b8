/*
 * Blocking HTTP GET that reads the whole body into memory and decodes it as UTF-8, so it must run
 * off the main thread.
 */
package cntv.mbdd.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步下载，需在后台线程调用
 */
public class Downloader {

	/**
	 * @return 地址返回的内容（UTF-8），失败时为null
	 */
	public static String getInputStringFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Gives up after 10 s waiting to connect or 20 s waiting on a read; either timeout is
			// caught below.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// disconnect runs on every path, success or failure.
				conn.disconnect();
			}
		}
	}
}
