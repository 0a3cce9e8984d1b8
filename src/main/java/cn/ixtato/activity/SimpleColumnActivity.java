/*
 * Shows a grid of items downloaded as JSON and opens the detail tab for the tapped one. Once the
 * service is bound, onserviceBinded starts a request when no data is held or netFlag is false;
 * m_service.doWork runs it and calls back downLoadfinish. A JSON result fills m_data from
 * data>result>yudl>items and builds a new adapter, while image results update single grid cells.
 * setListensers must run before the first adapter is built, because initializeAdapter links the
 * adapter and the scroll listener to each other.
 */
package cn.ixtato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.ixtato.R;
import cn.ixtato.base.AdapterDictionary;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.base.DataAdapter;
import cn.ixtato.custom.CustomImgLoadListener;
import cn.ixtato.custom.MyGridView;
import cn.ixtato.util.CntvUtils;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.download.entity.ResultData;
import cn.ixtato.util.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleColumnActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

	private static final String TAG = "ColumnActivity";

	private MyGridView gridview;
	private DataAdapter gridAdapter;
	private JSONArray m_data; //数据
	private AdapterDictionary.ColumnSubDic columnSubdic = new AdapterDictionary.ColumnSubDic(); //栏目数据解析字典

	private CustomImgLoadListener m_onScrollListener = null; //监听器

	private Intent mIntent;
	/**
	 * Read from the FLAG extra in onCreate; the code here only logs it.
	 */
	private String mflag;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mIntent = getIntent();
		mflag = mIntent.getStringExtra("FLAG");
		LogUtil.e(mflag);
		setContentTitle(R.string.column_title);
		setNavRightButton(R.id.search_button);
		setNavRightButton(R.id.refresh_button);
	}

	/**
	 * @Title: findViews
	 * 
	 * @Description: 绑定控件
	 */
	@Override
	protected void findViews()
	{
		super.findViews();
		gridview = (MyGridView) findViewById(R.id.column_grid);
	}

	/**
	 * 为控件设置监听器
	 */
	@Override
	protected void setListensers()
	{
		super.setListensers();
		gridview.setOnItemClickListener(this); //gridview监听器
		//为gridview设置滚动监听器
		m_onScrollListener = new CustomImgLoadListener(12, gridview, R.id.mian_list_img, "image_url", this);
		gridview.setOnScrollListener(m_onScrollListener);
	}

	@Override
	protected void onserviceBinded()
	{
		// m_data stays null until a JSON result parses, so a bind after a failed load asks again.
		if (m_data == null || netFlag == false)
		{
			startDownLoadTask();
		}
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
			qData.setDataURL("http://app.tvportal.example/special/2012/xml/PAGE1346721942862929.xml");

			// 请求网络图片所需 UI
			qData.setView(gridview);
			// This activity is passed as the callback, so the response is handled in
			// downLoadfinish rather than here.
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
		switch (result.getResultType())
		{
		//界面总数据请求结果
			case Const.G_JSON_TYPE:
			{
				if (result.getResultState() != Const.G_ERROR)
				{
					JSONObject resultJson = result.getResultJson();
					try
					{
						// A missing level of the path or a missing items array throws into the
						// catch below, which leaves the old m_data in place and shows the error
						// view.
						m_data = CntvUtils.getJSONObject(resultJson, "data>result>yudl").getJSONArray("items");
						initializeAdapter(); //数据适配器
						showview(true, null);
					}
					catch (Exception e)
					{
						showview(false, "未知错误！"); //结果解析失败
					}
				}
				else
				{
					showview(false, result.getResultMassage()); //请求失败
					LogUtil.e(TAG, "结果错误"); //LOG
				}

				// Runs after both success and failure of the JSON request, so the waiting dialog
				// opened in startDownLoadTask is closed once a JSON result arrives.
				cancelWaitingDialog(); //去除等待对话框

				break;
			}
			//项目图片请求结果
			case Const.G_IMAGE_TYPE:
			{
				if (result.getResultState() == Const.G_ERROR)
				{
					LogUtil.e("ResultData", "ColumnActivity图片结果错误");
				}
				else
				{
					refershItemImage(result.getView(), result.getId(), result.getResultImg(), result.getImgId());
				}

				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void initializeAdapter()
	{
		// A new adapter replaces the previous one on each successful load, and the scroll listener
		// is re-pointed to it.
		gridAdapter = new DataAdapter(this, columnSubdic, R.layout.activity_column_list_item_grid, m_data, this, gridview);
		gridAdapter.setCustomImgLoadListener(m_onScrollListener);
		gridview.setAdapter(gridAdapter);
		m_onScrollListener.setAdapter(gridAdapter);
	}

	@Override
	public void refershItemImage(View views, String tag, Bitmap bitmap, int imgid)
	{
		super.refershItemImage(views, tag, bitmap, imgid);
	}

	@Override
	protected View setContentView()
	{
		View view = inflater.inflate(R.layout.activity_simple_column, null);
		return view;
	}

	//点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		System.out.println("onItemClick() position=:" + position);
		JSONObject currItem = m_data.optJSONObject(position);
		// Stored under the key of VideoListActivity, the class behind the DETAIL_INFO tab, so that
		// screen can read the chosen item; toTabByTag gets this tab's tag COLUMN as well as the
		// target.
		Const.G_Bundle.setAttribute(VideoListActivity.class, "item", currItem);
		toTabByTag("COLUMN", "DETAIL_INFO");
	}

	@Override
	protected void onClickRightButton()
	{
		toTabByTag("COLUMN", "SEACH");
	}

	@Override
	protected void onClickRefreshButton()
	{
		startDownLoadTask(); //总数据请求
	}

}
