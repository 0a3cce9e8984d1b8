/*
 * Serializable bean of five strings exposed through plain getters and setters, with no validation
 * and null as the starting value of every field. Its shape equals WangqiJson's, but the two types
 * are unrelated.
 */
package cntv.mbdd.entity;

import java.io.Serializable;

public class ZuixinJson implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 7046771442778210446L;
	private String num;
	private String videoID;
	private String videoImage;
	private String videoTitle;
	private String videoPlayID;

	public String getVideoImage() {
		return videoImage;
	}

	public void setVideoImage(String videoImage) {
		this.videoImage = videoImage;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getVideoID() {
		return videoID;
	}

	public void setVideoID(String videoID) {
		this.videoID = videoID;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getVideoPlayID() {
		return videoPlayID;
	}

	public void setVideoPlayID(String videoPlayID) {
		this.videoPlayID = videoPlayID;
	}
}
