/*
 * Helpers that drive Robolectric's paused main looper alongside the app's real threads and the
 * feed server. waitFor and settle alternate a real 20 ms sleep with moving the looper clock on by
 * 20 ms, so network replies and posted delays both progress. launch builds and sets up an
 * activity. follow takes the intent the app started and launches it. texts flattens the visible
 * text of a view tree for assertions.
 */
package cntv.mbdd.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app's activities as the system would: the main looper turns while real threads and the local feed server work. */
public final class Flow {
	/** Turns the main looper, its clock keeping pace with real time, until the condition holds; fails after the time given. */
	public static void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idling first runs work that is already posted before the check, so a condition that
			// already holds returns without any sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so one last check always happens once
			// the time is up.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			tick();
		}
	}

	/** Turns the main looper for the time given. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The do-while always gives at least one tick, even when millis is 0.
		do {
			tick();
		} while (System.currentTimeMillis() < end);
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity that any code started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next started activity and starts it, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity follow(long millis) {
		// The one-element array lets the lambda keep the intent it found, because locals a lambda
		// captures must be effectively final.
		Intent[] next = new Intent[1];
		waitFor("a started activity", millis, () -> (next[0] = nextStarted()) != null);
		try {
			// The activity class is resolved from the component's class name, and the found intent
			// is passed on so its extras reach the launched activity.
			return launch((Class<Activity>) Class.forName(next[0].getComponent().getClassName()), next[0]);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The activity a tab group shows now. */
	public static Activity child(ActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** The texts a user sees in a view tree, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A view that is not visible hides its whole subtree, so the method returns before
		// visiting the children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so the output has no blank lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Lets 20 ms pass, for the real threads and for the looper's clock alike. */
	private static void tick() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// The interrupt flag is restored, and the looper clock still moves on below.
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}
}
