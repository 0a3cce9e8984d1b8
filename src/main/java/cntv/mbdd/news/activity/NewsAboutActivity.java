/*
 * Shows a three-row about list built from string and drawable resources, and sends row taps and
 * back navigation through the tab group. Tapping the second row registers the update listener and
 * starts a version check. Analytics calls are paired with pause and resume.
 */
package cntv.mbdd.news.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cntv.mbdd.news.R;
import cn.ixtato.activity.versioncheck.VersionCheckActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsAboutActivity extends VersionCheckActivity{
	private ListView listview;
	private ImageButton backButton;
	//检测更新结果显示
		private OnUpdateListener updateListener = new OnUpdateListener() {
			
			@Override
			public void onAlreadyUpdateToLatestVersion() {
				// Shows a short toast saying the installed version is already the latest; no other
				// outcome of the check is handled by this listener.
				Toast.makeText(
						getApplicationContext(),
						 getResources().getString(R.string.latestversion),
						Toast.LENGTH_SHORT).show();
			}
		};
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// 去掉标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.news_activity_about);
			
			// The back button switches tabs through the tab group instead of finishing this
			// activity, the same route the back key takes in onKeyDown.
			backButton = (ImageButton) this.findViewById(R.id.backButton);
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NewsTabActivityGroup.backtoPreviousTab();
				}
			});
			ListView list=(ListView)findViewById(R.id.project_listview);
			// A transparent cache colour hint keeps the row background visible while the list
			// scrolls.
			list.setCacheColorHint(Color.TRANSPARENT);
			
			
			//生成动态数组，加入数据
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			  // Each row is a map whose keys match the from-array given to the SimpleAdapter
			  // below; the first row puts the dummy drawable in the arrow slot, the other two a
			  // right arrow.
			  HashMap<String, Object> map1 = new HashMap<String, Object>();
			   map1.put("imageView1", R.drawable.info);
			   map1.put("nameText", getResources().getString(R.string.copyright));
			   map1.put("arrowImage",R.drawable.dummy);
			   listItem.add(map1);
			   HashMap<String, Object> map2 = new HashMap<String, Object>();
			   map2.put("imageView1", R.drawable.refresh);
			   map2.put("nameText", getResources().getString(R.string.checkupdate));
			   map2.put("arrowImage",R.drawable.rightarrow);
			   listItem.add(map2);
			   
			   HashMap<String, Object> map3 = new HashMap<String, Object>();
			   map3.put("imageView1", R.drawable.feedback);
			   map3.put("nameText", getResources().getString(R.string.feedback));
			   map3.put("arrowImage",R.drawable.rightarrow);
			   listItem.add(map3);
			   
			   // SimpleAdapter binds by index: key i of the string array fills view id i of the
			   // int array in each news_about_listview row.
			   SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem,R.layout.news_about_listview,
	                new String[] {"imageView1", "nameText","arrowImage"},
	                new int[] {R.id.imageView1, R.id.nameText,R.id.arrowImage}
		            );
			   list.setAdapter(listItemAdapter);
			   list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				   @Override 
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						     // Positions follow the order the rows were added: 0 does nothing, 1
						     // checks for updates, 2 opens the feedback tab.
						     if(position==2){
						    	//跳转到意见反馈页面
						    	 NewsTabActivityGroup.gotoTabByTag("G_TAB_MORE_FEEDBACK");
						     }
						     if(position==1){
						    	 // The listener is set again just before each check starts, so
						    	 // every check reports back to it.
						    	 setUpdateListener(updateListener);
				 
						    	 BeginCheckVersion();
						     }
					}
				});

		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed by returning true after the tab switch, so super.onKeyDown is
			// skipped for it; other keys get the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				NewsTabActivityGroup.backtoPreviousTab();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		@Override
		protected void onPause() {
			super.onPause();
			// MobclickAgent pause and resume calls are paired across onPause and onResume to
			// bracket the time this screen is visible.
			MobclickAgent.onPause(this);
		}
		@Override
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}
}
