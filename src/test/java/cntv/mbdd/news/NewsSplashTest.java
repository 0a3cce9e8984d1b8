/*
 * Robolectric tests of the news app's start and its way out. With the HTTP proxy port pointed at a
 * closed socket, the splash shows the network toast and still moves on to the tab group. A splash
 * destroyed early starts nothing. Back steps from a second tab to MAIN and then asks before exit.
 * Each test first starts and resets FeedServer and empties the static
 * NewsTabActivityGroup.tabtagStack, which can otherwise carry tab history from one test into the
 * next.
 */
package cntv.mbdd.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cntv.mbdd.news.activity.IntroductionActivity;
import cntv.mbdd.news.activity.NewsActivity;
import cntv.mbdd.news.activity.NewsTabActivityGroup;

/** The news app's start without a server, and its way out. */
@RunWith(RobolectricTestRunner.class)
public class NewsSplashTest {
	static final String TOAST = "网络异常，请检查网络连接状况";

	@Before
	public void serve() throws Exception {
		FeedServer.start();
		FeedServer.reset();
		NewsTabActivityGroup.tabtagStack.clear();
	}

	@Test
	public void withoutAServerTheSplashToastsAndStillOpensTheTabsWhichRequestNothing() throws Exception {
		// The old port is kept so the finally block can restore it. Binding port 0 and then
		// closing the socket yields a port with nothing listening, so requests sent through the
		// proxy are refused.
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		Activity splash;
		try {
			splash = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
			// The splash gets up to 4 s to report the failure; the port goes back in the finally
			// block whether or not the toast came.
			Flow.waitFor("the toast", 4000, () -> ShadowToast.shownToastCount() == 1);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
		// At the moment of the toast no activity has been started yet; the move to the tabs comes
		// later, and Flow.follow allows up to 10 s for it.
		assertNull(Flow.nextStarted());
		Activity group = Flow.follow(10000);
		assertTrue(group instanceof NewsTabActivityGroup && splash.isFinishing());
		assertTrue(Flow.child((NewsTabActivityGroup) group) instanceof NewsActivity);
		// Two toasts in all, both with the network message: one from the splash and one after the
		// tabs opened.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(TOAST, ShadowToast.getTextOfLatestToast());
		Flow.settle(300);
		// After a further 300 ms, FeedServer's requests list is still empty, so nothing reached
		// it.
		assertTrue(FeedServer.requests.isEmpty());
	}

	@Test
	public void leavingTheSplashBeforeItsTimeOpensNothing() {
		// The splash is paused, stopped and destroyed right away; the 5.5 s settle gives anything
		// it had scheduled time to run, and still no activity is started.
		Robolectric.buildActivity(IntroductionActivity.class).setup().pause().stop().destroy();
		Flow.settle(5500);
		assertNull(Flow.nextStarted());
	}

	/**
	 * Back as a touch device delivers it: to the tab content, which TabHost focuses on each switch,
	 * then to the group. Robolectric's window is not in touch mode, so the tab indicator
	 * takes that focus: give it back to the content first.
	 */
	static void back(Activity group) {
		// The settle runs pending work from the last tab switch before focus is moved; otherwise
		// the switch could take focus back.
		Flow.settle(100);
		NewsTabActivityGroup.m_tabHost.getCurrentView().requestFocus();
		// Both down and up are sent, since a back handled on key up sees nothing from a down
		// alone.
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		group.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backReturnsToThePreviousTabThenAsksBeforeExit() {
		NewsTabActivityGroup group = Flow.launch(NewsTabActivityGroup.class, null);
		// The info button on the first tab switches to MORE_ABOUT, which pushes a tab that back
		// can return from.
		Flow.child(group).findViewById(R.id.infoButton).performClick();
		assertEquals("MORE_ABOUT", NewsTabActivityGroup.m_tabHost.getCurrentTabTag());
		back(group);
		assertEquals("MAIN", NewsTabActivityGroup.m_tabHost.getCurrentTabTag());
		// The first back only returns to MAIN and shows no exit dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		back(group);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(group.getString(R.string.common_shifoutuichu), shadowOf(dialog).getMessage().toString());
		// The negative button closes the dialog and leaves the group running, as the next
		// assertion checks after a 100 ms settle.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Flow.settle(100);
		assertFalse(dialog.isShowing() || group.isFinishing());
		back(group);
		// The positive button ends the group; up to 2 s is allowed because finishing may happen
		// after the click returns.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Flow.waitFor("the group to finish", 2000, group::isFinishing);
	}
}
