/*
 * Serializable record for one chapter of a video. duration and url belong to the chapter itself.
 * title, tag, hls_url and totalLength are copied from the enclosing video, so every chapter of one
 * video carries the same four values. CntvChaptersJsonParser fills it through the six-argument
 * constructor and logs it with toString.
 */
package cntv.mbdd.news.activity;

import java.io.Serializable;

public class CntvChaptersEntry implements Serializable {

	private static final long serialVersionUID = 2001;
	public static String KEYWORD_VIDEO = "video";
	public static String KEYWORD_DURATION = "duration";
	public static String KEYWORD_URL = "url";
	public static String KEYWORD_CHAPTERS = "chapters";
	public static String KEYWORD_TITLE = "title";
	public static String KEYWORD_TAG = "tag";
	public static String KEYWORD_HLS_URL = "hls_url";
	public static String KEYWORD_TOTAL_LENGTH = "totalLength";
	/**
	 * Fields are package-private, so classes in this package can read them without the getters.
	 */
	String duration;
	String url;
	String title;
	String tag;
	String hls_url;
	String totalLength;

	public String getHls_url() {
		return hls_url;
	}

	public void setHls_url(String hls_url) {
		this.hls_url = hls_url;
	}

	public String getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(String totalLength) {
		this.totalLength = totalLength;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Argument order is duration, url, title, tag, hls_url, totalLength; all are strings, so a
	 * swapped pair still compiles.
	 */
	public CntvChaptersEntry(String duration, String url, String title,
			String tag, String hls_url, String totalLength) {
		super();
		this.duration = duration;
		this.url = url;
		this.title = title;
		this.tag = tag;
		this.hls_url = hls_url;
		this.totalLength = totalLength;
	}

	/**
	 * Leaves every field null, the same state Java defaults give, so setters must fill it.
	 */
	public CntvChaptersEntry() {
		super();
		this.duration = null;
		this.url = null;
		this.title = null;
		this.tag = null;
		this.hls_url = null;
		this.totalLength = null;
	}

	@Override
	public String toString() {
		return "CntvChaptersEntry [duration=" + duration + ", url=" + url
				+ ", title=" + title + ", tag=" + tag + ", hls_url=" + hls_url
				+ ", totalLength=" + totalLength + "]";
	}

}
