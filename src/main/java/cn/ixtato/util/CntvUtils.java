/*
 * Static helpers shared by the screens: walking a nested JSON path, checking external storage,
 * building a version label, and two checks that report back by posting a what code to the caller's
 * Handler (a confirm dialog and a network probe). Neither of those two returns a value. The
 * caller's Handler must treat what=1 as the go-ahead and, for the network probe, what=-1 as
 * offline.
 */
package cn.ixtato.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公用工具方法
 */
public class CntvUtils {

	/**
	 * 按路径取JSON对象，如"data>result>ddzs"
	 * @throws JSONException 路径中某一级不存在时
	 */
	public static JSONObject getJSONObject(JSONObject json, String path) throws JSONException {
		JSONObject obj = json;
		// Each ">"-separated segment descends one level, so "data>result>ddzs" makes three
		// lookups. A missing or non-object level throws rather than yielding null.
		for (String key : path.split(">")) {
			obj = obj.getJSONObject(key);
		}
		return obj;
	}

	/**
	 * 提示对话框：点确定时向handler发送what=1的消息，点取消时关闭对话框
	 * @param showOk 是否显示确定按钮
	 * @param showCancel 是否显示取消按钮
	 */
	public static void showNetWarnDialog(Context context, final Handler handler, int icon,
			int title, int message, int ok, int cancel, boolean showOk, boolean showCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(icon);
		builder.setTitle(title);
		builder.setMessage(message);
		// Either button may be left out; with both flags false the dialog shows only its icon,
		// title and message.
		if (showOk) {
			builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the what code is sent, with no arg or object, so the Handler cannot
					// tell which dialog produced it.
					handler.sendEmptyMessage(1);
				}
			});
		}
		if (showCancel) {
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.show();
	}

	/**
	 * 网络检测：有可用连接时向handler发送what=1，没有时发送what=-1
	 */
	public static void CheckNetworkState(Context context, Handler handler) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the null check has to
		// come before isConnected.
		if (info != null && info.isConnected()) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * @return SD卡是否可用
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * @return 前缀加上应用的versionName，如"xwlb_v1.0"
	 */
	public static String getAppVersion(Context context, String prefix) {
		try {
			return prefix + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the bare prefix is returned instead of an exception.
			return prefix;
		}
	}
}
