/*
 * Immutable news item whose title, image URL and video pid are fixed by the constructor; it is
 * Serializable, so it can be put in an Intent extra.
 */
package cntv.mbdd.news.activity;

import java.io.Serializable;

/**
 * 新闻条目：标题、图片地址和视频pid
 */
public class CntvNewsEntryJson implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String imageUrl;
	private String pid;

	public CntvNewsEntryJson(String title, String imageUrl, String pid) {
		this.title = title;
		this.imageUrl = imageUrl;
		this.pid = pid;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPid() {
		return pid;
	}
}
