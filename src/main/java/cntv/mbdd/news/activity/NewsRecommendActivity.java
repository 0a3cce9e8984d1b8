/*
 * Specializes RecommendActivity by supplying its own layout and the recommendation list address.
 * It also hides the shared navigation bar and sends back navigation to NewsTabActivityGroup's tab
 * stack. Pause and resume are reported to MobclickAgent analytics.
 */
package cntv.mbdd.news.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.ixtato.activity.RecommendActivity;

import cntv.mbdd.news.R;

import com.umeng.analytics.MobclickAgent;

public class NewsRecommendActivity extends RecommendActivity {
	
	private ImageButton backButton;
	

	/**
	 * Gives the parent class its root view, inflated with no parent ViewGroup.
	 */
	protected View setContentView() {
		View view = inflater.inflate(R.layout.news_activity_recommend, null);
		return view;
	}

	protected void findViews() {
		super.findViews();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
		RelativeLayout mbRl = (RelativeLayout)findViewById(R.id.base_activity_navigation);
		if(mbRl!=null){
			mbRl.setVisibility(View.GONE);
		}
		
		backButton = (ImageButton)findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsTabActivityGroup.backtoPreviousTab();
			}
		});
		// The list address is set after super.onCreate has run.
		setRecommend_url("http://app.videoportal.example/special/2012/xml/PAGE1362388033787620.xml");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean v = false;
        // The back key always returns true, so the activity never finishes on its own here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	NewsTabActivityGroup.backtoPreviousTab();
        	v = true;
        } else{
        	v = super.onKeyDown(keyCode, event);
        }
		return v;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Each onPause is paired with the onResume call below, so the analytics session matches
		// the visible time.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
