/*
 * Hosts the app's screens as four tabs in a TabHost backed by the local activity manager, tagged
 * MAIN, MORE, MORE_ABOUT and G_TAB_MORE_FEEDBACK. The tab history is kept in static fields:
 * gotoTabByTag pushes the current tag before switching, and backtoPreviousTab pops it. Child
 * activities can therefore navigate without a reference to the group, but only after onCreate has
 * set m_tabHost. Three image buttons each download a JSON description, read its "ipad" entry and
 * start VitamioVideoView with it. The back key opens a confirmation dialog that is given
 * checkerExit, which finishes the group on EXIT.
 */
package cntv.mbdd.news.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import cn.ixtato.util.CntvUtils;

import cntv.mbdd.news.R;
import cntv.mbdd.util.Constants;
import cntv.mbdd.util.DownloadTask;
import cntv.mbdd.util.Downloader;

import com.umeng.analytics.MobclickAgent;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewsTabActivityGroup extends ActivityGroup implements View.OnClickListener{

	private TabHost.TabSpec m_mainTabSpec;
	private TabHost.TabSpec m_moreTabSpec;
	private TabHost.TabSpec m_aboutTabSpec;
	private TabHost.TabSpec m_FeedbackSpec;

	/**
	 * It is static so that the static navigation methods can reach it from child activities.
	 */
	public static TabHost m_tabHost;
	private static ActivityGroup m_activityGroup;

    // 退出确认后发送的消息
    private static final int EXIT = 1;
    
    /**
     * A tag history shared by every caller, pushed by gotoTabByTag and popped by
     * backtoPreviousTab.
     */
    public static Stack<String> tabtagStack = new Stack<String>();

    private ImageView cctv1View;
    private ImageView cctv4View;
    private ImageView cctv13View;
    private ImageView mainView;
    private ImageView moreView;
    private ImageView currentView;
    
    private Drawable tab_bg_clear;
    private Drawable tab_bg;
    
    /**
     * The group finishes only when a message with what == EXIT arrives; any other code is ignored.
     */
    private final Handler checkerExit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case EXIT:
                finish();
                break;
            }
        }
    };
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_activity_group);

        cctv1View = (ImageView) findViewById(R.id.button1);
        cctv4View = (ImageView) findViewById(R.id.button2);
        cctv13View = (ImageView) findViewById(R.id.button3);

        cctv1View.setOnClickListener(this);
        cctv4View.setOnClickListener(this);
        cctv13View.setOnClickListener(this);
        
		m_activityGroup = this;
		//初始化选项卡
		 maddTab ();
		 
		MobclickAgent.onError(this);
	}
	
protected void onDestroy(){
	super.onDestroy();
}

protected void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
}
protected void onResume(){
	super.onResume();
	MobclickAgent.onResume(this);
}

protected void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
}
protected void onStop() {
	super.onStop();
}
	/** 底部菜单栏初始化 **/
	 public void maddTab() 
	 {
		Bundle extras = new Bundle();
		
		m_tabHost = (TabHost) findViewById( R.id.m_tabHost );
		// setup must receive the LocalActivityManager before tabs whose content is an Intent can
		// be added.
		m_tabHost.setup( getLocalActivityManager() );

		//我的首页Tab
		msetTab( m_mainTabSpec, "MAIN", R.drawable.ic_launcher, new NewsActivity() );
		//更多Tab
		msetTab( m_moreTabSpec, "MORE", R.drawable.ic_launcher, new NewsRecommendActivity() );
		//更多-关于我们Tab
		msetTab( m_aboutTabSpec, "MORE_ABOUT", R.drawable.ic_launcher, new NewsAboutActivity() );
		//更多-意见反馈Tab
		msetTab( m_FeedbackSpec, "G_TAB_MORE_FEEDBACK", R.drawable.ic_launcher, new NewsFeedbackActivity() );
		
		//显示启动第一个Tab
		m_tabHost.setCurrentTab( 0 );
	 }
		
	/** 设置标签【带图标】**/
	 public void msetTab( TabHost.TabSpec ts, String str, int ri, Activity activity ) 
	 {
		// The passed Activity instance is used only for its class; reassigning ts changes only the
		// local parameter, so the caller's field is left as it was.
		ts = m_tabHost.newTabSpec( str ); 
		ts.setIndicator( str, getResources().getDrawable(ri) ); 
		ts.setContent( new Intent( this, activity.getClass() ) );
		m_tabHost.addTab( ts );
	 }
	 
   /** 设置标签【不带图标】**/
	 public void msetTab( TabHost.TabSpec ts, String str, Activity activity ) 
		 {
			ts = m_tabHost.newTabSpec( str ); 
			ts.setContent( new Intent( this, activity.getClass() ) );
			m_tabHost.addTab( ts );
		 }
	 
	/** 设置标签跳转项【带图标】**/
	public void msetTab( TabHost.TabSpec ts, String str, int ri, Activity activity, Bundle bl )
	{
		// Same as the icon variant, except that the given Bundle is copied into the tab's Intent
		// as extras.
		Intent ni = new Intent( this, activity.getClass() );
		ni.putExtras(bl); 
		ts = m_tabHost.newTabSpec( str ); 
		ts.setIndicator( str, getResources().getDrawable(ri) ); 
		ts.setContent(ni);
		m_tabHost.addTab( ts );
	 }
	
	public void onClick(View v)
	{


if(v.getId() == R.id.button1) {

	// Each button id selects one Constants address; when that address equals "", no download
	// starts and a network-warning toast is shown.
	if(!Constants.CCTV1_LIVE_JSON.equals("")) {
    downloadJsonLiveUrl(Constants.CCTV1_LIVE_JSON);
  } else {
    Toast.makeText(this, "网络异常，请检查网络连接状况", Toast.LENGTH_SHORT).show();
  }
} else if(v.getId() == R.id.button2) {

	if(!Constants.CCTV4_LIVE_JSON.equals("")) {
    downloadJsonLiveUrl(Constants.CCTV4_LIVE_JSON);
  } else {
    Toast.makeText(this, "网络异常，请检查网络连接状况", Toast.LENGTH_SHORT).show();
  }
} else if(v.getId() == R.id.button3) {

	if(!Constants.CCTV13_LIVEJSON.equals("")) {
    downloadJsonLiveUrl(Constants.CCTV13_LIVEJSON);
  } else {
    Toast.makeText(this, "网络异常，请检查网络连接状况", Toast.LENGTH_SHORT).show();
  }
}
	}
	
	//跳转到对应的tab
	public static void gotoTabByTag(String tabtag)
	{
		// Pushing before the switch lets back return here: on MAIN, gotoTabByTag("MORE") pushes
		// MAIN, and backtoPreviousTab pops MAIN and shows it again; calling it with the current
		// tag still pushes an entry.
		tabtagStack.push(m_tabHost.getCurrentTabTag()); 
		m_tabHost.setCurrentTabByTag(tabtag);
	}
	
	//返回前一个tab
	public static boolean backtoPreviousTab()
	{
		boolean flag = false;
		// With an empty stack the current tab stays as it is and false is returned.
		if (!tabtagStack.empty()){
			String tabtag = tabtagStack.pop();
			m_tabHost.setCurrentTabByTag(tabtag);
			flag =  true;
		}
		return flag;
	}

	//监听返回键
    public boolean onKeyDown( int keyCode, KeyEvent event ) 
    {
        // The back key is always consumed with true; leaving the app happens only through the
        // dialog's handler.
        boolean v = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) )
        {
        	CntvUtils.showNetWarnDialog(this, checkerExit, R.drawable.ic_launcher,
	                R.string.common_tishi, R.string.common_shifoutuichu, R.string.common_ok,
	                R.string.common_cancle, true, true);
        }
        else 
        {
            v = super.onKeyDown(keyCode, event);
        }
        return v;
    }
    
    
	private void notifiyChanged(ImageView iv) {
		if (currentView != null && !(currentView == iv)) {
			iv.setBackgroundDrawable(tab_bg);
			currentView.setBackgroundColor(Color.TRANSPARENT);
			currentView = iv;
		}
	}

  /**
   * Holds the last address parsed from a live JSON description, or null when parsing failed.
   */
  String jsonLiveUrl = null;

  /**
   * 下载直播地址的JSON描述
   * @param jsonLiveUrl JSON描述的地址
   */
  public void downloadJsonLiveUrl(String jsonLiveUrl) {
    DownloadTask dlTask = new DownloadTask(NewsTabActivityGroup.this);
    // Only the further-download listener is set; the processing listener is cleared.
    dlTask.setFurtherProcessListener(null);
    dlTask.setFurtherDownloadListener(jsonLiveUrlFDListener);
    dlTask.execute(new String[] { "1", jsonLiveUrl, null });
  }

  DownloadTask.FurtherDownloadListener jsonLiveUrlFDListener = new DownloadTask.FurtherDownloadListener() {

    // Fetches the JSON text, parses it, and launches the player only for a non-null address; it
    // returns 0 in every case.
    public int onFurtherDownload(int type, String desURL, String srcDir) {
      String jsonString = Downloader.getInputStringFromUrl(desURL);
      jsonLiveUrl = parseJsonLiveUrl(jsonString);
      if(jsonLiveUrl!=null){

      	Intent intent = new Intent();
  		intent.setClass(NewsTabActivityGroup.this,VitamioVideoView.class);
  		intent.putExtra(VitamioVideoView.REDIRECT_LIVE_URL,jsonLiveUrl);
  		startActivity(intent);
      }
      return 0;
    }
  };

  /**
   * 从JSON中取出"ipad"直播地址，失败时返回null
   */
  public String parseJsonLiveUrl(String jsonString){
    String result = null;
    // Null input skips parsing and returns null; {"ipad":"x"} yields "x".
    if (jsonString != null) {
      JSONTokener jsonParser = new JSONTokener(jsonString);
      try {
        // Anything but an object at the top, or a missing "ipad", throws JSONException, which is
        // caught, and null is returned.
        JSONObject jsonObject = new JSONObject(jsonParser);
        result = jsonObject.getString("ipad");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return result;
  }
}
