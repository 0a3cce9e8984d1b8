/*
 * Runs on every bind of a row. It shows a cached bitmap at once; otherwise it resets the view and
 * asks the row's scroll listener to load the picture, so the images on the first screen appear
 * without any scrolling.
 */
package cn.ixtato.custom;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ixtato.R;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.DataAdapter;
import cn.ixtato.util.MD5;
import cn.ixtato.util.file.FileUtils;

import org.json.JSONObject;

/**
 * 功能说明--列表项图片：ImageView的tag为图片地址的MD5，下载完成后按tag找到控件。
 * 一级缓存中有图片时直接显示，否则显示默认图片并由列表的CustomImgLoadListener加载
 */
public class ImageField implements Field {
	private int id;
	private String jsonkey;

	/**
	 * @param id 显示图片的ImageView控件id
	 * @param jsonkey 图片地址的属性key
	 */
	public ImageField(int id, String jsonkey) {
		this.id = id;
		this.jsonkey = jsonkey;
	}

	public void setViewContent(View view, ViewGroup parent, JSONObject curitem,
			BaseActivity context) {
		ImageView tempView = (ImageView) view.findViewById(this.id);
		if (tempView == null) {
			return;
		}
		String picurl = curitem == null ? "" : curitem.optString(jsonkey);
		String fileName = MD5.md5(picurl);
		// The tag is set before any early return, so even a row served from the cache replaces the
		// tag left by the item this reused view showed before; this keeps a late download from
		// landing on the wrong row.
		tempView.setTag(fileName);
		Bitmap bitmap = FileUtils.loadCacheBitMap(fileName);
		if (bitmap != null) {
			tempView.setImageBitmap(bitmap);
			return;
		}
		// 复用的列表项可能还显示着别的图片，先放默认图片
		tempView.setImageResource(R.drawable.default_img2);
		// 监听器只在滚动停止时加载，首屏的图片在这里加载（先读SD卡，没有再下载）
		if (picurl.length() > 0 && view.getTag() instanceof DataAdapter.ViewHolder) {
			CustomImgLoadListener listener = ((DataAdapter.ViewHolder) view.getTag()).customImgLoadListener;
			if (listener != null) {
				listener.refershItemImage(view, picurl);
			}
		}
	}

}
