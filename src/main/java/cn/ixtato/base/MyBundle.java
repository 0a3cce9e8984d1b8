/*
 * Stores values in one static map, so every MyBundle instance shares the same entries. The key is
 * the class name, a colon and the given key; for example, an Object class with key "id" gives
 * "java.lang.Object:id".
 */
package cn.ixtato.base;

import java.util.HashMap;

public class MyBundle {
	private static HashMap<String, Object> bundle = new HashMap<String, Object>();

	public void setAttribute(Class clss, String key, Object attr) {
		bundle.put(clss.getName() + ":" + key, attr);
	}

	public Object getAttribute(Class clss, String key) {
		return bundle.get(clss.getName() + ":" + key);
	}

	/**
	 * With autoClear the value is removed as it is read, so a second read returns null.
	 */
	public Object getAttribute(Class clss, String key, boolean autoClear) {
		Object res = null;
		if (autoClear) {
			res = bundle.remove(clss.getName() + ":" + key);
		} else {
			res = bundle.get(clss.getName() + ":" + key);
		}
		return res;
	}

	public void removeAttribute(Class clss, String key) {
		bundle.remove(clss.getName() + ":" + key);
	}
}
