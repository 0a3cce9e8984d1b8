/*
 * Carries one download request: its kind, the URL, a target view, an image id and an order value
 * carried along with it, plus POST parameters.
 */
package cn.ixtato.util.download.entity;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载请求：类型见Const的G_*_TYPE，POST参数放在getParamList()中
 */
public class RequestData {
	private int dataType;
	private String dataURL;
	private View view;
	private int imgId;
	private int order;
	/**
	 * Created with the object and having no setter, the map is filled by callers mutating what
	 * getParamList returns.
	 */
	private Map<String, String> paramList = new HashMap<String, String>();

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getDataURL() {
		return dataURL;
	}

	public void setDataURL(String dataURL) {
		this.dataURL = dataURL;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public Map<String, String> getParamList() {
		return paramList;
	}
}
