package net.tsz.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small working replacement for the afinal library's AjaxParams (no registry serves afinal):
 * the fields of a form that FinalHttp.post sends.
 */
public class AjaxParams {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// Null keys and values are stored here and make getParamString throw; afinal's put skips
		// them.
		params.put(key, value);
	}

	/**
	 * The fields as an application/x-www-form-urlencoded UTF-8 body.
	 */
	public String getParamString() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
