/*
 * Base for screens that check for a newer release. BeginCheckVersion runs a DownloadTask whose
 * result goes to the private checkDelegate, and only a successful download reaches checkVersion.
 * checkVersion compares the parsed versionCode with the installed package's code. A higher code
 * opens a dialog whose OK button starts DownloadAppService with the "Url" and "downappInfo"
 * extras; otherwise the OnUpdateListener, if one is set, is notified.
 */
package cn.ixtato.activity.versioncheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Xml;
import android.view.View;

import cn.ixtato.R;
import cn.ixtato.base.Const;
import cn.ixtato.service.DownloadAppService;
import cn.ixtato.task.DownloadTask;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.download.entity.ResultData;
import cn.ixtato.util.download.inter.DownloaderDelegate;
import cn.ixtato.util.log.LogUtil;

import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 版本检测：读取服务器上的更新描述（XML：versionCode、versionName、url），
 * 有新版本时提示下载，已是最新版本时通知OnUpdateListener
 */
public abstract class VersionCheckActivity extends Activity {

	private static final String TAG = "VersionCheckActivity";

	private OnUpdateListener updateListener = null;

	/**
	 * 版本检测结果监听器
	 */
	public interface OnUpdateListener {

		/**
		 * 已是最新版本时调用
		 */
		void onAlreadyUpdateToLatestVersion();
	}

	public void setUpdateListener(OnUpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	/**
	 * 开始检测版本
	 */
	public void BeginCheckVersion() {
		// G_XML_TYPE makes DownloadTask return the raw UTF-8 body as text, without parsing it as
		// JSON.
		RequestData qData = new RequestData();
		qData.setDataType(Const.G_XML_TYPE);
		qData.setDataURL(Const.G_UPDATE_URL);
		DownloadTask dlTask = new DownloadTask();
		dlTask.setDategate(checkDelegate);
		dlTask.execute(qData);
	}

	/**
	 * 子类自己实现DownloaderDelegate，所以检测结果由这个内部委托接收
	 */
	private DownloaderDelegate checkDelegate = new DownloaderDelegate() {

		@Override
		public void startDownLoadTask() {
		}

		@Override
		public void downLoadfinish(ResultData result) {
			// A failed download is only logged; neither the dialog nor the listener is called, so
			// callers hear nothing.
			if (result.getResultState() == Const.G_OK) {
				checkVersion(result.getResultText());
			} else {
				LogUtil.e(TAG, "获取更新信息失败：" + result.getResultMassage());
			}
		}

		@Override
		public void refershItemImage(View views, String tag, Bitmap bitmap, int imgid) {
		}
	};

	private void checkVersion(String xml) {
		// A document without a versionCode tag leaves 0, which is not above any positive installed
		// code, so it counts as up to date.
		int versionCode = 0;
		String versionName = "";
		String url = "";
		int currentCode;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			// Every start tag in the document is checked, not only those at the top level, and a
			// tag that appears twice keeps its last value.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if ("versionCode".equals(parser.getName())) {
						versionCode = Integer.parseInt(parser.nextText().trim());
					} else if ("versionName".equals(parser.getName())) {
						versionName = parser.nextText().trim();
					} else if ("url".equals(parser.getName())) {
						url = parser.nextText().trim();
					}
				}
			}
			currentCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			LogUtil.e(TAG, "更新信息解析失败：" + e);
			return;
		}
		// Example: a server versionCode of 12 against an installed 11 opens the dialog, while 11
		// against 11 calls the listener.
		if (versionCode > currentCode) {
			showUpdateDialog(versionName, url);
		} else if (updateListener != null) {
			updateListener.onAlreadyUpdateToLatestVersion();
		}
	}

	/**
	 * 提示有新版本，确定后由DownloadAppService下载
	 */
	private void showUpdateDialog(String versionName, final String url) {
		// cn.ixtato.R中没有checkupdate，取新闻客户端R中的同一个id
		new AlertDialog.Builder(this)
				.setTitle(cntv.mbdd.news.R.string.checkupdate)
				.setMessage("发现新版本" + versionName + "，是否下载更新？")
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Carries the app name as the title and order 0 in the downappInfo extra,
						// next to the download Url.
						JSONObject downappInfo = new JSONObject();
						try {
							downappInfo.put("title", getString(R.string.app_name));
							downappInfo.put("order", 0);
						} catch (JSONException e) {
						}
						Intent intent = new Intent(VersionCheckActivity.this, DownloadAppService.class);
						intent.putExtra("Url", url);
						intent.putExtra("downappInfo", downappInfo.toString());
						startService(intent);
					}
				})
				.setNegativeButton(R.string.common_cancle, null)
				.show();
	}
}
