package io.vov.vitamio;

/**
 * Plain stand-in for the Vitamio player library (a native decoder that can't be had here):
 * only the prepared listener that widget.VideoView calls.
 */
public class MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}
}
