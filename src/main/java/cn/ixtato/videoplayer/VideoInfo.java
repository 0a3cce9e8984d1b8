/*
 * Serializable bean passed to the players in the intent extra "VideoInfo". A non-blank url is
 * played directly; otherwise pid is looked up. jsonObject holds the list item's JSON text, which
 * is stored in history with its pid overwritten.
 */
package cn.ixtato.videoplayer;

import java.io.Serializable;

/**
 * 播放器的视频信息，放在Intent的"VideoInfo"中传给CntvPlayer和LivePlayer。
 * url为空时播放器根据pid获取播放地址；jsonObject是列表项的JSON文本，播放时记入历史。
 */
public class VideoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	private String pid;

	private String url;

	private String p2p_url;

	private String jsonObject;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getP2p_url() {
		return p2p_url;
	}

	public void setP2p_url(String p2p_url) {
		this.p2p_url = p2p_url;
	}

	public String getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(String jsonObject) {
		this.jsonObject = jsonObject;
	}
}
