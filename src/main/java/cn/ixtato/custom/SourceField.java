/*
 * Fills an ImageView with a drawable resource id stored in the item under jsonkey. When jsonkey is
 * "image_url_unbind", it also checks saved login data for two titled items. The first reads the
 * SinaAuth preferences and shows the view while its token is unexpired. The second reads the
 * TencentAuth preferences and shows the view when both secrets are stored. The view is only ever
 * made visible here, never hidden.
 */
package cn.ixtato.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ixtato.base.BaseActivity;

import java.util.Date;

import org.json.JSONObject;

/**
 * 功能说明--用于绑定微博来源判断新浪微博和腾讯微博是否认证 显示微博来源图标
 */
public class SourceField implements Field {
	private int id;
	private String jsonkey;

	/**
	 * 构造函数
	 * @param id 要显示来源的imageview 控件id
	 * @param jsonkey 要判断的属性key
	 */
	public SourceField(int id,String jsonkey) {
		this.id = id;
		this.jsonkey=jsonkey;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getJsonkey() {
		return jsonkey;
	}

	public void setJsonkey(String jsonkey) {
		this.jsonkey = jsonkey;
	}

	public void setViewContent(View view, ViewGroup parent, JSONObject jsonObj,
			BaseActivity context) {
		ImageView tempView = (ImageView) view.findViewById(this.id);
		if (tempView != null) {
			// optInt yields 0 for a missing or non-numeric value, which leaves the current image
			// in place.
			int resid = jsonObj.optInt(jsonkey);
			if (resid != 0) {
				tempView.setImageResource(resid);
			}
			if (jsonkey.equals("image_url_unbind")
					&& jsonObj.optString("title").equals(
							"新浪微博")) {
				SharedPreferences preferences = context
						.getSharedPreferences("SinaAuth", Context.MODE_PRIVATE);
				String token = preferences.getString("access_token", "");
				String expires_in = preferences.getString("expires_in", "");
				long nowtime = new Date().getTime();
				long frist_time = preferences.getLong("first_time", 0);
				long expirestime = preferences.getLong("expires_time", 0);
				// Elapsed milliseconds since first_time, compared directly with expires_time with
				// no unit conversion.
				long time = nowtime - frist_time;
				// Example: first_time 1000, now 5000, expires_time 10000 gives 4000 < 10000, so
				// the view is shown; an empty string or a zero time hides nothing and shows
				// nothing.
				if (token.length() > 0 && expires_in.length() > 0
						&& frist_time > 0 && expirestime > 0
						&& (time) < (expirestime)) {
					tempView.setVisibility(View.VISIBLE);
				}
			} else if (jsonkey.equals("image_url_unbind")
					&& jsonObj.optString("title").equals(
							"腾讯微博")) {
				SharedPreferences preferences = context
						.getSharedPreferences("TencentAuth", Context.MODE_PRIVATE);
				String secret = preferences.getString("secret", "");
				String token = preferences.getString("token", "");
				String tokenSecret = preferences.getString("tokenSecret", "");
				// Only secret and tokenSecret decide visibility.
				if (secret.length() > 0 && tokenSecret.length() > 0) {
					tempView.setVisibility(View.VISIBLE);
				}
			}
		}

	}

}
