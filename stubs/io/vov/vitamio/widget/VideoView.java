package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Plain stand-in for the Vitamio player library (a native decoder that can't be had here):
 * the platform's VideoView plays the path (setVideoPath, start, stopPlayback are its own).
 */
public class VideoView extends android.widget.VideoView {

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Nothing to choose: the platform decoder has no quality setting.
	 */
	public void setVideoQuality(int quality) {
	}

	/**
	 * Nothing to hide: no subtitles are shown.
	 */
	public void setSubShown(boolean shown) {
	}

	public void setOnPreparedListener(final io.vov.vitamio.MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			public void onPrepared(android.media.MediaPlayer mp) {
				// The listener gets a new, empty MediaPlayer rather than the player that was
				// prepared, which Vitamio would pass.
				l.onPrepared(new io.vov.vitamio.MediaPlayer());
			}
		});
	}

	/**
	 * 2 stretches the view over its parent; any other layout gives the video's own size.
	 * aspectRatio is not used.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = layout == 2 ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = lp.width;
		setLayoutParams(lp);
	}

	/**
	 * Puts the controller at the bottom of this view's parent, once.
	 */
	public void setMediaController(MediaController controller) {
		if (controller.getParent() == null) {
			((ViewGroup) getParent()).addView(controller, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
	}
}
