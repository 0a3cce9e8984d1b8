/*
 * Runs the inherited CntvPlayer playback flow unchanged. After the parent's setup, when videoInfo
 * is already read, it only logs the "VIDEOMODE" extra and the p2p_url.
 */
package cn.ixtato.videoplayer;

import android.os.Bundle;

import cn.ixtato.util.log.LogUtil;

/**
 * 直播播放器（LiveActivity使用）。没有P2P引擎，p2p_url只保留，
 * 和CntvPlayer一样直接播放直播地址。
 */
public class LivePlayer extends CntvPlayer {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "VIDEOMODE=" + getIntent().getStringExtra("VIDEOMODE")
				+ " p2p_url=" + videoInfo.getP2p_url());
	}
}
