/*
 * Shows the "more" menu, a fixed list of five rows, each of which switches to another tab.
 * findViews calls initializeAdapter first, so the list has its adapter before setListensers
 * attaches the click handler. The row order built in initializeAdapter must match the position
 * switch in the click handler, or taps open the wrong tab. Nothing is downloaded, so the service
 * callback does nothing.
 */
package cn.ixtato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.ixtato.R;
import cn.ixtato.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreActivity extends BaseActivity {
	// data
	private ListView m_listView;
	private BaseAdapter baseAdapter;
	private AdapterView.OnItemClickListener m_onItemClickListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentTitle(R.string.more_title);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected View setContentView() {
		return inflater.inflate(R.layout.activity_more, null);
	}

	@Override
	protected void findViews() {
		super.findViews();
		initializeAdapter();
		// The list is looked up inside subclassCententView, the layout returned by setContentView.
		m_listView = (ListView) subclassCententView.findViewById(R.id.more_listview);
		m_listView.setDividerHeight(0);
		m_listView.setScrollbarFadingEnabled(false);
		m_listView.setAdapter(baseAdapter);
	}

	@Override
	protected void setListensers() {
		super.setListensers();
		// 列表点击事件
		m_onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Each position is a row index from initializeAdapter: 0 favorites, 1 history, 2
				// about, 3 feedback, 4 recommend. Any other position does nothing.
				switch (position) {
				case 0:
					toTabByTag("MORE", "MORE_FAVORITES");
					break;
				case 1:
					toTabByTag("MORE", "MORE_HISTORY");
					break;
				case 2:
					toTabByTag("MORE", "MORE_ABOUT");
					break;
				case 3:
					toTabByTag("MORE", "G_TAB_MORE_FEEDBACK");
					break;
				case 4:
					toTabByTag("MORE", "MORE_RECOMMEND");
					break;
				default:
					break;
				}
			}
		};
		m_listView.setOnItemClickListener(m_onItemClickListener);
	}

	@Override
	protected void onserviceBinded() {

	}
	
	@Override
	protected void initializeAdapter() {
		ArrayList<HashMap<String, Object>>mAppList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("image", R.drawable.collection);
		hashMap.put("title", getString(R.string.favorites));
		mAppList.add(hashMap);
		HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
		hashMap1.put("image", R.drawable.history);
		hashMap1.put("title", getString(R.string.history));
		mAppList.add(hashMap1);
		HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
		hashMap2.put("image", R.drawable.about);
		hashMap2.put("title", getString(R.string.about));
		mAppList.add(hashMap2);
		HashMap<String, Object> hashMap3 = new HashMap<String, Object>();
		hashMap3.put("image", R.drawable.feedback);
		hashMap3.put("title", getString(R.string.feedback));
		mAppList.add(hashMap3);
		HashMap<String, Object> hashMap4 = new HashMap<String, Object>();
		hashMap4.put("image", R.drawable.recommend);
		hashMap4.put("title", getString(R.string.recommend_title));
		mAppList.add(hashMap4);
		// Each map's "image" and "title" values are bound in order to the row's image and title
		// views in R.layout.activity_morelist.
		baseAdapter = new SimpleAdapter(this,mAppList,R.layout.activity_morelist,new String[]{"image","title"}, new int[]{R.id.mian_list_img,R.id.mian_list_title});	
	}
}
