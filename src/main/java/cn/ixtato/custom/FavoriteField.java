/*
 * Chooses the favorite button icon each time a row is bound. It only reads the shared
 * Const.G_FavoriteIds map, so after a favorite is added or removed the icon changes only when the
 * row is bound again.
 */
package cn.ixtato.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ixtato.R;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;

import org.json.JSONObject;

/**
 * 功能说明--收藏按钮：条目已收藏（jsonkey的值在Const.G_FavoriteIds中）时显示已收藏图标
 */
public class FavoriteField implements Field {
	private int id;
	private String jsonkey;

	/**
	 * @param id 收藏按钮的ImageView控件id
	 * @param jsonkey 条目id的属性key
	 */
	public FavoriteField(int id, String jsonkey) {
		this.id = id;
		this.jsonkey = jsonkey;
	}

	public void setViewContent(View view, ViewGroup parent, JSONObject curitem,
			BaseActivity context) {
		ImageView tempView = (ImageView) view.findViewById(this.id);
		// Rows without this button are skipped, so one dictionary can serve layouts that lack it.
		if (tempView != null) {
			String pid = curitem == null ? "" : curitem.optString(jsonkey);
			if (Const.G_FavoriteIds.containsKey(pid)) {
				tempView.setImageResource(R.drawable.collection_check);
			} else {
				tempView.setImageResource(R.drawable.collection);
			}
		}
	}

}
