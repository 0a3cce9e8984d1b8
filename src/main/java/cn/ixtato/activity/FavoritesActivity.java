/*
 * Lists either the saved favorites or the play history from the local database, and opens the
 * player for a tapped item. The FLAG extra, read once in onCreate, picks the title and which
 * MyFavoriteDao query fills the list. Every onResume rebuilds the adapter from the database.
 * Images for the rows are loaded through the CustomImgLoadListener, whose finished downloads come
 * back to downLoadfinish and are drawn by refershItemImage.
 */
package cn.ixtato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixtato.R;
import cn.ixtato.base.AdapterDictionary;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.base.DataAdapter;
import cn.ixtato.custom.CustomImgLoadListener;
import cn.ixtato.util.database.MyFavoriteDao;
import cn.ixtato.util.download.entity.ResultData;
import cn.ixtato.util.log.LogUtil;
import cn.ixtato.videoplayer.CntvPlayer;
import cn.ixtato.videoplayer.VideoInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏夹和播放历史，由Tab的FLAG区分（MORE_FAVORITES、MORE_HISTORY）。点击播放。
 */
public class FavoritesActivity extends BaseActivity {

	private ListView listView;
	private TextView favoritesText;
	private JSONArray m_data;
	private DataAdapter adapter;
	private CustomImgLoadListener m_onScrollListener;
	private String mflag;
	private AdapterDictionary.FeatureDic featureDic = new AdapterDictionary.FeatureDic();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mflag = getIntent().getStringExtra("FLAG");
		// Only the exact value MORE_HISTORY selects history; any other value, or a missing FLAG,
		// shows favorites.
		if ("MORE_HISTORY".equals(mflag)) {
			setContentTitle(R.string.history);
		} else {
			setContentTitle(R.string.favorites);
		}
		setNavBackButton(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次显示时重新读取
		initializeAdapter();
	}

	@Override
	protected View setContentView() {
		return inflater.inflate(R.layout.activity_favorites, null);
	}

	@Override
	protected void findViews() {
		super.findViews();
		listView = (ListView) findViewById(R.id.favorites_list);
		favoritesText = (TextView) findViewById(R.id.favorites_text);
	}

	@Override
	protected void setListensers() {
		super.setListensers();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is the JSON row bound to the tapped view. The player gets a
				// serializable VideoInfo holding its title, its pid with surrounding spaces
				// removed, and the whole row as JSON text.
				JSONObject item = getJSONData(view);
				if (item != null) {
					VideoInfo vv = new VideoInfo();
					vv.setTitle(item.optString("title"));
					vv.setPid(item.optString("pid").trim());
					vv.setJsonObject(item.toString());
					Intent intent = new Intent(FavoritesActivity.this, CntvPlayer.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("VideoInfo", vv);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.fade, R.anim.hold);
				}
			}
		});
		// initializeAdapter dereferences this field, so the listener must already exist before
		// initializeAdapter first runs.
		m_onScrollListener = new CustomImgLoadListener(5, listView, R.id.mian_list_img, "image_url", this);
		listView.setOnScrollListener(m_onScrollListener);
	}

	@Override
	protected void onserviceBinded() {
	}

	@Override
	protected void initializeAdapter() {
		// m_data.length() is called below without a null check, so both DAO queries must return an
		// array, possibly empty.
		MyFavoriteDao favoritesDao = new MyFavoriteDao(this);
		if ("MORE_HISTORY".equals(mflag)) {
			m_data = favoritesDao.selectAllHistory();
		} else {
			m_data = favoritesDao.selectAll();
		}
		// 没有内容时显示提示
		if (m_data.length() == 0) {
			listView.setVisibility(View.GONE);
			favoritesText.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			favoritesText.setVisibility(View.GONE);
		}
		// The adapter and the scroll listener are wired to each other. The adapter is given the
		// listener, which ImageField reads back from each row's ViewHolder to load images on the
		// first screen, and the listener is given the adapter for later loads.
		adapter = new DataAdapter(this, featureDic, R.layout.activity_feature_item, m_data, this, listView);
		adapter.setCustomImgLoadListener(m_onScrollListener);
		listView.setAdapter(adapter);
		m_onScrollListener.setAdapter(adapter);
	}

	@Override
	public void downLoadfinish(ResultData result) {
		// Only image results are expected here; on a failure the row keeps the default image that
		// ImageField set.
		if (result.getResultType() == Const.G_IMAGE_TYPE) {
			if (result.getResultState() == Const.G_ERROR) {
				LogUtil.e("ResultData", "FavoritesActivity图片结果错误");
			} else {
				refershItemImage(result.getView(), result.getId(), result.getResultImg(), result.getImgId());
			}
		}
	}
}
