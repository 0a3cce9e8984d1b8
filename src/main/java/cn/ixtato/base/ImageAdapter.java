/*
 * Shows one image per item of a JSON array, reading the image URL stored under jsonkey in each
 * item. The URL's MD5 hash names a cache file that FileUtils.loadCacheBitMap reads. On a hit the
 * bitmap is shown at once. On a miss a placeholder is shown and a RequestData carrying the URL,
 * imgid and the ImageView goes to BaseActivity.m_service, with the given DownloaderDelegate as the
 * callback. getView wraps positions into the array, so the item sequence repeats while scrolling.
 */
package cn.ixtato.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ixtato.R;
import cn.ixtato.util.MD5;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.download.inter.DownloaderDelegate;
import cn.ixtato.util.file.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageAdapter extends BaseAdapter {
	private Context context;
	private int layout;
	private JSONArray datas = new JSONArray();
	private static final String TAG = "ImageAdapter";
	private DownloaderDelegate downloaderDelegate;
	private String jsonkey;
	private int imgid;

	public ImageAdapter(JSONArray objects, int layoutid, Context context, DownloaderDelegate downloaderDelegate,String jsonkey,int imgid) {
		this.downloaderDelegate = downloaderDelegate;
		this.layout = layoutid;
		this.datas = objects;
		this.context = context;
		this.jsonkey=jsonkey;
		this.imgid=imgid;
	}

	public int getCount() {

		// An effectively endless count; getView wraps positions back into the array. An empty array
		// gives no items.
		return datas.length() == 0 ? 0 : Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		Object o = null;
		try {
			// This is not wrapped like getView: any position at or past datas.length() makes get
			// throw, which is caught and printed, so null is returned.
			o = datas.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Wraps the position: position 7 over 5 items shows item 2.
		JSONObject curitem = this.datas.optJSONObject(position % datas.length());
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(this.layout, null);
			ImageView imageView = (ImageView) convertView.findViewById(imgid);
			holder = new ViewHolder();
			holder.pic = imageView;
			// The holder is kept as the row's tag so recycled rows reuse the ImageView without
			// calling findViewById again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String picurl = curitem.optString(jsonkey);
		// optString gives an empty string when the key is absent, so such items start no load and
		// set no image.
		if (picurl.length() > 0 ) {
			// The hashed URL is the cache key, so the same URL always maps to the same cache file.
			String fileName=MD5.md5(picurl);
			Bitmap bitmap=FileUtils.loadCacheBitMap(fileName);
			if (bitmap != null) {
				holder.pic.setImageBitmap(bitmap);
			}else{
				// The placeholder covers the row until the delegate receives the download; the
				// request carries holder.pic so the result can be bound to this view.
				holder.pic.setImageResource(R.drawable.default_img2);
				RequestData qData=new RequestData();
				qData.setImgId(imgid);
				qData.setDataType(Const.G_IMAGE_TYPE);
				qData.setDataURL(picurl);
				qData.setView(holder.pic);
				BaseActivity.m_service.doWork(qData, downloaderDelegate);
			}
		}
		return convertView;
	}

	/**
	 * Per-row cache of the image view found by imgid.
	 */
	class ViewHolder {
		private ImageView pic;
	}
	
}
