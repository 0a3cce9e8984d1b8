/*
 * Splash screen that runs two things at once. A background thread waits five seconds, then a
 * main-thread Handler opens NewsTabActivityGroup and finishes this screen. Meanwhile a fetch of
 * App.main_config_url turns its data object into the shared MainConfig. The timer never waits for
 * the fetch, so the next screen opens whether the config arrived, failed or is still pending.
 */
package cntv.mbdd.news.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import cntv.mbdd.entity.MainConfig;
import cntv.mbdd.news.R;
import cntv.mbdd.util.Constants;
import cntv.mbdd.util.ParseUtil;

import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;

import org.json.JSONObject;

public class IntroductionActivity extends BaseActivity {

	private static final String TAG = "IntroductionActivity";
	private FinalHttp finalHttp;
	AnimationDrawable animationDrawable;
	ImageView splashImageView;
	/** 异步线程 **/
	private Thread mSplashThread;
	/** 异步消息 */
	private Handler mSplashHandler;
	/** 操作 Handler **/
	Handler handler;
	private String url;
	private MainConfig mainConfig;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash before the timer fires keeps the news screen from opening.
		mSplashThread.interrupt();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView; Android rejects window feature requests after content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash);

		// Created on the main thread, so handleMessage and the screen switch run there rather than
		// on the timer thread.
		mSplashHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				startNewsActivity();
			}
		};
		mSplashThread = new Thread() {
			public void run() {
				try {
					// wait needs this thread's own monitor; nothing notifies it, so it ends by
					// timeout or by the interrupt from onDestroy.
					synchronized (this) {
						wait(5 * 1000);
						mSplashHandler.sendEmptyMessage(0);
					}
				} catch (InterruptedException e) {
				}
			}
		};

		mSplashThread.start();

		initData(App.main_config_url);
	}

	/**
	 * 跳转到新闻界面
	 */
	public void startNewsActivity() {
		Intent i = new Intent();
		i.setClass(this, NewsTabActivityGroup.class);
		startActivity(i);
		this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void initDataOnSucess(String result) {
		try {
			JSONObject jsonbject = new JSONObject(result);
			Log.i(TAG, result);
			// Maps the data object onto MainConfig; if this or the JSON parsing throws, the catch
			// prints it and Constants keep their earlier values.
			mainConfig = ParseUtil.parseDataToEntity(jsonbject, "data", MainConfig.class);
			app.setMainConfig(mainConfig);
			//设置改变播放地址
			Constants.CCTV1_LIVE_JSON = app.getMainConfig().getCctv1();
			Constants.CCTV4_LIVE_JSON = app.getMainConfig().getCctv4();
			Constants.CCTV13_LIVEJSON = app.getMainConfig().getCctv13();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initDataOnFailure() {
		Toast.makeText(this, "网络异常，请检查网络连接状况", Toast.LENGTH_SHORT).show();
	}
}
