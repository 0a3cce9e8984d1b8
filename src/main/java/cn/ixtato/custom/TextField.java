/*
 * Fills one TextView of a row each time the row is bound, skipping rows that lack that view.
 */
package cn.ixtato.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixtato.base.BaseActivity;

import org.json.JSONObject;

/**
 * 功能说明--把条目中jsonkey的值显示到TextView
 */
public class TextField implements Field {
	private int id;
	private String jsonkey;

	/**
	 * @param id 显示文字的控件id
	 * @param jsonkey 文字的属性key
	 */
	public TextField(int id, String jsonkey) {
		this.id = id;
		this.jsonkey = jsonkey;
	}

	public void setViewContent(View view, ViewGroup parent, JSONObject curitem,
			BaseActivity context) {
		TextView tempView = (TextView) view.findViewById(this.id);
		if (tempView != null) {
			// A null item or a missing key gives empty text, which clears whatever a reused row
			// showed before.
			tempView.setText(curitem == null ? "" : curitem.optString(jsonkey));
		}
	}

}
