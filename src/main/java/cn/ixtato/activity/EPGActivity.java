/*
 * Shows one channel's programme schedule for a single day. onResume takes the channel file name
 * and title from Const.G_Bundle, and a changed file name clears m_data so that onserviceBinded
 * starts a new download. startDownLoadTask fills the date and file name into Const.G_EPG_URL and
 * passes the request to m_service, which later calls downLoadfinish with the JSON. The "items"
 * array then becomes the list data, bound to rows through EpgDic.
 */
package cn.ixtato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.ixtato.R;
import cn.ixtato.base.AdapterDictionary;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.base.DataAdapter;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.download.entity.ResultData;
import cn.ixtato.util.log.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

/**
 * 节目单。频道名称和节目单文件名由LiveActivity在切换前存入Const.G_Bundle。
 */
public class EPGActivity extends BaseActivity {

	private static final String TAG = "EPGActivity";
	private ListView listView;
	private JSONArray m_data;
	private DataAdapter adapter;
	private String fileName;
	private AdapterDictionary.EpgDic epgDic = new AdapterDictionary.EpgDic();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavBackButton(true);
	}

	@Override
	protected void onResume() {
		// 先读出当前频道，super.onResume会调用onserviceBinded
		String name = (String) Const.G_Bundle.getAttribute(EPGActivity.class, "fileName");
		setContentTitle((String) Const.G_Bundle.getAttribute(EPGActivity.class, "title"));
		// 换了频道时重新加载
		if (name != null && !name.equals(fileName)) {
			fileName = name;
			m_data = null;
		}
		super.onResume();
	}

	@Override
	protected View setContentView() {
		return inflater.inflate(R.layout.activity_epg, null);
	}

	@Override
	protected void findViews() {
		super.findViews();
		listView = (ListView) findViewById(R.id.epg_list);
	}

	@Override
	protected void onserviceBinded() {
		// Downloads again when nothing is loaded yet or netFlag is false, so coming back to a
		// screen that already has data does not fetch it again.
		if (m_data == null || !netFlag) {
			startDownLoadTask();
		}
	}

	@Override
	protected void initializeAdapter() {
		adapter = new DataAdapter(this, epgDic, R.layout.activity_epg_item, m_data, this, listView);
		listView.setAdapter(adapter);
	}

	/**
	 * 节目单日期：服务器时间的年月日，没有服务器时间时用今天
	 */
	private String getEpgDate() {
		// Keeps only the digits of the server time and takes the first eight as year, month and
		// day; if fewer than eight digits remain, the device's current date is used in the same
		// yyyyMMdd form.
		if (Const.G_SERVER_TIME != null) {
			String digits = Const.G_SERVER_TIME.replaceAll("\\D", "");
			if (digits.length() >= 8) {
				return digits.substring(0, 8);
			}
		}
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	@Override
	public void startDownLoadTask() {
		try {
			showWaitingDialog();
			RequestData qData = new RequestData();
			qData.setDataType(Const.G_JSON_TYPE);
			qData.setDataURL(Const.G_EPG_URL.replace("YYYYMMDD", getEpgDate())
					.replace("FILENAME", fileName));
			m_service.doWork(qData, this);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "startDownLoadTask() error");
		}
	}

	@Override
	public void downLoadfinish(ResultData result) {
		// Only JSON results are handled here, and the waiting dialog is closed on both the success
		// path and the error path.
		if (result.getResultType() == Const.G_JSON_TYPE) {
			if (result.getResultState() == Const.G_ERROR) {
				LogUtil.e(TAG, "结果错误");
				showview(false, result.getResultMassage());
			} else {
				try {
					m_data = result.getResultJson().getJSONArray("items");
					initializeAdapter();
					showview(true, null);
				} catch (Exception e) {
					showview(false, "未知错误！");
				}
			}
			cancelWaitingDialog();
		}
	}
}
