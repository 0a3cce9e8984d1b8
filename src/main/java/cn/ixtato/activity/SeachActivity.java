/*
 * Runs a keyword search against a remote service and lists the results. Each row has a favorite
 * toggle and a share button, and tapping a row opens the player. The search button calls
 * startDownLoadTask, which URL-encodes the trimmed query into the request. downLoadfinish then
 * shows the list or the prompt image depending on the response's "flag". Favorites are kept
 * through MyFavoriteDao, and membership is checked in Const.G_FavoriteIds. formatJson turns a
 * result row into the lowercase shape that favorites and the player receive.
 */
package cn.ixtato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixtato.R;
import cn.ixtato.base.AdapterDictionary;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.base.DataAdapter;
import cn.ixtato.custom.CustomImgLoadListener;
import cn.ixtato.util.database.MyFavoriteDao;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.download.entity.ResultData;
import cn.ixtato.util.download.inter.DownloaderDelegate;
import cn.ixtato.util.log.LogUtil;
import cn.ixtato.videoplayer.CntvPlayer;
import cn.ixtato.videoplayer.VideoInfo;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeachActivity extends BaseActivity implements DownloaderDelegate {
	private static final String TAG = "SeachActivity";

	private EditText seach_text = null;
	private Button seach_button = null;
	private ListView seach_listView = null;
	private ImageView seach_prompt = null;

	private DataAdapter adapter = null;
	private JSONArray m_data = null;
	private View.OnClickListener m_onClicklistener = null;
	private AdapterView.OnItemClickListener m_onItemClickListener = null;
	private CustomImgLoadListener m_customImgLoadListener = null;

	/**
	 * Field mapping handed to each DataAdapter built in initializeAdapter.
	 */
	AdapterDictionary.SeachDic seachDic = new AdapterDictionary.SeachDic();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentTitle(R.string.seach_title);
		setNavBackButton(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws existing rows when the activity returns, and keeps the prompt hidden while
		// results are present.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (m_data != null && m_data.length() > 0) {
			seach_prompt.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onserviceBinded() {

		// Only runs a search when netFlag is false; with an empty search box the request carries
		// an empty query.
		if (!netFlag) {
			startDownLoadTask();
		}
	}

	@Override
	protected void initializeAdapter() {
		adapter = new DataAdapter(this, seachDic, R.layout.mian_listview_item,
				m_data, this, seach_listView);

		adapter.setListener(new DataAdapter.IsetListener() {

			@Override
			public void bindListener(View view) {
				view.findViewById(R.id.mian_favoritebtn).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								JSONObject jsonp = getJSONData(view);
								if (jsonp != null) {

									// The pid is read from the raw DETAILSID before formatJson,
									// since the converted object stores it under "pid".
									String pid = jsonp
											.optString("DETAILSID");

									jsonp = formatJson(jsonp);

									// Membership in Const.G_FavoriteIds chooses add or remove;
									// this code swaps the icon and writes to the database but does
									// not change that map.
									if (!Const.G_FavoriteIds
											.containsKey(pid)) {
										((ImageView) v)
												.setImageResource(R.drawable.collection_check);
										LogUtil.e(jsonp.toString());
										MyFavoriteDao favoritesDao = new MyFavoriteDao(
												SeachActivity.this);
										favoritesDao.insertOrUpdate(jsonp
												.toString());
										Toast.makeText(SeachActivity.this,
												"已加入收藏夹", Toast.LENGTH_SHORT)
												.show();
									} else {
										((ImageView) v)
												.setImageResource(R.drawable.collection);
										MyFavoriteDao favoritesDao = new MyFavoriteDao(
												SeachActivity.this);
										favoritesDao.deleteByPid(pid);
										Toast.makeText(SeachActivity.this,
												"已加从收藏夹删除",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						});

				view.findViewById(R.id.mian_share).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								JSONObject jsonp = getJSONData(view);
								if (jsonp != null) {
									// The raw search row, not the formatted one, is stored for
									// ShareActivity before the "SHARE" tab is selected.
									Const.G_Bundle.setAttribute(
											ShareActivity.class, "item", jsonp);
									m_tabHost.setCurrentTabByTag("SHARE");
								}
							}
						});
			}
		});

		adapter.setCustomImgLoadListener(m_customImgLoadListener); // 需要在设置ADAPTER前设置

		seach_listView.setAdapter(adapter);

		m_customImgLoadListener.setAdapter(adapter); // 需要在ListView设置adapter之后设置

	}

	@Override
	protected void findViews() {
		super.findViews();
		seach_text = (EditText) findViewById(R.id.seachBar_text);
		seach_button = (Button) findViewById(R.id.seachBar_button);

		seach_listView = (ListView) findViewById(R.id.seachBar_list);
		seach_prompt=(ImageView)findViewById(R.id.seach_text);
	}

	@Override
	protected void setListensers() {
		super.setListensers();
		// The search button only re-runs the request with the current text.
		m_onClicklistener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownLoadTask();
			}
		};
		seach_button.setOnClickListener(m_onClicklistener);

		m_onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				Intent intent = new Intent(SeachActivity.this, CntvPlayer.class);
				Bundle bundle = new Bundle();
				try {
					JSONObject currItem = getJSONData(view);
					if (currItem != null) {
						LogUtil.e(currItem.toString());

						VideoInfo vv = new VideoInfo();
						// The pid is trimmed before the length check, so padding spaces do not
						// count.
						String pid = currItem.optString("DETAILSID")
								.trim();
						String title = currItem.optString("DRETITLE");
						vv.setTitle(title);
						vv.setPid(pid);
						vv.setJsonObject(formatJson(currItem).toString());
						// A pid of one character or less never opens the player.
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
		seach_listView.setOnItemClickListener(m_onItemClickListener);

		// Must exist before the first result arrives, because initializeAdapter hands it to the
		// adapter without a null check.
		m_customImgLoadListener = new CustomImgLoadListener(
				5, seach_listView,
				R.id.mian_list_img,
				"IMAGELINK", this);
		seach_listView.setOnScrollListener(m_customImgLoadListener);
	}

	@Override
	protected View setContentView() {
		return inflater.inflate(R.layout.activity_seach, null);
	}

	// 子类需要实现的函数
	@Override
	public void startDownLoadTask() {
		try {
			showWaitingDialog();
			RequestData qData = new RequestData();
			qData.setDataType(Const.G_JSON_TYPE);

			// The query is trimmed before being encoded into the request.
			String text = seach_text.getText().toString().trim();
			if (text.length() < 1) {
				text = "";
			}
			// literal replacement, so '$' or '\' in the query cannot break it
			qData.setDataURL("http://so.tvportal.example/service/mobile_port.php?qtext=TEXT&page=1&pagesize=50&type=1&highlight=0&sort=relevance"
					.replace("TEXT", URLEncoder.encode(text, "UTF-8")));
			// Results arrive in downLoadfinish, which shows them in this ListView.
			qData.setView(seach_listView);
			m_service.doWork(qData, this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	// ResultData处理
	public void downLoadfinish(ResultData result) {
		switch (result.getResultType()) {
		case Const.G_JSON_TYPE:

			if (result.getResultState() == Const.G_ERROR) {
				LogUtil.e("ResultData", "SeachActivity结果错误");
				showview(false, result.getResultMassage());

			} else {
				JSONObject root = result.getResultJson();
				try {
					// Any flag other than the three handled ones leaves the list and the prompt
					// unchanged; only the dialog is closed.
					String flag = root.optString("flag");
					if (flag.equals("ok")) {
						seach_listView.setVisibility(View.VISIBLE);
						// Each "ok" response replaces m_data and builds a fresh adapter for it.
						m_data = root.getJSONArray("list");
						seach_prompt.setVisibility(View.GONE);
						initializeAdapter();

						showview(true, null);
					} else if (flag.equals("no_result")) {
						// "no_result" and "empty" are handled the same way: data cleared, list
						// hidden, prompt image shown.
						m_data = null;
						seach_listView.setVisibility(View.GONE);
						seach_prompt.setVisibility(View.VISIBLE);
						showview(true, null);

					} else if (flag.equals("empty")) {
						m_data = null;
						seach_listView.setVisibility(View.GONE);
						seach_prompt.setVisibility(View.VISIBLE);
						showview(true, null);

					}
				} catch (Exception e) {
					showview(false, "未知错误！");
				}
			}
			// Reached after errors and after every flag, so the waiting dialog is always closed
			// for JSON results.
			cancelWaitingDialog();
			break;
		case Const.G_IMAGE_TYPE:
			if (result.getResultState() != Const.G_ERROR) {
				refershItemImage(result.getView(), result.getId(),
						result.getResultImg(), result.getImgId());
			} else {
				LogUtil.e("ResultData", "SeachActivity图片结果错误");

			}
			break;

		}
	}

	@Override
	public void refershItemImage(View views, String tag, Bitmap bitmap,
			int imgid) {
		super.refershItemImage(views, tag, bitmap,imgid);
	}

	/**
	 * Copies the uppercase search fields into lowercase keys; optString turns a missing field into
	 * an empty string. Example: {"DETAILSID":"x1","DRETITLE":"News"} becomes pid "x1", title
	 * "News", and empty timestamp, image_url and url.
	 */
	private JSONObject formatJson(JSONObject jsonp) {
		JSONObject temp = new JSONObject();
		try {
			temp.put("pid", jsonp.optString("DETAILSID"));
			temp.put("title", jsonp.optString("DRETITLE"));
			temp.put("timestamp", jsonp.optString("PUBTIME"));
			temp.put("image_url", jsonp.optString("IMAGELINK"));
			temp.put("url", jsonp.optString("PAGELINK"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;

	}

}
