/*
 * Lists live channels and starts playback. onserviceBinded requests the channel JSON unless data
 * is already loaded and netFlag is set. downLoadfinish takes the items array under
 * data>result>ddzs and rebuilds the DataAdapter with it; image results go to refershItemImage
 * instead. Tapping a row builds a VideoInfo and opens LivePlayer. A row's EPG button stores the
 * title and brief for EPGActivity in the shared bundle and switches tab. initializeAdapter
 * dereferences the scroll listener, so setListensers must have run before it.
 */
package cn.ixtato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixtato.R;
import cn.ixtato.base.AdapterDictionary;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.base.DataAdapter;
import cn.ixtato.custom.CustomImgLoadListener;
import cn.ixtato.util.CntvUtils;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.download.entity.ResultData;
import cn.ixtato.util.download.inter.DownloaderDelegate;
import cn.ixtato.util.log.LogUtil;
import cn.ixtato.videoplayer.LivePlayer;
import cn.ixtato.videoplayer.VideoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 直播
 */
public class LiveActivity extends BaseActivity implements DownloaderDelegate {
	private static final String TAG = "LiveActivity";
	private ListView listView = null;
	private DataAdapter adapter;
	private JSONArray m_data;
	ArrayList<VideoInfo> listVideo;
	private AdapterView.OnItemClickListener m_onItemClickListener = null;
	private AdapterDictionary.LiveDic liveDic = new AdapterDictionary.LiveDic();
	/**
	 * Created in setListensers and shared with each new adapter so row images load on scroll.
	 */
	private CustomImgLoadListener m_onScrollListener = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentTitle(R.string.live_title);
		setNavRightButton(R.id.search_button);
		setNavRightButton(R.id.refresh_button);
	}
	@Override
	protected View setContentView() {
		return inflater.inflate(R.layout.activity_common_listview, null);
	}

	@Override
	protected void onserviceBinded() {
		// A reload happens when there is no data yet or when netFlag is false, even if data
		// exists.
		if (m_data == null || !netFlag) {
			startDownLoadTask();
		}
	}

	@Override
	protected void initializeAdapter() {

		// Rebuilt after each successful download with the current m_data, replacing any previous
		// adapter on the list.
		adapter = new DataAdapter(this,liveDic,
				R.layout.activity_live, m_data,this,listView);

		adapter.setListener(new DataAdapter.IsetListener() {
			@Override
			public void bindListener(final View view) {

				// view is final so the click handler can read the row's JSON from it when the
				// button is pressed.
				view.findViewById(R.id.mian_epgbtn).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A null item means the row has no JSON data, and the click does
								// nothing.
								JSONObject currItem = getJSONData(view);
								if (currItem != null) {
									// 根据配置的父类进行查找对应的bundle数据并且进行替换和设置
									Const.G_Bundle.setAttribute(
											EPGActivity.class, "title",
											currItem.optString("title"));
									// The channel's brief value is what EPGActivity receives under
									// the key fileName.
									Const.G_Bundle.setAttribute(
											EPGActivity.class, "fileName",
											currItem.optString("brief"));
									// 切换tab
									toTabByTag("LIVE", "G_TAB_EPG");
								}
							}
						});

			}
		});

		adapter.setCustomImgLoadListener(m_onScrollListener);
		m_onScrollListener.setAdapter(adapter);
		listView.setAdapter(adapter);

	}

	@Override
	protected void findViews() {
		super.findViews();
		listView = (ListView) findViewById(R.id.project_listview);

	}

	@Override
	protected void setListensers() {
		super.setListensers();
		// One intent and one bundle are reused for every click, and each click overwrites the same
		// keys before starting the player.
		final Intent intent = new Intent(this, LivePlayer.class);
		final Bundle bundle = new Bundle();
		/** 列表项被点击时播放对应的直播视频 */
		m_onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				JSONObject currItem = getJSONData(view);
				if (currItem != null) {
					// 获得视频地址
					String url = currItem.optString("url");
					// 地址至少2个字符时才播放
					if (url != null && url.trim().length() >= 2) {

						VideoInfo vv = new VideoInfo();
						vv.setTitle(currItem.optString("title"));
						// Only urls of at least two non-blank characters are played; the title and
						// p2p_url are copied as given, and an empty string is stored where they
						// are absent.
						vv.setP2p_url(currItem.optString("p2p_url"));
						// 赋予当前播放视频的地址
						vv.setUrl(url);

						bundle.putSerializable("VideoInfo", vv);
						bundle.putString("VIDEOTYPE", "LIVE");
						bundle.putString("VIDEOMODE", "P2P");
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.fade, R.anim.hold);
					}
				}
			}
		};

		listView.setOnItemClickListener(m_onItemClickListener);
		// Row images are loaded into the view with this image id, using each item's "image_url"
		// value.
		m_onScrollListener = new CustomImgLoadListener(5,listView,R.id.mian_list_img, "image_url",this);
		listView.setOnScrollListener(m_onScrollListener);
	}

	/**
	 * 启动数据下载
	 */
	@Override
	public void startDownLoadTask() {
		try {
			// 显示等待窗口，屏蔽界面
			showWaitingDialog();

			// 数据获取
			RequestData qData = new RequestData();
			// LIVE URL
			qData.setDataType(Const.G_JSON_TYPE);
			qData.setDataURL("http://app.example/special/2012/xml/PAGE1346380046720107.xml");
			// The list view is attached to the request so the result can refer back to it.
			qData.setView(listView);
			// 作业开始
			m_service.doWork(qData, this);
			System.out.println("TVFeaturekkkkkkkkkkkkkkkk:m_service.doWork(qData, this);");
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "startDownLoadTask() error");
			// Closing the dialog here keeps the screen usable when the request could not be
			// started.
			cancelWaitingDialog();
		}

	}

	@Override
	public void downLoadfinish(ResultData result) {
		// 根据不同的返回类型值，执行不同的操作代码
		switch (result.getResultType()) {
		case Const.G_JSON_TYPE:
			// 如果数据获取成功
			if (result.getResultState() != Const.G_ERROR) {
				JSONObject resultJson = result.getResultJson();
				try {
					// A missing key anywhere on this path, or any failure while building the
					// adapter, ends in the "未知错误！" view.
					m_data = CntvUtils.getJSONObject(resultJson, "data>result>ddzs")
							.getJSONArray("items");
					initializeAdapter();
					showview(true, null);
				} catch (Exception e) {
					showview(false, "未知错误！");
				}

			} else {

				LogUtil.e("ResultData", "结果错误");
				// The server's message is shown in the error view.
				showview(false, result.getResultMassage());
			}
			// 本次作业结束
			cancelWaitingDialog();
			break;

		case Const.G_IMAGE_TYPE:
			// 如果下载错误
			if (result.getResultState() == Const.G_ERROR) {
				LogUtil.e("ResultData", "结果错误");
			} else {
				refershItemImage(result.getView(), result.getId(),
						result.getResultImg(), result.getImgId());
			}
			break;
		}

	}


	/**
	 * 刷新图片处理
	 *
	 * @param views  View 当前刷新的ImageView上一级的view
	 * @param tag    String 当前刷新的ImageView的tag
	 * @param bitmap Bitmap 当前刷新成功加载的图片
	 * @param imgid  int 刷新的图片ID
	 */
	@Override
	public void refershItemImage(View views, String tag, Bitmap bitmap,
								 int imgid) {
		// Delegates entirely to the base class.
		super.refershItemImage(views, tag, bitmap, imgid);
	}
	/**
	 * 右搜索按钮监听处理函数
	 */
	@Override
	protected void onClickRightButton() {
		// The search button switches to the search tab.
		toTabByTag("LIVE", "SEACH");
	}
	/**
	 * 刷新按钮监听处理函数
	 */
	@Override
	protected void onClickRefreshButton() {
		// Refresh always reloads, even when data is already loaded.
		startDownLoadTask();
	}
}
