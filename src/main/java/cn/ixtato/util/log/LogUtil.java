/*
 * Thin wrapper over android.util.Log that drops every message while the public DEBUG flag is
 * false. The one-argument forms log under the fixed tag "CNTV". Changing DEBUG at runtime takes
 * effect on the next call.
 */
package cn.ixtato.util.log;

import android.util.Log;

/**
 * 日志工具类，DEBUG为false时不输出日志
 */
public class LogUtil {
	public static boolean DEBUG = true;

	private static final String TAG = "CNTV";

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, msg);
		}
	}
}
