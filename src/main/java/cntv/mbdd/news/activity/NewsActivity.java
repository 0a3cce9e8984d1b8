/*
 * Shows news videos either as a 7-day list or as a 30-day list for one chosen date, and starts a
 * player for the tapped row. Startup reads both list URLs from the App's stored main config. The
 * refresh button fetches that config again, stores it on the App and reloads whichever mode flag
 * selects. Both loaders parse a videoList array into zuixinList and feed one reused DataAdapter.
 * The 7-day path also sets the date fields and builds the date picker from the response's
 * serverTime, so the 30-day radio button refuses with a toast until one 7-day response has been
 * parsed. A shared progress dialog is shown before loads and dismissed two seconds after each load
 * ends.
 */
package cntv.mbdd.news.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.videoplayer.CntvPlayer;
import cn.ixtato.videoplayer.VideoInfo;

import cntv.mbdd.entity.MainConfig;
import cntv.mbdd.entity.ZuixinJson;
import cntv.mbdd.news.R;
import cntv.mbdd.util.Constants;
import cntv.mbdd.util.ParseUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 新闻列表界面类
 */
public class NewsActivity extends BaseActivity {

	// 查询条件选择，7天和30天选择
	public RadioGroup dateGroup = null;
	public RadioButton sevendaysRB = null;
	public RadioButton thirtydaysRB = null;
	ProgressDialog waitingDialog = null;
	public ArrayList<CntvNewsEntryJson> cntvNewsEntryList = new ArrayList<CntvNewsEntryJson>();
	
	private ListView newsListView;
	
	/**
	 * Current rows, replaced on each parse; whenever the parse yields a list it is the same list
	 * the adapter holds.
	 */
	private List<ZuixinJson> zuixinList;
	
	public ImageButton infoButton, refreshButton;
	private TextView columnList_info_dateYear;
	private TextView columnList_info_dateMonth;
	private TextView columnList_info_dateDay;
	private LinearLayout columnList_info_timeLayout;
	private ImageButton columnList_info_searchBtn;
	private RelativeLayout columnList_info_timeRootLayout;
	
	/**
	 * Holds the serverTime of the latest parsed 7-day response; refresh copies its date into the
	 * date fields.
	 */
	private Calendar calendar;
	private DatePickerDialog datepickerDialog;
	private DatePickerDialog.OnDateSetListener listener;
	private DataAdapter dataAdapter;
	
	private App app;
	
	/**
	 * newListUrl fetches the 7-day list; listUrl gets a <TIME> placeholder appended, which
	 * requestData replaces with the padded date.
	 */
	private String newListUrl;
	private String listUrl;
	
	private TextView List_info_label;
	
	//加入boolean变量判断是获取七天数据还是三十天的数据
	//true:表示获取七天的数据
	//false:表示获取三十天的数据
	private boolean flag;

	/**
	 * Views are looked up first because the listeners and initializeData write to them;
	 * initializeData runs last, after every listener is attached.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_activity_news);

		// The App instance holds the shared main config and the HTTP client used for every request
		// here.
		app = (App)this.getApplicationContext();
		calendar = Calendar.getInstance();
		finalHttp = app.httpRequest();

		dateGroup = (RadioGroup) this.findViewById(R.id.dateDescription);
		sevendaysRB = (RadioButton) this.findViewById(R.id.sevendaysradio);
		thirtydaysRB = (RadioButton) this.findViewById(R.id.thirtydaysradio);
		
		newsListView = (ListView)this.findViewById(R.id.expandableListView);
		infoButton = (ImageButton)this.findViewById(R.id.infoButton);
		refreshButton = (ImageButton)this.findViewById(R.id.refreshButton);

		columnList_info_dateYear = (TextView)this.findViewById(R.id.columnList_info_dateYear);
		columnList_info_dateMonth = (TextView)this.findViewById(R.id.columnList_info_dateMonth);
		columnList_info_dateDay = (TextView)this.findViewById(R.id.columnList_info_dateDay);
		columnList_info_searchBtn = (ImageButton)this.findViewById(R.id.columnList_info_searchBtn);
		columnList_info_timeRootLayout = (RelativeLayout)this.findViewById(R.id.columnList_info_timeRootLayout);
		columnList_info_timeLayout = (LinearLayout)this.findViewById(R.id.columnList_info_timeLayout);
		
		//时间选择布局不可见
		columnList_info_timeRootLayout.setVisibility(View.GONE);
		
		//新闻列表标索
		List_info_label = (TextView)this.findViewById(R.id.List_info_label);
		
		//去掉listview点击时的背景图
		newsListView.setCacheColorHint(Color.TRANSPARENT);
		
		//加载数据时的对话框
		waitingDialog = new ProgressDialog(NewsActivity.this);

		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
				// The click position indexes zuixinList directly, relying on it being the
				// adapter's current data.
				startCNTVPlayer(zuixinList.get(position).getVideoTitle(), zuixinList.get(position).getVideoPlayID());
			}
		});
		infoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsTabActivityGroup.gotoTabByTag("MORE_ABOUT");
			}
		});

		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}

			// Resets the date fields to the last server date held in calendar, so a 30-day reload
			// after the config fetch uses that date, not one picked earlier.
			private void refresh() {
				columnList_info_dateYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
				// Calendar months are zero-based, so 1 is added for display: MONTH 0 shows as 1.
				columnList_info_dateMonth.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1));
				columnList_info_dateDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
				getMainData("http://app.example/special/2012/xml/news/config/index.json");
			}

			//获取配置文件
			private void getMainData(String url) {
				finalHttp.get(url, new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						
					};
					
					@Override
					public void onSuccess(String result) {
						try{
							JSONObject jsonbject = new JSONObject(result);
							
							 MainConfig mainConfig = ParseUtil.parseDataToEntity(jsonbject, "data",MainConfig.class);
							 app.setMainConfig(mainConfig);
							 // Both URLs are read again from the config just stored, so a changed
							 // config on the server reaches both list modes.
							 newListUrl = app.getMainConfig().getNewListUrl();
							 listUrl = app.getMainConfig().getListUrl();
							 System.out.println("newListUrl======================="+newListUrl+"=======listUrl======"+listUrl);
							 // listUrl is rebuilt from the config on every fetch before the
							 // placeholder is appended, so it never carries two placeholders.
							 listUrl = listUrl + "&time=<TIME>";
							 Constants.CCTV1_LIVE_JSON = app.getMainConfig().getCctv1();
							 Constants.CCTV4_LIVE_JSON = app.getMainConfig().getCctv4();
							 Constants.CCTV13_LIVEJSON = app.getMainConfig().getCctv13();
							 // flag true reloads the 7-day list. With flag false, the 30-day list is
							 // read for the date just shown.
							 if(flag){
								 initData(newListUrl);
								 showWaitingDialog();
							 }else{
					             requestData();
							 }
						}catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						Toast.makeText(NewsActivity.this, "网络异常，请检查网络连接状况", Toast.LENGTH_SHORT).show();
					}
				});
			}

		});
		columnList_info_searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				datepickerDialog.show();
			}
		});
		columnList_info_timeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				datepickerDialog.show();
			}
		});
		listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				columnList_info_dateYear.setText(String.valueOf(year));
				columnList_info_dateMonth.setText(String.valueOf(monthOfYear + 1));
				columnList_info_dateDay.setText(String.valueOf(dayOfMonth));
				// The picker writes the chosen date into the text fields and requestData reads it
				// back from them; the fields are the only carrier of the selected date.
				requestData();
			}
		};
		//选择7天数据和30天的选择查询条件添加响应事件
		dateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == sevendaysRB.getId()) {
					/* 7天数据 */
					//能走到这一步说明已经获取到newListUrl链接了
					initData(newListUrl);
					flag = true;
					//将时间选择布局隐藏
					columnList_info_timeRootLayout.setVisibility(View.GONE);
					
				} else if (checkedId == thirtydaysRB.getId()) {
					/* 三十天数据 */
					//时间选择对话框已经获取到时，直接显示即可
					if (null != datepickerDialog) {
						datepickerDialog.show();
						flag = false;
						//能走到这一步说明三十天的数据能够正确获取到，将时间选择布局可见
						columnList_info_timeRootLayout.setVisibility(View.VISIBLE);
					}else {
						Toast.makeText(NewsActivity.this, "网络异常，请检查网络连接状况!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		//初始化数据为7天的数据
		initializeData();
	}
	
	/**
	 * Runs once at creation. With no stored config it only shows a toast. With a config but no
	 * 7-day URL it loads nothing and leaves flag false.
	 */
	private void initializeData(){
		/*
		 * 如果app的MainConfig为null时，就不用获取到数据，直接toast提示即可
		 */
		if(app.getMainConfig() !=null){
			newListUrl = app.getMainConfig().getNewListUrl();
			listUrl = app.getMainConfig().getListUrl();
			System.out.println("newListUrl======================="+newListUrl+"=======listUrl======"+listUrl);
			listUrl = listUrl + "&time=<TIME>";
			/*
			 * 当newListUrl为null时(网络异常),获取不到数据，
			 * 此时不做任何操作
			 */
			if(newListUrl != null){
				flag = true;
				initData(newListUrl);
				showWaitingDialog();
				//初始七天数据，直接将时间选择布局隐藏
				columnList_info_timeRootLayout.setVisibility(View.GONE);
			}
			
		}else{
			Toast.makeText(this, "网络异常，请检查网络连接状况", Toast.LENGTH_SHORT).show();
			return;
		}
	};
	
	/**
	 * Fills the list from cacheResult and then shows the waiting dialog; initDataOnSucess fills it
	 * again from result.
	 */
	protected void initDataOnStart(String url, String cacheResult) {
		super.initDataOnStart(url, cacheResult);
		fillData(cacheResult);
		showWaitingDialog();
	}

	protected void initDataOnSucess(String result) {
		fillData(result);
	}
	
	/**
	 * Parses a 7-day body. A null videoList hides the list and shows a no-result label instead. In
	 * both cases serverTime then sets the calendar, the date fields and a new date picker. Any
	 * exception, such as a missing serverTime, only dismisses the dialog, and datepickerDialog
	 * keeps its earlier value.
	 */
	private void fillData(String result){
		try{
			JSONObject jsonbject = new JSONObject(result);
			
			zuixinList =  ParseUtil.parseDataToCollection(jsonbject, "videoList",ZuixinJson.class);
			
			if(zuixinList != null) {
				cancelWaitingDialog();
				// The adapter is created once and afterwards only given new data, so the ListView
				// keeps one adapter for its whole life.
				if(dataAdapter == null){
					dataAdapter = new DataAdapter(zuixinList);
					newsListView.setAdapter(dataAdapter);
				}else{
					dataAdapter.setData(zuixinList);
					dataAdapter.notifyDataSetChanged();
				}
				newsListView.setVisibility(View.VISIBLE);
				List_info_label.setVisibility(View.GONE);
			}else{
				cancelWaitingDialog();
				newsListView.setVisibility(View.GONE);
				List_info_label.setText("未找到符合该条件的结果");
				List_info_label.setVisibility(View.VISIBLE);
			}
			
			// serverTime is taken as milliseconds since the epoch, the unit setTimeInMillis
			// expects.
			calendar.setTimeInMillis(jsonbject.getLong("serverTime"));
			System.out.println("servertime==============="+jsonbject.getLong("serverTime"));
			columnList_info_dateYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
			columnList_info_dateMonth.setText(String.valueOf(calendar.get(Calendar.MONTH)+1));
			columnList_info_dateDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
			// DatePickerDialog takes a zero-based month, so calendar.get(Calendar.MONTH) is passed
			// unchanged, unlike the +1 shown in the text fields.
			datepickerDialog = new DatePickerDialog(NewsActivity.this,
					listener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		}catch (Exception e) {
			e.printStackTrace();
			cancelWaitingDialog();
		}
	}
	
	protected void initDataOnFailure() {
		Toast.makeText(NewsActivity.this, "网络异常，请检查网络连接状况", Toast.LENGTH_SHORT).show();
		cancelWaitingDialog();
	}
	
	/**
	 * Builds the 30-day URL from the three date text fields and loads it, handling the response
	 * much as fillData does but with a different no-result text and no server-time update.
	 */
	private void requestData(){
		showWaitingDialog();
		if(listUrl != null){
			String year = columnList_info_dateYear.getText().toString();
			String month = columnList_info_dateMonth.getText().toString();
			String day = columnList_info_dateDay.getText().toString();
			
			// Month and day are padded to two digits: field values 5 and 9 become 05 and 09, so
			// time is the year followed by 0509.
			if(Integer.parseInt(month)<10) month = "0" + month;
			if(Integer.parseInt(day)<10) day = "0" + day;
			
			String time = year + month + day;
			// replaceAll treats <TIME> as a regular expression, but it holds no special
			// characters, so it matches the literal placeholder.
			String url = listUrl.replaceAll("<TIME>", time);
			
			System.out.println("url=============================="+url);
			app.httpRequest().get(url, new AjaxCallBack<String>() {
				
				@Override
				public void onStart() {
					
				};
				
				@Override
				public void onSuccess(String result) {
					try{
						JSONObject jsonbject = new JSONObject(result);
						
						zuixinList =  ParseUtil.parseDataToCollection(jsonbject, "videoList",ZuixinJson.class);
						if(zuixinList != null) {
							cancelWaitingDialog();
							if(dataAdapter == null){
								dataAdapter = new DataAdapter(zuixinList);
								newsListView.setAdapter(dataAdapter);
							}else{
								dataAdapter.setData(zuixinList);
								dataAdapter.notifyDataSetChanged();
							}
							newsListView.setVisibility(View.VISIBLE);
							List_info_label.setVisibility(View.GONE);
						}else{
							cancelWaitingDialog();
							newsListView.setVisibility(View.GONE);
							List_info_label.setText(R.string.sousuo_result);
							List_info_label.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(NewsActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
						cancelWaitingDialog();
					}
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg) {
					Toast.makeText(NewsActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
					cancelWaitingDialog();
				}
			});
		}
	}
	
	/**
	 * Sends only the title and pid, inside a serializable VideoInfo under the key VideoInfo, with
	 * url left null.
	 */
	public void startCNTVPlayer(String title, String pid) {
		Intent intent = new Intent();
		intent.setClass(this, CntvPlayer.class);
		Bundle bundle = new Bundle();
		VideoInfo vv = new VideoInfo();

		vv.setTitle(title);
		// 播放器根据pid获取播放地址
		vv.setPid(pid);
		vv.setUrl(null);
		
		bundle.putSerializable("VideoInfo", vv);
		intent.putExtras(bundle);
		startActivity(intent);
		// Called right after startActivity, so the fade and hold animations apply to this
		// transition.
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}
	/**
	 * One Runnable reused by cancelWaitingDialog, which wraps it in a new Thread on each call
	 * because a Thread object can be started only once; it sleeps two seconds, then dismisses the
	 * dialog.
	 */
	Thread t=new Thread(new Runnable()
	{
		public void run()
		{
			try
			{
				Thread.sleep(2000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// 关闭对话框
			waitingDialog.dismiss();
		}
	});
	/**
	 * An empty handler; the button still closes the dialog, as AlertDialog buttons do by default.
	 */
	DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			// 用户单击“取消”按钮
		}
	};

	/**
	 * cancel the waiting dialog.
	 * 
	 */
	public void cancelWaitingDialog()
	{
		// The 2-second sleep runs on a thread of its own, so the caller is not held up; the dialog
		// is dismissed when it ends.
		new Thread(t).start();
	}

	/**
	 * show the waiting dialog
	 */
	public void showWaitingDialog()
	{
		// The same dialog object is configured again on every call; setCancelable(true) lets the
		// back key close it as well.
		waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		waitingDialog.setTitle(R.string.app_name);

		waitingDialog.setMessage("正在下载新闻内容 ... ");

		waitingDialog.setIcon(R.drawable.ic_launcher);

		waitingDialog.setButton("取消", dialogListener);

		waitingDialog.setIndeterminate(false);

		waitingDialog.setCancelable(true);

		waitingDialog.show();
	}

	/**
	 * Back returns whatever the tab group reports; other keys return false without calling super,
	 * unlike NewsAboutActivity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return NewsTabActivityGroup.backtoPreviousTab();
		}
		return false;
	}
	
	/**
	 * Rows come from the list given to the constructor or to setData; callers follow setData with
	 * notifyDataSetChanged so the ListView redraws.
	 */
	private class DataAdapter extends BaseAdapter{

		private List<ZuixinJson> data;
		/**
		 * A single holder reference, reassigned on every getView call to the holder of the row
		 * being bound.
		 */
		private ViewHolder viewHolder;
		
		public DataAdapter(List<ZuixinJson> data){
			this.data = data;
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int index) {
			return data.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled row already carries its ViewHolder as its tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView == null){
				convertView = LayoutInflater.from(NewsActivity.this).inflate(R.layout.news_listview, null);
				viewHolder = new ViewHolder();
				viewHolder.row_img = (ImageView)convertView.findViewById(R.id.imageView1);
				viewHolder.row_title = (TextView)convertView.findViewById(R.id.nameText);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// Image and title are bound again on every call, recycled row or not, so a reused row
			// never keeps an earlier item's content.
			imageLoader.display(viewHolder.row_img, data.get(position).getVideoImage());
			
			viewHolder.row_title.setText(data.get(position).getVideoTitle());
			
			return convertView;
		}

		public void setData(List<ZuixinJson> data) {
			this.data = data;
		}

		class ViewHolder{
			ImageView row_img;
			TextView  row_title;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// MobclickAgent pause and resume calls are paired across onPause and onResume to bracket
		// the time this screen is visible.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
