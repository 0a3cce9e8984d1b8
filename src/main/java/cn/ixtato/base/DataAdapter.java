/*
 * Binds a JSONArray of item objects to a list or grid view. getView inflates the given layout only
 * when no recycled row is passed in, keeps a ViewHolder as the row's tag, and has each Field of
 * the AdapterDictionary fill the row from the current JSON item. The holder carries the item and
 * its position, which BaseActivity.getJSONData and getPos read back from a clicked view. An
 * optional IsetListener is called on every bound row to attach handlers.
 */
package cn.ixtato.base;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixtato.custom.CustomImgLoadListener;
import cn.ixtato.custom.Field;
import cn.ixtato.util.download.inter.DownloaderDelegate;
import cn.ixtato.util.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataAdapter extends BaseAdapter {

	private static final String TAG = "DataAdapter";

	/**
	 * The constructor replaces this with the caller's array, so both share it and addNewsItem
	 * appends to it in place.
	 */
	private JSONArray datas = new JSONArray();

	private int layout;

	private AdapterDictionary dic;
	
	private BaseActivity activity;
	
	private DownloaderDelegate downloaderDelegate;

	private IsetListener listener;
	
	private CustomImgLoadListener customImgLoadListener;
		
	private View m_view;
	public void setCustomImgLoadListener(
			CustomImgLoadListener customImgLoadListener) {
		this.customImgLoadListener = customImgLoadListener;
	}

	/**
	 * data must not be null, since getCount and getView use it directly.
	 */
	public DataAdapter(BaseActivity activity, AdapterDictionary dic,
			int layout, JSONArray data, DownloaderDelegate downloaderDelegate) {

		this.activity = activity;
		
		this.dic = dic;
		
		this.layout = layout;
		
		this.datas = data;
		
		this.downloaderDelegate = downloaderDelegate;
		
	}
	
	/**
	 * Same as the five-argument constructor, plus a stored view.
	 */
	public DataAdapter(BaseActivity activity, AdapterDictionary dic,
			int layout, JSONArray data, DownloaderDelegate downloaderDelegate, View view) {
		this(activity, dic, layout, data, downloaderDelegate);

		this.downloaderDelegate = downloaderDelegate;
		
		this.m_view = view;

	}
	
	/**
	 * Appends elements in order and skips any that fail to read. The list shows new rows only
	 * after notifyDataSetChanged, which this method does not call.
	 */
	public void addNewsItem(JSONArray tempNewJsonArray) {
		for (int i = 0; i < tempNewJsonArray.length(); i++) 
			try {
				datas.put(tempNewJsonArray.get(i));
			} catch (JSONException e) {
		}
	}
	
	public int getCount() {
		return datas.length();
	}

	/**
	 * Returns null when position is out of range, because JSONArray.get throws JSONException
	 * there.
	 */
	public Object getItem(int position) {
		try {
			return datas.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Ids are plain positions, so they change whenever rows shift.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LogUtil.i(TAG , "getView () position=" + position);
		LogUtil.i(TAG , "ViewGroup parent =" + parent.getClass().getName());

		// optJSONObject gives null for a non-object element, and that null item is still passed to
		// every Field.
		JSONObject curritem = datas.optJSONObject(position);

		ViewHolder holder;
		
		View v = convertView;
		// A new row gets a holder with the current image listener; a recycled row keeps its old
		// holder, so a later setCustomImgLoadListener reaches only newly inflated rows.
		if (v == null) {
			v = activity.getLayoutInflater().inflate(layout, null);
			holder = new ViewHolder();
			holder.customImgLoadListener = customImgLoadListener;
			v.setTag(holder);
		}
		holder = (ViewHolder) v.getTag();
		// Item and position are set on every bind, recycled or not, so getJSONData and getPos see
		// the row's current data.
		holder.curritem = curritem;
		holder.pos = position;

		int size = dic.ids.size();
		Log.d("==size", size+ "");
		// Fields run in list order, each given the row, parent, item and activity.
		for (int i = 0, len = dic.fields.size(); i < len; i++) {
			Field field = dic.fields.get(i);
			field.setViewContent(v, parent, curritem, activity);
		}
		addListener(v);
		return v;
	}

	public void setListener(IsetListener listener) {
		this.listener = listener;

	}

	public interface IsetListener {
		public void bindListener(View v);
	}

	public class ViewHolder {
		public ImageView pic;
		public ImageView favopic;
		public TextView text;
		public JSONObject curritem;
		public CustomImgLoadListener customImgLoadListener;
		public int pos;
	}

	/**
	 * Runs on every bind, so a recycled row gets its handlers attached again.
	 */
	private void addListener(View v) {
		if (listener != null)
			listener.bindListener(v);
	}

	public int getLayout() {
		return layout;
	}

	public void setLayout(int layout) {
		this.layout = layout;
	}

	public BaseActivity getActivity() {
		return activity;
	}

	public void setActivity(BaseActivity activity) {
		this.activity = activity;
	}

	public JSONArray getDatas() {
		return datas;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	public AdapterDictionary getDic() {
		return dic;
	}

	public void setDic(AdapterDictionary dic) {
		this.dic = dic;
	}

	public DownloaderDelegate getDownloaderDelegate() {
		return downloaderDelegate;
	}

	public void setDownloaderDelegate(DownloaderDelegate downloaderDelegate) {
		this.downloaderDelegate = downloaderDelegate;
	}

}
