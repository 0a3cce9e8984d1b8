/*
 * Lists two sharing accounts and lets the user drop the saved binding of either one. findViews
 * finds the list and calls initializeAdapter, which builds the rows as JSON objects and hands them
 * to a DataAdapter along with a callback that wires each row's button. That button clears the
 * preference file picked by the row's title, hides itself and shows a short notice. onResume reads
 * the item stored under this class in Const.G_Bundle and redraws the list, so the adapter must
 * already exist from findViews by then.
 */
package cn.ixtato.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.ixtato.R;
import cn.ixtato.base.AdapterDictionary;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.base.DataAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity
{
	/**
	 * Written in onResume; the button handler declares a local of the same name, so clicks never
	 * change this field.
	 */
	private JSONObject currItem = null;

	private BaseAdapter baseAdapter = null;

	private JSONArray m_data = null;

	private ListView m_listView = null;
	private View.OnClickListener m_onClicklistener = null;

	/**
	 * Created in initializeAdapter and null until findViews has run.
	 */
	private DataAdapter adapter = null;

	AdapterDictionary.ShareDic shareDic = new AdapterDictionary.ShareDic();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentTitle(R.string.share);
		setNavBackButton(true);
	}

	@Override
	protected void onDestroy()
	{

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

	}

	@Override
	protected void onResume()
	{
		super.onResume();

		currItem = (JSONObject) Const.G_Bundle.getAttribute(ShareActivity.class, "item");
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onStart()
	{
		super.onStart();

	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onserviceBinded()
	{
	}

	@Override
	protected void initializeAdapter()
	{
		// Rows are rebuilt from scratch on each call; the image keys hold drawable resource ids,
		// and the title is what later selects the preference file to clear.
		m_data = new JSONArray();
		JSONObject item1 = new JSONObject();
		JSONObject item2 = new JSONObject();
		try
		{
			item1.put("title", "新浪微博");
			item1.put("image_url", R.drawable.sina);
			item1.put("image_url_unbind", R.drawable.unbind);
			item2.put("title", "腾讯微博");
			item2.put("image_url", R.drawable.tencent);
			item2.put("image_url_unbind", R.drawable.unbind);

			m_data.put(item1);
			m_data.put(item2);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		adapter = new DataAdapter(this, shareDic, R.layout.activity_sharelist, m_data, this, m_listView);
		adapter.setListener(new DataAdapter.IsetListener()
		{

			@Override
			public void bindListener(View view)
			{

				// The button is looked up inside the view given to bindListener, and the handler
				// passes that same view to getJSONData, so each button acts on its own row's item.
				View vv = view.findViewById(R.id.mian_list_button);
				vv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						JSONObject currItem = getJSONData(view);
						if (currItem.optString("title").equals("新浪微博"))
						{
							SharedPreferences preferences = getSharedPreferences("SinaAuth", Context.MODE_PRIVATE);
							// commit writes the emptied file synchronously, so the binding is gone
							// before the button is hidden; a title matching neither branch changes
							// nothing.
							preferences.edit().clear().commit();
							v.setVisibility(View.GONE);
							Toast.makeText(ShareActivity.this, "已解除绑定", Toast.LENGTH_SHORT).show();
						}
						else if (currItem.optString("title").equals("腾讯微博"))
						{
							SharedPreferences preferences = getSharedPreferences("TencentAuth", Context.MODE_PRIVATE);
							preferences.edit().clear().commit();
							v.setVisibility(View.GONE);
							Toast.makeText(ShareActivity.this, "已解除绑定", Toast.LENGTH_SHORT).show();
						}
					}
				});

			}
		});

		m_listView.setAdapter(adapter);

	}

	@Override
	protected void findViews()
	{
		super.findViews();
		m_listView = (ListView) findViewById(R.id.share_list);
		// Called here, right after the list is found, because the adapter needs m_listView and
		// onResume needs the adapter.
		initializeAdapter();
	}

	@Override
	protected void setListensers()
	{
		super.setListensers();
		m_onClicklistener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startDownLoadTask();
			}
		};
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				switch (position)
				{
					default:
						break;
				}
			}
		});

	}

	@Override
	protected View setContentView()
	{
		View view = inflater.inflate(R.layout.activity_share, null);
		return view;
	}

}
