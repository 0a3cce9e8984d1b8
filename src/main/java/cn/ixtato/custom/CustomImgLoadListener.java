/*
 * Defers list image loading until scrolling stops. onScroll keeps the last visible index range,
 * and the idle state of onScrollStateChanged walks that range through the adapter. For each row
 * item it reads the URL under imgJsonKey and hashes it with MD5. On a cache miss it tries the SD
 * card copy and binds it to the view tagged with that hash. If the view exists but no SD copy
 * does, it sends a download request with the activity as the delegate. The firstPageImgLoad
 * variants load the first rows before any scroll happens. An adapter is required first, because
 * the first constructor leaves it null.
 */
package cn.ixtato.custom;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.util.MD5;
import cn.ixtato.util.download.entity.RequestData;
import cn.ixtato.util.file.FileUtils;
import cn.ixtato.util.log.LogUtil;

import org.json.JSONObject;

public class CustomImgLoadListener implements AbsListView.OnScrollListener {
	private static final String TAG = "CustomImgLoadListener";
	/**
	 * Inclusive row range from the latest onScroll call, consumed when scrolling goes idle.
	 */
	private int start_index = 0, end_index = 0;
	/**
	 * Last row index to load on first display.
	 */
	private int first_end_index = 0;
	/**
	 * Last row index loaded on first display when the constructor is given none.
	 */
	private int default_first_end_index = 6;
	private View m_view;
	private String imgJsonKey;
	private int imgId;
	private BaseActivity activity;
	/**
	 * Cleared to false once the user touches or flings the list.
	 */
	private boolean firstLoad = true;
	private BaseAdapter adapter;

	/**
	 * Leaves adapter null; setAdapter or a firstPageImgLoad overload taking an adapter must run
	 * before idle scrolling or the first load.
	 */
	public CustomImgLoadListener(int first_end_index, View m_view, int imgId,
			String imgJsonKey, BaseActivity activity) {
		this.first_end_index = first_end_index;
		this.m_view = m_view;
		this.imgId = imgId;
		this.imgJsonKey = imgJsonKey;
		this.activity = activity;
	}

	public CustomImgLoadListener(int first_end_index, View m_view, int imgId,
			String imgJsonKey, BaseActivity activity, BaseAdapter adapter) {
		this.first_end_index = first_end_index;
		this.m_view = m_view;
		this.imgId = imgId;
		this.imgJsonKey = imgJsonKey;
		this.activity = activity;
		this.adapter = adapter;
	}

	public CustomImgLoadListener(View m_view, int imgId, String imgJsonKey,
			BaseActivity activity, BaseAdapter adapter) {
		this.first_end_index = default_first_end_index;
		this.m_view = m_view;
		this.imgId = imgId;
		this.imgJsonKey = imgJsonKey;
		this.activity = activity;
		this.adapter = adapter;
	}

	public boolean isFirstLoad() {
		return firstLoad;
	}

	public void setFirstLoad(boolean firstLoad) {
		this.firstLoad = firstLoad;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 停止滚动时，加载图片，并绑定图片
			// Rows loaded during a touch scroll or fling are only reached here, once the list
			// settles.
			pageImgLoad(start_index, end_index);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 惯性滚动
			firstLoad = false;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 触摸滚动
			firstLoad = false;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		start_index = firstVisibleItem;
		// Example: first 10, visible 5, total 20 gives end 15, so rows 10 to 15 load; with total
		// 15 end is clamped to 14.
		end_index = firstVisibleItem + visibleItemCount;
		if (end_index >= totalItemCount) {
			end_index = totalItemCount - 1;
		}
	}

	private void pageImgLoad(int start_index, int end_index) {
		// Bounds are inclusive, and an empty adapter loads nothing.
		while (start_index <= end_index && adapter.getCount() > 0) {
			// Adapter items must be JSONObjects; null items and items without the key are skipped.
			JSONObject jsonObject = (JSONObject) adapter.getItem(start_index);
			if (jsonObject != null) {
				if (jsonObject.has(imgJsonKey)) {
					String picurl = jsonObject.optString(imgJsonKey);
					if (picurl != null && picurl.length() > 0) {
						refershItemImage(m_view, picurl);
					}
				}
			}
			start_index++;
		}
	}

	/**
	 * 绑定图片
	 * @param views
	 *            当前listview的view
	 * @param picurl
	 *            当前图片地址
	 */
	public void refershItemImage(View views, String picurl) {
		// The MD5 name serves both as the cache file name and as the tag that rows set on their
		// ImageView.
		String fileName = MD5.md5(picurl);
		Bitmap bitmap = FileUtils.loadCacheBitMap(fileName);
		// A cache hit does nothing further here; only a miss reaches the SD card and view lookup.
		if (bitmap == null) {
			bitmap = FileUtils.loadSDCardBitMap(fileName,false);
			// Searches the whole list view for a view tagged with the hash, so only rows currently
			// on screen are found.
			ImageView imageView = (ImageView) views.findViewWithTag(fileName);
			// With no tagged view, only a log line is written and no download starts.
			if (imageView == null) {
				LogUtil.e( "imageView == null");
			} else if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
				Log.v("IMG", "滚动停止SD卡加载图片" + fileName);
				LogUtil.i( "图片id：" + fileName);
			} else {
				// The row's view exists but no SD copy does, so a download is queued for the list
				// view with the activity as delegate.
				RequestData qData = new RequestData();
				qData.setImgId(imgId);
				qData.setDataType(Const.G_IMAGE_TYPE);
				qData.setDataURL(picurl);
				qData.setView(m_view);
				LogUtil.i("CustomImgLoadListener", picurl+ "滚动停止下载图片---------------picurl");
				BaseActivity.m_service.doWork(qData, activity);
			}
		}
	}

	/**
	 * 首页第一次加载图片（初始的地方对图片的一个初始化）
	 */
	public void firstPageImgLoad() {
		// A local copy of the constructor's index, shrunk to fit shorter lists for this call only.
		int default_first_end_index = first_end_index;
		// A value of 6 loads up to seven rows, 0 to 6, when start_index is 0.
		if ((adapter.getCount() - 1) < default_first_end_index) {
			default_first_end_index = adapter.getCount() - 1;
		}
		pageImgLoad(start_index, default_first_end_index);
	}

	/**
	 * 首页第一次加载图片
	 * 
	 * @param adapter
	 *            设置好数据源的适配器
	 */
	public void firstPageImgLoad(BaseAdapter adapter) {
		// Replaces the stored adapter, so later idle-scroll loads also use this one.
		this.adapter = adapter;
		int default_first_end_index = first_end_index;
		if ((adapter.getCount() - 1) < default_first_end_index) {
			default_first_end_index = adapter.getCount() - 1;
		}
		pageImgLoad(start_index, default_first_end_index);
	}

	/**
	 * 首页第一次加载图片
	 * 
	 * @param adapter
	 *            设置好数据源的适配器
	 * @param size
	 *            需要加载图片的条数
	 */
	public void firstPageImgLoad(BaseAdapter adapter, int size) {
		this.adapter = adapter;
		// size is used as an inclusive last index: size 3 with start_index 0 loads rows 0 to 3.
		int default_first_end_index = size;
		if ((adapter.getCount() - 1) < default_first_end_index) {
			default_first_end_index = adapter.getCount() - 1;
		}
		pageImgLoad(start_index, default_first_end_index);
	}

	public int getStart_index() {
		return start_index;
	}

	public void setStart_index(int start_index) {
		this.start_index = start_index;
	}

	public int getEnd_index() {
		return end_index;
	}

	public void setEnd_index(int end_index) {
		this.end_index = end_index;
	}

	public int getFirst_end_index() {
		return first_end_index;
	}

	public void setFirst_end_index(int first_end_index) {
		this.first_end_index = first_end_index;
	}

	public View getM_view() {
		return m_view;
	}

	public void setM_view(View m_view) {
		this.m_view = m_view;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public String getImgJsonKey() {
		return imgJsonKey;
	}

	public void setImgJsonKey(String imgJsonKey) {
		this.imgJsonKey = imgJsonKey;
	}

	public BaseActivity getActivity() {
		return activity;
	}

	public void setActivity(BaseActivity activity) {
		this.activity = activity;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
}
