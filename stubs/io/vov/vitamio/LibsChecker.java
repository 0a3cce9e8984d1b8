package io.vov.vitamio;

import android.app.Activity;

/**
 * Plain stand-in for the Vitamio player library (a native decoder that can't be had here):
 * playback goes to the platform's VideoView, so the decoders are always "there".
 */
public class LibsChecker {

	public static boolean checkVitamioLibs(Activity ctx, int msgId, int rawId) {
		return true;
	}
}
