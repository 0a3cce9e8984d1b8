/*
 * Home screen that fetches one JSON feed and splits three "items" arrays under data>result into a
 * headline title, a scrolling list and a looping image gallery. On creation it reads a cached copy
 * of the feed from Const.G_Bundle. Once the service is bound it requests the feed only if the list
 * or gallery is still empty. The service reports JSON and image results back through
 * downLoadfinish, and each successful parse rebuilds all adapters in initializeAdapter. Row and
 * gallery taps open CntvPlayer, a tab or the browser, and each row's buttons toggle a favorite or
 * hand the item to the share tab.
 */
package cn.ixtato.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.R;
import cn.ixtato.base.AdapterDictionary;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.base.DataAdapter;
import cn.ixtato.base.ImageAdapter;
import cn.ixtato.custom.CustomImgLoadListener;
import cn.ixtato.custom.DetialGallery;
import cn.ixtato.custom.YeMa;
import cn.ixtato.util.CntvUtils;
import cn.ixtato.util.database.MyFavoriteDao;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.download.entity.ResultData;
import cn.ixtato.util.log.LogUtil;
import cn.ixtato.videoplayer.CntvPlayer;
import cn.ixtato.videoplayer.VideoInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private static final String TAG = "MainActivity";
	/**
	 * Static, so the screen width is measured once per process and shared by every instance; zero
	 * means it has not been measured yet.
	 */
	public static int mwidth = 0;
	// Comps
	private DataAdapter adapter;
	private ListView listView;
	private YeMa yema;
	private DetialGallery gallery;
	private BaseAdapter gallery_adapter;

	// data
	private JSONArray m_data_title, m_data, m_data_gallery;
	private AdapterView.OnItemClickListener m_onItemClickListener = null;
	private CustomImgLoadListener m_customImgLoadListener;
	private LinearLayout line;
	private TextView mgallerywz;
	private SharedPreferences preferences;
	private TextView titleView;

	/**
	 * Passed to every DataAdapter built in initializeAdapter.
	 */
	private AdapterDictionary.MainDic mainDic = new AdapterDictionary.MainDic();

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Rebuilds the screen from the feed cached in Const.G_Bundle under "g_mainData". If any of the
	 * three paths is missing or not JSON, the list and gallery become empty arrays and no adapter
	 * is built.
	 */
	void getCache() {
		JSONObject g_mainData;
		try {
			g_mainData = (JSONObject) Const.G_Bundle.getAttribute(getClass(),
					"g_mainData");
			m_data = CntvUtils.getJSONObject(g_mainData,
					"data>result>ddzs")
					.getJSONArray("items");
			m_data_title = CntvUtils.getJSONObject(
					g_mainData, "data>result>yudl")
					.getJSONArray("items");
			m_data_gallery = CntvUtils.getJSONObject(
					g_mainData, "data>result>blqs")
					.getJSONArray("items");
			initializeAdapter();
			LogUtil.v(TAG, "加载首页缓存内容");
		} catch (Exception e) {
			m_data = new JSONArray();
			m_data_gallery = new JSONArray();
			LogUtil.e(TAG, "加载首页缓存内容失败,可能是JSON格式错误");
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentTitle(R.string.main_title);
		setNavRightButton(R.id.search_button);
		setNavRightButton(R.id.refresh_button);
		// Only the first instance in a process measures the display.
		if (mwidth == 0) {
			WindowManager manage = this.getWindowManager();
			Display display = manage.getDefaultDisplay();
			mwidth = display.getWidth();
		}
		try {
			preferences = getSharedPreferences("count",
					MODE_PRIVATE);
			// The stored count only decides whether the log line below is written; for example 0,
			// 5 and 10 log, while 3 does not.
			int count = preferences.getInt("count", 0);
			BeginCheckVersion();
			if (count % 5 == 0) {
				LogUtil.v(TAG, "检查版本更新情况");
			}
		} catch (Exception e) {
			LogUtil.v(TAG, "检查版本更新异常");
		}
		// 第一次从缓存中读取
		getCache();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null until the first successful initializeAdapter; otherwise the visible rows are
		// rebound to the current data.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void findViews() {
		super.findViews();
		listView = (ListView) findViewById(R.id.main_lb);
		// The header is added here, before initializeAdapter calls setAdapter, because older
		// ListView versions reject headers added after an adapter is set.
		listView.addHeaderView(LayoutInflater.from(this).inflate(
				R.layout.mainheader, null));
		line = (LinearLayout) findViewById(R.id.main_galleryline);
		gallery = (DetialGallery) findViewById(R.id.main_gallery);
		mgallerywz = (TextView) findViewById(R.id.main_yemawz);
		titleView = (TextView) findViewById(R.id.main_title);
	}

	@Override
	protected void setListensers() {
		super.setListensers();
		m_onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MainActivity.this,
						CntvPlayer.class);
				Bundle bundle = new Bundle();
				try {
					// The item is read from the row view rather than from position, so the header
					// row's offset in position does not matter.
					JSONObject currItem = getJSONData(view);
					if (currItem != null) {
						VideoInfo vv = new VideoInfo();
						vv.setJsonObject(currItem.toString());
						String pid = currItem.optString("pid").trim();
						String title = currItem.optString("title");
						vv.setTitle(title);
						vv.setPid(pid);
						// A blank pid, or one trimmed to a single character, opens nothing.
						if (pid.length() > 1) {
							bundle.putSerializable("VideoInfo", vv);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.fade, R.anim.hold);
						}
					}
				} catch (Exception e) {
					LogUtil.e(e.toString());
				}

			}
		};
		listView.setOnItemClickListener(m_onItemClickListener);
		m_customImgLoadListener = new CustomImgLoadListener(
				5, listView, R.id.mian_list_img, "image_url", this);
		listView.setOnScrollListener(m_customImgLoadListener);

	}

	// 获得图片以后续界面,在这里设置view和imdData-------------------------------------------------------------------------
	@Override
	public void refershItemImage(View views, String tag, Bitmap bitmap, int imgid) {
		ImageView imageView;
		// The callback passes either the ImageView itself or a container that is searched by tag;
		// a container without a matching view is logged and ignored.
		if(views instanceof ImageView){
			imageView = (ImageView)views;
		}else{
			imageView = (ImageView) views.findViewWithTag(tag);
			Log.v("getview", tag + "");
			if (imageView == null) {
				LogUtil.e("imageView == null");
				return;
			}
		}
		if (imageView == null || bitmap == null){
			return;
		}else{
			imageView.setImageBitmap(bitmap);
		}
		LogUtil.i("图片id：" + tag);
	}

	@Override
	protected View setContentView() {
		return inflater.inflate(R.layout.activity_main, null);
	}

	@Override
	protected void onserviceBinded() {
		// The download runs only when the cache left the list or the gallery null or empty; a
		// non-empty cache is shown without a network call.
		if (m_data == null || m_data_gallery == null || m_data.length() < 1
				|| m_data_gallery.length() < 1)
			startDownLoadTask();
	}

	@Override
	public void startDownLoadTask() {
		try {

			RequestData qData = new RequestData();
			qData.setDataType(Const.G_JSON_TYPE);
			qData.setDataURL("http://app.example/special/2012/xml/PAGE1346381251004453.xml");
			System.out.println(m_service == null);
			// The result arrives later through downLoadfinish.
			m_service.doWork(qData, this);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error", "error");
		}
	}

	@Override
	public void downLoadfinish(ResultData result) {
		JSONObject root;
		switch (result.getResultType()) {
		case Const.G_JSON_TYPE:
			// On success the three arrays are replaced together and the adapters rebuilt; a parse
			// failure falls back to the cached feed instead.
			if (result.getResultState() != Const.G_ERROR) {
				root = result.getResultJson();
				try {
					m_data = CntvUtils.getJSONObject(root,
							"data>result>ddzs").getJSONArray("items");
					m_data_title = CntvUtils
							.getJSONObject(root, "data>result>yudl")
							.getJSONArray("items");
					m_data_gallery = CntvUtils.getJSONObject(root,
							"data>result>blqs").getJSONArray("items");
					initializeAdapter();
				} catch (Exception e) {
					LogUtil.e(TAG, "获得最新内容结果错误，开始加载缓存");
					getCache();
				}
			} else {
				// An error result reloads the cache only when its message equals this exact
				// no-network text; other errors leave the current data on screen.
				if("无网络连接！".equals(result.getResultMassage())){
					getCache();
				}
				LogUtil.e(TAG, "结果错误");
			}
			// Runs after both success and error JSON results, which closes the dialog that refresh
			// opens.
			cancelWaitingDialog();
			break;
		case Const.G_IMAGE_TYPE:
			if (result.getResultState() == Const.G_ERROR) {
				LogUtil.e("ResultData", TAG + "图片结果错误");
			} else {
				// Image results carry their target view and tag, so the bitmap is routed straight
				// to refershItemImage.
				refershItemImage(result.getView(), result.getId(),
						result.getResultImg(), result.getImgId());
			}
			break;
		}
	}

	@Override
	protected void initializeAdapter() {
		try {
			// A missing or empty headline array is ignored, and the title keeps its previous text.
			String title = m_data_title.optJSONObject(0).optString("title");
			titleView.setText(title);
		} catch (Exception e) {
		}
		adapter = new DataAdapter(this,mainDic,R.layout.mian_listview_item, m_data,this,listView);
		adapter.setListener(new DataAdapter.IsetListener() {
			@Override
			public void bindListener(final View view) {
				view.findViewById(R.id.mian_favoritebtn).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								JSONObject currItem = getJSONData(view);
								if (currItem != null) {
									String pid = currItem.optString("pid");
									// Membership in Const.G_FavoriteIds decides the direction: an
									// absent pid is stored with the checked icon, a present one is
									// deleted with the plain icon.
									if (!Const.G_FavoriteIds.containsKey(pid)) {
										((ImageView) v)
												.setImageResource(R.drawable.collection_check);
										LogUtil.e(currItem.toString());
										MyFavoriteDao favoritesDao = new MyFavoriteDao(
												MainActivity.this);
										favoritesDao.insertOrUpdate(currItem
												.toString());
										Toast.makeText(MainActivity.this, "已加入收藏夹",
												Toast.LENGTH_SHORT).show();
									} else {
										((ImageView) v)
												.setImageResource(R.drawable.collection);
										MyFavoriteDao favoritesDao = new MyFavoriteDao(
												MainActivity.this);
										favoritesDao.deleteByPid(pid);
										Toast.makeText(MainActivity.this, "已加从收藏夹删除",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						});

				view.findViewById(R.id.mian_share).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								JSONObject currItem = getJSONData(view);
								if (currItem != null) {
									Const.G_Bundle.setAttribute(ShareActivity.class,
											"item", currItem);
									// "MAIN" is pushed before the switch so the share tab has a
									// record of which tab it came from.
									stack.push("MAIN");
									m_tabHost.setCurrentTabByTag("SHARE");
								}
							}
						});
			}
		});
		listView.setDividerHeight(0);
		adapter.setCustomImgLoadListener(m_customImgLoadListener);
		listView.setAdapter(adapter);
		m_customImgLoadListener.setAdapter(adapter);

		gallery_adapter = new ImageAdapter(m_data_gallery,
				R.layout.main_gallery_item, this,this,"image_url",R.id.mian_list_img);
		gallery.setAdapter(gallery_adapter);
		// The shift multiplies the item count by 32768, giving a multiple of it, so getPos maps
		// the start to item 0; with 4 items the start is 131072, and 131072 % 4 = 0.
		gallery.setSelection(m_data_gallery.length() << 15); // 左右都可滚动
		final YeMa mPageView = (YeMa) findViewById(R.id.main_yema);
		mPageView.setTotalPage(m_data_gallery.length());

		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				position = getPos(position, m_data_gallery.length());
				int pos = getPos(gallery.getSelectedItemPosition(),
						m_data_gallery.length());
				// A tap opens content only on the item already selected; a tap on any other
				// visible item just lets the gallery select it.
				if (pos == position) {
					Intent intent = new Intent(MainActivity.this,
							CntvPlayer.class);
					Bundle bundle = new Bundle();
					try {

						JSONObject curitem = m_data_gallery
								.optJSONObject(position);
						LogUtil.e(curitem.toString());
						VideoInfo vv = new VideoInfo();
						String type = curitem.optString("type").trim();
						String url = curitem.optString("url").trim();
						String title = curitem.optString("title");
						// Dispatch follows the item's "type" field, and an unknown type does
						// nothing.
						if ("专题".equals(type) || "栏目".equals(type)) {
							// 跳转到VideoListactivity
							Const.G_Bundle.setAttribute(VideoListActivity.class,
									"item", curitem);
							toTabByTag("MAIN", "DETAIL_INFO");

						} else if ("直播".equals(type)) {
							// 跳转到播放器用的是播放视频
							vv.setTitle(title);
							vv.setUrl(url);
							vv.setJsonObject(curitem.toString());
							bundle.putString("VIDEOTYPE", "LIVE");
							bundle.putSerializable("VideoInfo", vv);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.fade, R.anim.hold);
						} else if ("视频".equals(type)) {
							// 跳转到播放器(播放新闻视频)

							vv.setTitle(title);
							// For this type the item's "url" value is passed to the player as its
							// pid, whereas the live case above sets it as the URL.
							vv.setPid(url);
							vv.setJsonObject(curitem.toString());
							bundle.putSerializable("VideoInfo", vv);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.fade, R.anim.hold);
						} else if ("浏览器".equals(type)) {
							// 跳转到wap
							Uri u = Uri.parse(url);
							String scheme = u.getScheme();
							// Only http and https URLs are handed to the browser; any other scheme
							// is ignored.
							if ("http".equalsIgnoreCase(scheme)
									|| "https".equalsIgnoreCase(scheme)) {
								Intent it = new Intent(Intent.ACTION_VIEW);
								it.setData(u);
								startActivity(it);
							}
						}
					} catch (Exception e) {
						LogUtil.e(e.toString());
					}
				}
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int pos, long id) {
				// Gallery positions run far beyond the data, so each is folded back into the range
				// 0 to length-1 before the page indicator and caption are updated.
				pos = getPos(pos, m_data_gallery.length());
				mPageView.setCurrentPage(pos);
				galleryImageText(m_data_gallery, pos);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	// 获得图片的位置标题
	private void galleryImageText(JSONArray datas, int position) {
		JSONObject curitem = (JSONObject) datas.opt(position);
		mgallerywz.setText(curitem.optString("title"));
	}

	/**
	 * Maps an unbounded gallery position to a data index; for example position 131073 with 4 items
	 * gives index 1.
	 */
	private int getPos(int pos, int length) {
		return pos % length;
	}

	/**
	 * 刷新数据，重新请求网络数据
	 */
	public void refresh() {
		try {
			showWaitingDialog();
			RequestData qData = new RequestData();
			qData.setDataType(Const.G_JSON_TYPE);
			qData.setDataURL("http://app.example/special/2012/xml/PAGE1346381251004453.xml");
			System.out.println(m_service == null);
			m_service.doWork(qData, this);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error", "error");
		}
	}

	@Override
	protected void onClickRightButton() {
		toTabByTag("MAIN", "SEACH");
	}

	@Override
	protected void onClickRefreshButton() {
		refresh();
	}

}
