/*
 * Hosts the app's screens as tabs of one TabHost and switches between them from a bar of five
 * image buttons. onCreate wires the buttons, highlights the first, records the screen size and
 * calls maddTab, which registers every screen by tag and publishes the TabHost through
 * BaseActivity.m_tabHost so child screens can change tabs by tag themselves. The bar reaches five
 * tags: MAIN, LIVE, COLUMN, FEATURE and MORE. The Back key is passed on to the current child
 * activity instead of being handled by the group.
 */
package cn.ixtato.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import cn.ixtato.R;
import cn.ixtato.base.BaseActivity;

public class TabBarActivityGroup extends ActivityGroup implements View.OnClickListener
{
	private TabHost m_tabHost;
	/**
	 * These specs are passed to msetTab only as placeholders; each call builds its own spec from
	 * the tag.
	 */
	private TabHost.TabSpec m_mainTabSpec;
	private TabHost.TabSpec m_liveTabSpec;
	private TabHost.TabSpec m_columnTabSpec;
	private TabHost.TabSpec m_tvFeatureTabSpec;
	private TabHost.TabSpec m_moreTabSpec;

	/**
	 * Static so onBackPressed can reach the group's local activity manager; set to this in
	 * onCreate.
	 */
	private static ActivityGroup m_activityGroup = null;
	
	/**Tab图标*/
	private ImageView mainView, liveView, columnView, tvFeatureView, moreView, currentView;
	/**Tab图标背景资源*/
	private Drawable tab_bg,tab_bg_clear;

	/**
	 * Pixel size of the default display, filled once by getWidthandHeight and public static so it
	 * can be read without a reference to the group.
	 */
	public static int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载xml布局文件
		setContentView(R.layout.activity_group);

		tab_bg = getResources().getDrawable(R.drawable.tab_btn_bg_d2);
		mainView = (ImageView) findViewById(R.id.radio_button1);
		liveView = (ImageView) findViewById(R.id.radio_button2);
		columnView = (ImageView) findViewById(R.id.radio_button3);
		tvFeatureView = (ImageView) findViewById(R.id.radio_button4);
		moreView = (ImageView) findViewById(R.id.radio_button5);
		mainView.setOnClickListener(this);
		liveView.setOnClickListener(this);
		columnView.setOnClickListener(this);
		tvFeatureView.setOnClickListener(this);
		moreView.setOnClickListener(this);
		/**默认显示"首页"*/
		currentView = mainView;
		// The first button starts as current with the highlight already applied, matching tab 0
		// shown by maddTab; notifiyChanged relies on this to clear the right button later.
		mainView.setBackgroundDrawable(tab_bg);

		/**Activity Group对象*/
		m_activityGroup = this;

		/**获取屏幕宽高*/
		getWidthandHeight();

		maddTab();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * 获取屏幕宽 高
	 */
	public void getWidthandHeight()
	{
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}
	
	/**
	 * 添加Tab
	 */
	public void maddTab()
	{
		// 创建一个bundle对象
		Bundle bf = new Bundle();
		// 获取TabHost
		m_tabHost = (TabHost) findViewById(R.id.m_tabHost);
		m_tabHost.setup(this.getLocalActivityManager()); // 把当前Activity的LocalActivityManager交给TabHost
		// Set right after setup so that child screens switching tabs through
		// BaseActivity.m_tabHost get a host that is ready.
		BaseActivity.m_tabHost = m_tabHost;
		// Each activity instance is made only to read its class for the tab's Intent; the TabHost
		// starts its own instance when the tab opens.
		msetTab(m_mainTabSpec, "MAIN", R.drawable.ic_launcher, new MainActivity());
		msetTab(m_liveTabSpec, "LIVE", R.drawable.ic_launcher, new LiveActivity());
		msetTab(m_moreTabSpec, "G_TAB_EPG", R.drawable.ic_launcher, new EPGActivity());
		bf.putString("FLAG", "COLUMN");
		// The same bundle, with FLAG set to COLUMN, goes to both the COLUMN and FEATURE tabs.
		msetTab(m_columnTabSpec, "COLUMN", R.drawable.ic_launcher, new SimpleColumnActivity(), bf);
		msetTab(m_tvFeatureTabSpec, "FEATURE", R.drawable.ic_launcher, new TVFeatureActivity(), bf);
		msetTab(m_moreTabSpec, "MORE", R.drawable.ic_launcher, new MoreActivity());
		msetTab(m_moreTabSpec, "G_TAB_MORE_FEEDBACK", R.drawable.ic_launcher, new FeedbackActivity());
		msetTab(m_moreTabSpec, "MORE_ABOUT", R.drawable.ic_launcher, new AboutActivity());
		Bundle bundle = new Bundle();
		bundle.putString("FLAG", "MORE_FAVORITES");
		// MORE_FAVORITES and MORE_HISTORY both launch FavoritesActivity and differ only in the
		// FLAG extra, which carries the tab's own tag.
		msetTab(m_moreTabSpec, "MORE_FAVORITES", R.drawable.ic_launcher, new FavoritesActivity(), bundle);
		Bundle bundle1 = new Bundle();
		bundle1.putString("FLAG", "MORE_HISTORY");
		msetTab(m_moreTabSpec, "MORE_HISTORY", R.drawable.ic_launcher, new FavoritesActivity(), bundle1);
		msetTab(m_moreTabSpec, "MORE_RECOMMEND", R.drawable.ic_launcher, new RecommendActivity());
		msetTab(m_moreTabSpec, "SEACH", R.drawable.ic_launcher, new SeachActivity());
		msetTab(m_moreTabSpec, "SHARE", R.drawable.ic_launcher, new ShareActivity());
		msetTab(m_moreTabSpec, "DETAIL_INFO", R.drawable.ic_launcher, new VideoListActivity());
		// Index 0 is the first tab added, MAIN, which matches the button highlighted in onCreate.
		m_tabHost.setCurrentTab(0); // 设置第一页显示
	}

	/**
	 * 添加Tab选项卡
	 * @param ts
	 * @param str
	 * @param ri
	 * @param activity
	 */
	public void msetTab(@SuppressWarnings("unused")TabHost.TabSpec ts, String str, int ri, Activity activity)
	{
		TabHost.TabSpec ts2 = m_tabHost.newTabSpec(str);
		// The indicator label is the tag string itself.
		ts2.setIndicator(str, this.getResources().getDrawable(ri));
		ts2.setContent(new Intent(this, activity.getClass()));
		m_tabHost.addTab(ts2);
	}

	/**
	 * 添加Tab选项卡
	 * @param ts
	 * @param str
	 * @param activity
	 */
	public void msetTab(@SuppressWarnings("unused")TabHost.TabSpec ts, String str, Activity activity)
	{
		TabHost.TabSpec ts2 = m_tabHost.newTabSpec(str);
		ts2.setContent(new Intent(this, activity.getClass()));
		m_tabHost.addTab(ts2);
	}
	
	/**
	 * 添加Tab选项卡
	 * @param ts
	 * @param str
	 * @param ri
	 * @param activity
	 * @param bundle
	 */
	public void msetTab(@SuppressWarnings("unused")TabHost.TabSpec ts, String str, int ri, Activity activity, Bundle bundle)
	{
		// 创建Intent对象
		Intent intent = new Intent(this, activity.getClass());
		// The extras are put on the Intent before the spec is built, so the started activity reads
		// them through getIntent, as SimpleColumnActivity does for FLAG.
		intent.putExtras(bundle);
		TabHost.TabSpec ts2 = m_tabHost.newTabSpec(str); // 创建Tab
		ts2.setIndicator(str, this.getResources().getDrawable(ri));
		ts2.setContent(intent);
		m_tabHost.addTab(ts2);
	}
	
	
	/**
	 * 事件分发
	 */
	@Override
	public void onBackPressed()
	{
		// The child handles Back as it handles the key: back through the tab stack, or the exit
		// question on a top-level screen.
		m_activityGroup.getLocalActivityManager().getCurrentActivity()
				.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v)
	{
		// Each button moves the highlight first and then shows its tag; tapping the selected
		// button again reselects the same tab.
		if (v.getId() == R.id.radio_button1) // 首页
		{

			notifiyChanged(mainView);
			m_tabHost.setCurrentTabByTag("MAIN");
		}
		else if (v.getId() == R.id.radio_button2) //直播
		{
			notifiyChanged(liveView);
			m_tabHost.setCurrentTabByTag("LIVE");
		}
		else if (v.getId() == R.id.radio_button3) //栏目
		{
			notifiyChanged(columnView);
			m_tabHost.setCurrentTabByTag("COLUMN");
		}
		else if (v.getId() == R.id.radio_button4) //特色
		{
			notifiyChanged(tvFeatureView);

			m_tabHost.setCurrentTabByTag("FEATURE");
		}
		else if (v.getId() == R.id.radio_button5) //更多
		{
			notifiyChanged(moreView);
			m_tabHost.setCurrentTabByTag("MORE");
		}
	}

	/**
	 * 拦截返回键，其余按键交给父类处理
	 * @param keyCode
	 * @param msg
	 * @return 
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is reported as unhandled here instead of going to the base class; every other
			// key code goes to super.
			return false;
		}
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * 切换选中Tab图标的背景
	 * @param view
	 */
	private void notifiyChanged(ImageView view)
	{
		// Example: with the first button current, tapping the second gives it the highlight,
		// clears the first and makes the second current; tapping the current button again changes
		// nothing.
		if (currentView != null && currentView != view)
		{
			view.setBackgroundDrawable(tab_bg);
			// A transparent background clears the old highlight.
			currentView.setBackgroundColor(Color.TRANSPARENT);
			currentView = view;
		}
	}

}
