/*
 * A plain bean holding what a download produced for the requester's callback. It carries the
 * request type, a state flag and a message. The payload arrives as parsed JSON, raw text or a
 * bitmap. It also carries view, id, image id and order fields. Unset fields stay null or 0.
 */
package cn.ixtato.util.download.entity;

import android.graphics.Bitmap;
import android.view.View;

import org.json.JSONObject;

/**
 * 下载结果：resultType为请求的类型，resultState为-1时失败，resultMassage为Const.G_ERROR_MAS_*之一
 */
public class ResultData {
	private int resultType;
	/**
	 * CntvPlayer.downLoadfinish compares this against Const.G_ERROR. Any other value is handled as
	 * success, including the default 0 of a result whose state was never set.
	 */
	private int resultState;
	private String resultMassage;
	private JSONObject resultJson;
	/**
	 * CntvPlayer reads the video-info reply from this text field, not from resultJson.
	 */
	private String resultText;
	private Bitmap resultImg;
	private View view;
	private String id;
	private int imgId;
	private int order;

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public int getResultState() {
		return resultState;
	}

	public void setResultState(int resultState) {
		this.resultState = resultState;
	}

	public String getResultMassage() {
		return resultMassage;
	}

	public void setResultMassage(String resultMassage) {
		this.resultMassage = resultMassage;
	}

	public JSONObject getResultJson() {
		return resultJson;
	}

	public void setResultJson(JSONObject resultJson) {
		this.resultJson = resultJson;
	}

	public String getResultText() {
		return resultText;
	}

	public void setResultText(String resultText) {
		this.resultText = resultText;
	}

	public Bitmap getResultImg() {
		return resultImg;
	}

	public void setResultImg(Bitmap resultImg) {
		this.resultImg = resultImg;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
}
