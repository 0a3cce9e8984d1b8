/*
 * Controller bar that inflates its own layout into the base MediaController and offers setters for
 * its exit and display-mode buttons.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cntv.mbdd.news.R;

/**
 * 播放器的控制条：退出按钮和画面模式按钮。
 */
public class MyMediaController extends MediaController {

	/**
	 * @param fromXml false when built in code (the only way it is built)
	 */
	public MyMediaController(Context context, boolean fromXml) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.mymediacontroller, this);
	}

	public void setExitListener(View.OnClickListener l) {
		// Each setter replaces whatever listener that button had before.
		findViewById(R.id.mediacontroller_btn_exit).setOnClickListener(l);
	}

	public void setDisplayModeListener(View.OnClickListener l) {
		findViewById(R.id.mediacontroller_diaplay_mode).setOnClickListener(l);
	}
}
