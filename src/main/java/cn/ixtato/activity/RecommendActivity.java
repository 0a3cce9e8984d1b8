/*
 * Fetches a remote list of recommended apps, keeps only entries meant for the current market id,
 * and lets each row download, install or launch its app. onCreate settles the market id and the
 * request URL. When the base class reports the service bound, startDownLoadTask sends a JSON
 * request, and downLoadfinish parses it, filters it and builds the adapter. Each row's button then
 * acts on its current label. Downloads are handed to DownloadAppService through startService, and
 * that service's notification map limits how many run at once.
 */
package cn.ixtato.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.R;
import cn.ixtato.base.AdapterDictionary;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.base.DataAdapter;
import cn.ixtato.custom.CustomImgLoadListener;
import cn.ixtato.service.DownloadAppService;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.download.entity.ResultData;
import cn.ixtato.util.file.FileUtils;
import cn.ixtato.util.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendActivity extends BaseActivity {

	private static final String TAG = "RecommendActivity";
	private static final int REFRESH = 1;

	private ListView listView;

	private String recommend_url = null;

	private JSONArray m_data;

	private AdapterDictionary.RecommendDic recommendDic = new AdapterDictionary.RecommendDic();
	private DataAdapter adapter;
	private CustomImgLoadListener m_onScrollListener = null;
	private RemoteViews rv;
	private NotificationManager nManager;
	/**
	 * Sequence number copied into each download request's JSON as "order"; it grows only when a
	 * download service start is actually issued.
	 */
	private int order = 0;
	/**
	 * Default market id, replaced in onCreate; filterData matches it followed by a comma.
	 */
	private String market = "000000";

	public String getRecommend_url() {
		return recommend_url;
	}

	public void setRecommend_url(String recommend_url) {
		this.recommend_url = recommend_url;
	}

	public RemoteViews getRv() {
		return rv;
	}

	public void setRv(RemoteViews rv) {
		this.rv = rv;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentTitle(R.string.recommend_title);
		setNavBackButton(true);
		setNavRightButton(R.id.refresh_button);

		// A non-empty Const.G_GooglePRO_ID wins; otherwise the "makert" key of the
		// market.properties asset is used, and an unreadable asset falls back to "000001".
		if (Const.G_GooglePRO_ID != null && Const.G_GooglePRO_ID.length() >= 1) {
			market = Const.G_GooglePRO_ID;
		} else {
			Properties properties = new Properties();
			try {
				properties.load(getAssets().open("market.properties"));
				market = properties.getProperty("makert");
			} catch (IOException e) {
				market = "000001";
				e.printStackTrace();
			}
		}

		LogUtil.v(TAG, "market----->" + market);

		// startDownLoadTask reads the URL through getRecommend_url on every call, so a refresh
		// always uses the current value.
		setRecommend_url("http://app.tvportal.example/special/2012/xml/PAGE1347275645215194.xml");
	}

	@Override
	protected View setContentView() {
		return inflater.inflate(R.layout.activity_common_listview, null);
	}

	@Override
	protected void findViews() {
		super.findViews();
		listView = (ListView) findViewById(R.id.project_listview);

		// nManager is used only by mHandler to post notifications; rv starts as a determinate
		// progress bar with range 0..100 at 0.
		nManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		rv = new RemoteViews(this.getPackageName(),
				R.layout.download_notification);
		rv.setProgressBar(R.id.content_view_progress, 100, 0, false);
	}

	@Override
	protected void setListensers() {
		super.setListensers();
		// Created before any adapter exists; initializeAdapter later gives it the adapter, so this
		// must run first.
		m_onScrollListener = new CustomImgLoadListener(5,
				listView, R.id.mian_list_img, "image", this);
		listView.setOnScrollListener(m_onScrollListener);
	}

	// 委托类需要重写
	@Override
	protected void onserviceBinded() {
		// Reloads when nothing has loaded yet or when netFlag is false; otherwise the existing
		// rows are just redrawn.
		if (m_data == null || !netFlag)// 注意将这些判断条件进行包装以简化代码
			startDownLoadTask();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Precondition: m_data holds the freshly parsed array. Example with market "123456": a mark of
	 * "123456,654321" is kept, "654321,123456" is dropped (no trailing comma after the id),
	 * "common..." is kept, and a blank mark is dropped.
	 */
	void filterData() {
		JSONArray temp = new JSONArray();
		String flag = market + ",";
		for (int i = 0; i < m_data.length(); i++) {
			JSONObject obj = m_data.optJSONObject(i);
			String mark = obj.optString("mark");
			if (mark.trim().length() == 0) {

			} else if (mark.indexOf("common") == 0) {
				temp.put(obj);
			} else if (mark.contains(flag)) {
				temp.put(obj);
			}
		}
		LogUtil.i(TAG, temp.toString());
		// Replaces the array in place, so the adapter built afterwards only ever sees the filtered
		// entries.
		m_data = temp;

	}

	@Override
	public void startDownLoadTask() {
		try {
			showWaitingDialog();
			RequestData qData = new RequestData();
			qData.setDataType(Const.G_JSON_TYPE);
			qData.setDataURL(this.getRecommend_url());
			qData.setView(listView);
			// The service reports back through downLoadfinish on this activity, both for the list
			// JSON and for row images.
			m_service.doWork(qData, this);

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "startDownLoadTask() error");
		}
	}

	// ResultData处理
	@Override
	public void downLoadfinish(ResultData result) {
		// JSON results fill the list; image results are routed to the matching row view.
		switch (result.getResultType()) {
		case Const.G_JSON_TYPE:

			if (result.getResultState() == Const.G_ERROR) {
				LogUtil.e("ResultData", "结果错误");
				showview(false, result.getResultMassage());

			} else {
				JSONObject root = result.getResultJson();
				try {

					// Expects {"data":{"result":[...]}}; a missing key throws and lands in the
					// generic error branch below.
					m_data = root.getJSONObject("data").getJSONArray("result");
					filterData();

					// An array that filterData emptied shows the no-data message instead of an
					// empty list.
					if (m_data != null && (m_data.length() >= 1)) {
						initializeAdapter();
						showview(true, null);
					} else {
						showview(false, "暂无数据");
					}
				} catch (Exception e) {
					showview(false, "未知错误！");
				}

			}
			// Runs after the error branch and the success branch alike, so the waiting dialog
			// never outlives a JSON result.
			cancelWaitingDialog();
			break;

		case Const.G_IMAGE_TYPE:
			if (result.getResultState() != Const.G_ERROR) {
				refershItemImage(result.getView(), result.getId(),
						result.getResultImg(), result.getImgId());

			} else {
				LogUtil.e("ResultData", "RecommendActivity图片结果错误");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initializeAdapter() {
		// A new adapter is built on every successful load, bound to the current m_data.
		adapter = new DataAdapter(this, recommendDic,
				R.layout.activity_recommend_item, m_data, this, listView);
		adapter.setListener(new DataAdapter.IsetListener() {
			@Override
			public void bindListener(View view) {

				view.findViewById(R.id.btn_download).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								TextView click = (TextView) v;
								// The button's label selects the action: download or update, open
								// the downloaded APK, or run the installed app.
								String currstr = click.getText().toString();

								JSONObject jsonItem = getJSONData(view);
								if (jsonItem == null)
									return;
								String murl = jsonItem.optString("url");
								String title = jsonItem.optString("title");
								String packName = jsonItem
										.optString("package");
								// optDouble gives NaN when the key is missing; the value is then
								// scaled by a million and written back, e.g. 2.5 becomes 2500000.0
								// in the JSON sent to the service.
								double package_size = 0;
								try {
									package_size = jsonItem
											.optDouble("package_size");
								} catch (Exception e) {
								}
								try {
									// The row's JSON is changed here before the checks below, even
									// when the download is then refused.
									jsonItem.put("order", order);
									jsonItem.put("package_size",
											1000 * package_size * 1000);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (getString(R.string.downapp).equals(currstr)
										|| getString(R.string.updateapp)
												.equals(currstr)) {

									// Active downloads are keyed by title, so a second app with
									// the same title is also treated as already downloading.
									if (DownloadAppService
											.getNotificationMap().containsKey(
													title)) {
										Toast.makeText(RecommendActivity.this,
												"此应用已在下载中", Toast.LENGTH_LONG).show();
									} else {

										// More than two keys means three downloads are already
										// active, so at most three run at once.
										if (DownloadAppService
												.getNotificationMap().keySet()
												.size() > 2) {
											Toast.makeText(
													RecommendActivity.this,
													"最多同时下载三个应用", Toast.LENGTH_LONG).show();
										} else {
											Intent updateIntent = new Intent(
													RecommendActivity.this,
													DownloadAppService.class);
											Bundle bundle = new Bundle();
											bundle.putString("Url", murl);
											bundle.putString("downappInfo",
													jsonItem.toString());
											updateIntent.putExtras(bundle);
											startService(updateIntent);
											order++;
										}
									}
								} else if (getString(R.string.openapp).equals(
										currstr)) {
									// Opens the APK expected at the SD card path plus the fixed
									// app folder and "<title>.apk".
									openFile(new File(FileUtils
											.GetSDCardPath()
											+ "CntvNews/app"
											+ "/"
											+ title + ".apk"));
								} else if (getString(R.string.runapp).equals(
										currstr)) {
									// A blank package name does nothing, and launch failures are
									// only printed.
									if (packName.trim().length() >= 1) {
										try {
											openCLD(packName,
													RecommendActivity.this);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

							}
						});
			}
		});
		// Order matters: the scroll listener is given to the adapter first, the adapter goes on
		// the ListView, and only then does the listener receive the adapter.
		adapter.setCustomImgLoadListener(m_onScrollListener);

		listView.setAdapter(adapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		m_onScrollListener.setAdapter(adapter);

	}

	@Override
	public void refershItemImage(View views, String tag, Bitmap bitmap,
			int imgid) {
		super.refershItemImage(views, tag, bitmap, imgid);
	}

	@Override
	protected void onClickRefreshButton() {
		startDownLoadTask();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openFile(File file) {

		LogUtil.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// Request code 8 is passed on; onActivityResult here only defers to the base class.
		startActivityForResult(intent, 8);
	}

	@Deprecated
	void runApk(String packName) {
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packName,
					PackageManager.GET_ACTIVITIES);
			ActivityInfo ai = packageInfo.activities[0];
			if (ai != null) {
				// 得到要运行的Activity名称
				String sName = ai.name;
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packName, sName));
				startActivity(intent);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * REFRESH messages carry a Notification in obj and an id in arg1; posting again with the same
	 * id replaces the earlier notification.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				Notification notification = (Notification) msg.obj;
				int order = msg.arg1;
				nManager.notify(order, notification);
				break;
			}

		}
	};

	/**
	 * Resolves the package's launcher activities and starts the first match with an explicit
	 * component. If the package has no launcher activity, next() on the empty list throws, which
	 * the declared throws clause passes to the caller.
	 */
	public static void openCLD(String packageName, Context context) throws Exception {
		// 通过包管理器获得指定包名包含的信息
		PackageManager packageManager = context.getPackageManager();
		// 通过获取到的包名信息获得包名
		PackageInfo pi = null;
		try {
			pi = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);

		// 通过getPackageManager()的queryIntentActivities方法遍历
		List<ResolveInfo> apps = packageManager.queryIntentActivities(
				resolveIntent, 0);

		ResolveInfo ri = apps.iterator().next();
		if (ri != null) {
			// 获得应用程序的Main activity类名
			String className = ri.activityInfo.name;
			Intent intent1 = new Intent(Intent.ACTION_MAIN);
			// 设置ComponentName参数1:packagename参数2:MainActivity路径
			intent1.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName, className);
			intent1.setComponent(cn);
			context.startActivity(intent1);
		}
	}

	/**
	 * Logs the name, version name and version code of every installed package that lacks the
	 * system flag.
	 */
	void getPackageInfo() {
		List<PackageInfo> packages = this.getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				LogUtil.e(packageInfo.packageName);
				LogUtil.e(packageInfo.versionName);
				LogUtil.e(packageInfo.versionCode + "");
			}
		}

	}
}
