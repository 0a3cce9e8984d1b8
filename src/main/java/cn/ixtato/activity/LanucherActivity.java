/*
 * Launcher screen that prepares global state and then opens the main tab screen. onCreate counts
 * launches in preferences and deletes the image cache once it holds more than 1000 files. It also
 * reads a market id from an asset properties file and decodes an optional splash image from
 * assets. findStartImg shows that image for 1000 ms, or 0 ms when there is none, and then calls
 * loadData. loadData loads favourite ids and checks the network, which either closes all
 * activities or starts two parallel downloads. downLoadfinish marks each one done and opens
 * TabBarActivityGroup only when both have arrived, in either order.
 */
package cn.ixtato.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.ixtato.R;
import cn.ixtato.base.ActivityHolder;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.task.DownloadTask;
import cn.ixtato.util.CntvUtils;
import cn.ixtato.util.database.MyFavoriteDao;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.download.entity.ResultData;
import cn.ixtato.util.download.inter.DownloaderDelegate;
import cn.ixtato.util.file.FileUtils;
import cn.ixtato.util.log.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;

import org.json.JSONObject;

public class LanucherActivity extends BaseActivity {
	private static final String TAG = "LanucherActivity";
	/**
	 * 启动图片
	 */
	private Bitmap bitmap = null;
	private ImageView startImg;
	private Hashtable<String, String> paramList = null;
	Timer timer;
	SharedPreferences preferences;
	private boolean first = false;
	private boolean second = false;
	
	@Override
	protected View setContentView() {
		// Returns null because onCreate sets the layout itself from a resource id.
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lanucher);
		
		// 启动次数记录
		try {
			preferences = getSharedPreferences("count", MODE_PRIVATE);
			int count = preferences.getInt("count", 0);// 取得应用第几次启动，默认为0
			LogUtil.v(TAG, "第" + count + "次启动");

			// The file count is taken on the cache directory under the SD card path; a count of
			// 1001 or more removes every cached file.
			int imgCount = FileUtils.getFilesCount(FileUtils.GetSDCardPath()  + "CntvNews/img");
			LogUtil.i(TAG, "当前缓存图片个数" + imgCount);
			if (imgCount > 1000) {
				LogUtil.i(TAG, "删除缓存图片个数" + imgCount);
				FileUtils.deleteAllFiles(FileUtils.GetSDCardPath()  + "CntvNews/img");
			}

			SharedPreferences.Editor editor = preferences.edit();
			// The pre-increment stores the previous value plus one, so the first launch stores 1.
			// Any exception above skips this write and the count stays unchanged.
			editor.putInt("count", ++count);
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This default remains only when the properties asset cannot be opened or read; otherwise
		// the value stored under the key "makert" replaces it.
		String market = "000001";
		Properties properties = new Properties();
		try {
			InputStream in = getAssets().open("market.properties");
			properties.load(in);
			in.close();
			market = properties.getProperty("makert");

		} catch (IOException e) {

			e.printStackTrace();
		}
		try {
			InputStream in = getAssets().open("marketlauncher.png");
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			// A missing splash image leaves bitmap null, which findStartImg turns into a zero
			// delay.
			bitmap = null;
			e.printStackTrace();
		}
		findStartImg(market);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	void findStartImg(String market) {
		int delayedTime = 1000;
		startImg = (ImageView) findViewById(R.id.startImageView);
		if (bitmap != null) {
			startImg.setImageBitmap(bitmap);
		} else {
			delayedTime = 0;
		}

		// 初始化请求参数
		paramList = new Hashtable<String, String>();
		paramList.put("app_id", "CNTV");
		paramList.put("dev_id", Build.MODEL);
		paramList.put("pro_id", market);

		// 主页流量统计自定义参数KEY 设定
		Const.G_GooglePRO_ID = market;

		paramList.put("ver_id", "V3.0");
		LogUtil.v(TAG, "pro_id:" + market);
		LogUtil.v(TAG, "MODEL:" + Build.MODEL);
		LogUtil.v(TAG, "paramList:" + paramList.toString());
		// The Handler posts to the thread that creates it, here the UI thread. Only message 0 is
		// acted on: it hides the splash image and starts loading.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					LogUtil.i(TAG, msg.what + "");
					startImg.setVisibility(View.GONE);
					loadData();

				}
			}
		};
		handler.sendEmptyMessageDelayed(0, delayedTime);

	}

	/**
	 * 加载数据
	 */
	void loadData() {
		/**
		 * 网络检测返回处理
		 */
		Handler netCheckhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 网络错误
				case -1: {
					// 退出应用
					ActivityHolder.getInstance().finishAllActivity();
					break;
				}
				// 网络正常
				case 1: {
					startDownLoadTask();
					break;
				}
				}
			}

		};
		// Favourite ids are copied into the shared map before the network check, so they are
		// available whether or not the check succeeds.
		MyFavoriteDao favorite = new MyFavoriteDao(this);
		Hashtable<String, String> map = favorite.selectAllId();
		Const.G_FavoriteIds.putAll(map);
		// The handler receives -1 for a network error, which closes every activity, or 1, which
		// starts the downloads; other codes are ignored.
		CntvUtils.CheckNetworkState(this, netCheckhandler);
	}

	/**
	 * 启动数据下载
	 */
	@Override
	public void startDownLoadTask() {
		RequestData qData = new RequestData();
		// Both requests share the JSON type, so the order value (0 for page data, 1 for server
		// time) is what downLoadfinish uses to tell the replies apart.
		qData.setOrder(0);
		qData.setDataType(Const.G_JSON_TYPE);
		qData.setDataURL("http://app.example/special/2012/xml/PAGE1346381251004453.xml");
		// Uses this class's own doWork rather than the bound service, so both requests start at
		// once and may finish in either order.
		doWork(qData, this);

		RequestData qData_server_time = new RequestData();
		qData_server_time.setOrder(1);
		// 服务器时间
		qData_server_time.setDataType(Const.G_JSON_TYPE);
		qData_server_time
				.setDataURL("http://app.example/special/2012/xml/PAGE1349859673560996.xml");
		doWork(qData_server_time, this);
	}

	/**
	 * 作业请求接口
	 * 
	 * @param qData
	 * @param delegate
	 *            DownloaderDelegate
	 */
	public void doWork(RequestData qData, DownloaderDelegate delegate) {
		// Each request gets a new task, and its delegate is set before execute so the result
		// reaches downLoadfinish.
		DownloadTask dlTask = new DownloadTask();
		dlTask.setDategate(delegate);
		dlTask.execute(qData);
	}

	/**
	 * 下载异步处理结果
	 */
	@Override
	public void downLoadfinish(ResultData result) {
		switch (result.getResultType()) {
		case Const.G_JSON_TYPE:
			// The result state is not checked here; the JSON is stored as received.
			if (result.getOrder() == 0) {
				first = true;
				Const.G_Bundle.setAttribute(MainActivity.class, "g_mainData",
						result.getResultJson());
			}
			else if (result.getOrder() == 1) {
				second = true;
				JSONObject timejson = result.getResultJson();
				Const.G_SERVER_TIME = timejson.optString("time");
			}

			// 两个请求都完成后进入主界面
			if (first && second) {
				Intent intent = new Intent();
				intent.setClass(LanucherActivity.this, TabBarActivityGroup.class);
				startActivity(intent);
				// finish removes the launcher, so pressing back on the main screen does not return
				// here.
				finish();
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onserviceBinded() {

	}

	@Override
	protected void initializeAdapter() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The recycle check prevents recycling a bitmap twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 启动页不处理图片刷新
	 */
	@Override
	public void refershItemImage(View views, String tag, Bitmap bitmap,
			int imgid) {
	}

}
