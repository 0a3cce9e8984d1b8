package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Plain stand-in for the Vitamio player library (a native decoder that can't be had here):
 * the controller is a plain FrameLayout that VideoView.setMediaController puts on screen.
 */
public class MediaController extends FrameLayout {

	public MediaController(Context context) {
		super(context);
	}
}
