/*
 * Builds one ImageView page per item of a JSON array, taking the image URL from the key jsonkey. A
 * bitmap already cached under the URL's MD5 name is shown directly. Otherwise the default drawable
 * stays and a download request for the view goes to BaseActivity.m_service with the given
 * DownloaderDelegate. Each page is tagged with its JSON item and given its index as id. An
 * optional IsetListener, set before pages are created, receives each page to attach handlers.
 */
package cn.ixtato.base;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ixtato.R;
import cn.ixtato.util.MD5;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.download.inter.DownloaderDelegate;
import cn.ixtato.util.file.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImagePagerAdapter extends PagerAdapter {
	private BaseActivity activity;
	private JSONArray datas = new JSONArray();
	private String jsonkey;
	private int imgid;
	private int layout;
	private static final String TAG = "PagerAdapter";
	private DownloaderDelegate downloaderDelegate;
	private IsetListener listener;

	public ImagePagerAdapter(DownloaderDelegate downloaderDelegate, BaseActivity a, int layout, JSONArray objects,String jsonkey,int imgid) {
		this.downloaderDelegate = downloaderDelegate;
		this.activity = a;
		this.layout = layout;
		this.datas = objects;
		this.jsonkey=jsonkey;
		this.imgid=imgid;
	}

	public int getCount() {
		return this.datas.length();
	}

	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}

	public void destroyItem(ViewGroup viewgroup, int i, Object obj) {
		View view = (View) obj;
		viewgroup.removeView(view);
	}

	public Object instantiateItem(View viewgroup, int i) {
		JSONObject curitem = this.datas.optJSONObject(i);
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The placeholder is set first so it stays visible on a cache miss or a failed decode.
		imageView.setImageResource(R.drawable.default_img2);
		String picurl = curitem.optString(jsonkey);
		
		if (picurl.length() > 0) {
			// An OutOfMemoryError while loading or requesting the image is swallowed, leaving the
			// placeholder.
			try{
				String fileName=MD5.md5(picurl);
				Bitmap bitmap=FileUtils.loadCacheBitMap(fileName);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}else{
					RequestData qData=new RequestData();
					qData.setImgId(imgid);
					qData.setDataType(Const.G_IMAGE_TYPE);
					qData.setDataURL(picurl);
					qData.setView(imageView);
					BaseActivity.m_service.doWork(qData, downloaderDelegate);
				}
			}catch(OutOfMemoryError er){
				
			}
		}
		// The tag holds the JSON item and the id holds the page index, so a bound listener can
		// tell which item was touched.
		imageView.setTag(curitem);
		imageView.setId(i);
		((ViewPager) viewgroup).addView(imageView);
		addListener(imageView);
		return imageView;
	}

	public void setListener(IsetListener listener) {
		this.listener = listener;
	}

	/**
	 * Pages built before setListener is called get no listener.
	 */
	private void addListener(View imageView) {
		if (this.listener != null) {
			listener.bindListener(imageView);
		}
	}

	public interface IsetListener {
		public void bindListener(View view);
	}
}
