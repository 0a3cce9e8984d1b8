/*
 * Shadows that let the framework's own TabHost and TabSpec code run under Robolectric, plus one
 * that answers false when the launch path asks whether an intent is an SDK sandbox activity.
 */
package cntv.mbdd.news;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost and LocalActivityManager run under Robolectric: both apps are ActivityGroups with intent tabs. */
public final class RealTabHostShadows {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** At sdk 35 the activity launch path asks this and fails under Robolectric. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class NoSdkSandboxActivities {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// False keeps every intent on the ordinary launch path. minSdk = 34 leaves older SDKs
			// alone.
			return false;
		}
	}
}
