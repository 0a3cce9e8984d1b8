/*
 * Maps parts of an org.json tree onto entity classes through one shared Gson instance. Each
 * selected node is turned back into text and handed to Gson.
 */
package cntv.mbdd.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用Gson把JSON解析为实体
 */
public class ParseUtil {

	private static Gson gson = new Gson();

	/**
	 * @return key下的对象解析成的实体，没有该key时为null
	 */
	public static <T> T parseDataToEntity(JSONObject json, String key, Class<T> clazz) {
		// optJSONObject returns null both for a missing key and for a value that is not an object,
		// so either case gives null.
		JSONObject obj = json.optJSONObject(key);
		if (obj == null) {
			return null;
		}
		return gson.fromJson(obj.toString(), clazz);
	}

	/**
	 * @return key下的数组解析成的实体列表，没有该key时为null
	 */
	public static <T> List<T> parseDataToCollection(JSONObject json, String key, Class<T> clazz) {
		JSONArray array = json.optJSONArray(key);
		if (array == null) {
			return null;
		}
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// Each element is turned into text and parsed on its own, so the list keeps the
			// array's order and length.
			list.add(gson.fromJson(array.opt(i).toString(), clazz));
		}
		return list;
	}
}
