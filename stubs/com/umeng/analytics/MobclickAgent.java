package com.umeng.analytics;

import android.content.Context;

/**
 * Plain stand-in for the Umeng analytics service's MobclickAgent: nothing is sent, every call
 * does nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}
}
