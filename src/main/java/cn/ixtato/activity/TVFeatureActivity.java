/*
 * Shows a list of featured items downloaded as JSON and opens the detail tab for a tapped row
 * while remembering the way back. The load cycle matches the column grid: onserviceBinded requests
 * data when none is held or netFlag is false, doWork answers through downLoadfinish, and a parsed
 * data>result>yudl>items array replaces m_data and gets a new adapter. Tapping a row pushes
 * FEATURE onto the shared stack before switching to DETAIL_INFO, and onClickBackButton pops a tag
 * from that stack to go back.
 */
package cn.ixtato.activity;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class TVFeatureActivity extends BaseActivity implements DownloaderDelegate
{

	private static final String TAG = "TVFeatureActivity";

	private ListView listView; //listView控件
	private JSONArray m_data; //数据
	private DataAdapter adapter; //适配器
	private AdapterDictionary.FeatureDic featrueDic= new AdapterDictionary.FeatureDic(); //TVFeature数据解析字典

	private AdapterView.OnItemClickListener m_onItemClickListener = null; //监听器

	private CustomImgLoadListener m_onScrollListener = null; //监听器

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentTitle(R.string.feature_title);
		setNavRightButton(R.id.search_button);
		setNavRightButton(R.id.refresh_button);

	}

	@Override
	protected void onClickBackButton()
	{
		// Pops whatever tag was pushed last, which is FEATURE after a row tap here; it relies on a
		// tag having been pushed before.
		m_tabHost.setCurrentTabByTag(stack.pop()); //返回前一个Tab
	}

	@Override
	protected View setContentView()
	{
		View view = inflater.inflate(R.layout.activity_feature, null);
		return view;
	}

	/**
	 * 服务绑定完成
	 */
	@Override
	protected void onserviceBinded()
	{
		if (m_data == null || netFlag == false)
		{
			startDownLoadTask(); //总数据请求
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * @Description: 绑定控件
	 */
	@Override
	protected void findViews()
	{
		super.findViews();
		listView = (ListView) findViewById(R.id.project_listview);
	}

	/**
	 * 为控件设置监听器
	 */
	@Override
	protected void setListensers()
	{
		super.setListensers();
		m_onItemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
			{
				System.out.println("onItemClick() position=:" + position);
				JSONObject currItem = m_data.optJSONObject(position);
				// Pushed before the switch so that a later pop, as in onClickBackButton, returns
				// to this tab.
				stack.push("FEATURE");
				// Stored under the key of VideoListActivity, the class behind the DETAIL_INFO tab,
				// so that screen can read the chosen item.
				Const.G_Bundle.setAttribute(VideoListActivity.class, "item", currItem);
				m_tabHost.setCurrentTabByTag("DETAIL_INFO");
			}
		};
		listView.setOnItemClickListener(m_onItemClickListener); //listview点击事件
		//为listview设置监听器
		m_onScrollListener = new CustomImgLoadListener(5, listView, R.id.mian_list_img, "image_url", this); 
		listView.setOnScrollListener(m_onScrollListener);
	}

	/**
	 * @Title: startDownLoadTask
	 * 
	 * @Description: 发出异步请求
	 */
	@Override
	public void startDownLoadTask()
	{
		try
		{
			showWaitingDialog(); //等待对话框

			RequestData qData = new RequestData();
			// 解析需要的json数据
			qData.setDataType(Const.G_JSON_TYPE);
			qData.setDataURL("http://app.tvportal.example/special/2012/xml/PAGE1347008296893445.xml");

			// 请求网络图片所需 UI
			qData.setView(listView);
			// The response comes back through downLoadfinish, not as a return value here.
			m_service.doWork(qData, this);
			System.out.println("TVFeaturekkkkkkkkkkkkkkkk:m_service.doWork(qData, this);");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.e(TAG, "startDownLoadTask() error"); //LOG
		}

	}

	/**
	 * @Title: downLoadfinish
	 * 
	 * @Description: 处理返回数据结果
	 */
	@Override
	public void downLoadfinish(ResultData result)
	{

		// Result types other than JSON and image fall through this switch with no action.
		switch (result.getResultType())
		{
			//界面总数据请求结果
			case Const.G_JSON_TYPE:
			{
				if (result.getResultState() == Const.G_ERROR)
				{

					showview(false, result.getResultMassage()); //请求失败
					LogUtil.e(TAG, "结果错误"); //LOG
				}
				else
				{
					JSONObject resultJson = result.getResultJson();
					try
					{
						// A missing path level or items array throws into the catch, leaving the
						// previous m_data in place and showing a generic error.
						m_data = CntvUtils.getJSONObject(resultJson, "data>result>yudl").getJSONArray("items");
						initializeAdapter(); //数据适配器
						showview(true, null);
					}
					catch (Exception e)
					{
						showview(false, "未知错误！");//结果解析失败
					}

				}
				// Reached on every JSON result, so the waiting dialog closes whether loading
				// worked or not.
				cancelWaitingDialog(); //去除等待对话框
				break;
			}
			//项目图片请求结果
			case Const.G_IMAGE_TYPE:
			{
				if (result.getResultState() == Const.G_ERROR)
				{
					LogUtil.e("ResultData", "TVFeatureActivity图片结果错误");

				}
				else
				{
					refershItemImage(result.getView(), result.getId(), result.getResultImg(), result.getImgId());
				}
				break;
			}
		}
	}

	@Override
	protected void initializeAdapter()
	{
		adapter = new DataAdapter(this, featrueDic, R.layout.activity_feature_item, m_data, this, listView);
		adapter.setCustomImgLoadListener(m_onScrollListener);
		listView.setAdapter(adapter);
		// The scroll listener is re-pointed on every load because a new adapter replaces the old
		// one; m_onScrollListener must already exist from setListensers.
		m_onScrollListener.setAdapter(adapter);
	}

	@Override
	public void refershItemImage(View views, String tag, Bitmap bitmap, int imgid)
	{
		super.refershItemImage(views, tag, bitmap, imgid);
	}

	@Override
	protected void onClickRightButton()
	{
		toTabByTag("FEATURE", "SEACH");
	}

	@Override
	protected void onClickRefreshButton()
	{
		startDownLoadTask(); //总数据请求
	}
}
