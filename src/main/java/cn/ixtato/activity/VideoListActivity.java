/*
 * Shows the videos of one topic or column item and plays a tapped one. onResume reads the item
 * placed in Const.G_Bundle; a different item clears m_data and sets the title, and onserviceBinded
 * then fetches the item's "url" as JSON. downLoadfinish takes the items array found under
 * data>result>ddzs and builds the adapter. It also passes image results from the scroll listener
 * to refershItemImage, and the refresh button fetches again at any time.
 */
package cn.ixtato.activity;

import android.content.Intent;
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
import cn.ixtato.util.log.LogUtil;
import cn.ixtato.videoplayer.CntvPlayer;
import cn.ixtato.videoplayer.VideoInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频列表（专题、栏目详情）。列表项由MainActivity、SimpleColumnActivity和TVFeatureActivity
 * 存入Const.G_Bundle，读取它的url加载视频，点击播放。
 */
public class VideoListActivity extends BaseActivity {

	private static final String TAG = "VideoListActivity";
	private ListView listView;
	private JSONArray m_data;
	private DataAdapter adapter;
	private JSONObject currItem;
	private AdapterDictionary.FeatureDic featureDic = new AdapterDictionary.FeatureDic();
	private CustomImgLoadListener m_onScrollListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavBackButton(true);
		setNavRightButton(R.id.refresh_button);
	}

	@Override
	protected void onResume() {
		// 先读出列表项，super.onResume会调用onserviceBinded
		JSONObject item = (JSONObject) Const.G_Bundle.getAttribute(VideoListActivity.class, "item");
		// 换了列表项时重新加载
		if (item != currItem) {
			currItem = item;
			m_data = null;
			// A null item still clears the data, but the previous title stays on screen.
			if (item != null) {
				setContentTitle(item.optString("title"));
			}
		}
		super.onResume();
	}

	@Override
	protected View setContentView() {
		return inflater.inflate(R.layout.activity_common_listview, null);
	}

	@Override
	protected void findViews() {
		super.findViews();
		listView = (ListView) findViewById(R.id.project_listview);
	}

	@Override
	protected void setListensers() {
		super.setListensers();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject item = getJSONData(view);
				if (item != null) {
					// Example: a pid of spaces trims to an empty string and the tap is ignored,
					// while any trimmed pid of two or more characters is played.
					String pid = item.optString("pid").trim();
					// pid不足2个字符时不播放
					if (pid.length() > 1) {
						VideoInfo vv = new VideoInfo();
						vv.setTitle(item.optString("title"));
						vv.setPid(pid);
						vv.setJsonObject(item.toString());
						Intent intent = new Intent(VideoListActivity.this, CntvPlayer.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("VideoInfo", vv);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.fade, R.anim.hold);
					}
				}
			}
		});
		m_onScrollListener = new CustomImgLoadListener(5, listView, R.id.mian_list_img, "image_url", this);
		listView.setOnScrollListener(m_onScrollListener);
	}

	@Override
	protected void onserviceBinded() {
		// Fetches only when nothing is loaded yet or netFlag is false.
		if (m_data == null || !netFlag) {
			startDownLoadTask();
		}
	}

	@Override
	protected void initializeAdapter() {
		adapter = new DataAdapter(this, featureDic, R.layout.activity_feature_item, m_data, this, listView);
		adapter.setCustomImgLoadListener(m_onScrollListener);
		listView.setAdapter(adapter);
		m_onScrollListener.setAdapter(adapter);
	}

	@Override
	public void startDownLoadTask() {
		try {
			RequestData qData = new RequestData();
			qData.setDataType(Const.G_JSON_TYPE);
			// A null currItem throws here and the exception is caught and logged. Because the
			// waiting dialog is shown only after the request is built, such a failure leaves no
			// dialog open.
			qData.setDataURL(currItem.optString("url"));
			qData.setView(listView);
			showWaitingDialog();
			m_service.doWork(qData, this);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "startDownLoadTask() error");
		}
	}

	@Override
	public void downLoadfinish(ResultData result) {
		// JSON results close the waiting dialog whether they succeed or fail; image results leave
		// the dialog alone.
		switch (result.getResultType()) {
		case Const.G_JSON_TYPE:
			if (result.getResultState() == Const.G_ERROR) {
				LogUtil.e(TAG, "结果错误");
				showview(false, result.getResultMassage());
			} else {
				try {
					// A missing level of this path, or a missing items array, throws and is
					// reported through showview(false, ...).
					m_data = CntvUtils.getJSONObject(result.getResultJson(), "data>result>ddzs")
							.getJSONArray("items");
					initializeAdapter();
					showview(true, null);
				} catch (Exception e) {
					showview(false, "未知错误！");
				}
			}
			cancelWaitingDialog();
			break;
		case Const.G_IMAGE_TYPE:
			if (result.getResultState() == Const.G_ERROR) {
				LogUtil.e("ResultData", TAG + "图片结果错误");
			} else {
				refershItemImage(result.getView(), result.getId(), result.getResultImg(), result.getImgId());
			}
			break;
		}
	}

	@Override
	protected void onClickRefreshButton() {
		startDownLoadTask();
	}
}
