/*
 * Opens the tab group directly, with a minimal home feed already in the static bundle, then drives
 * the LIVE, EPG, column and feature tabs against the local feed server. A fixed server time sets
 * the date used for EPG requests. Each screen is reached through the tab group's shown child.
 * Helpers wait for a list to show a given number of rows, or for the message in nothing_text.
 * launch, rows and back are reused by the other portal tests.
 */
package cn.ixtato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.ixtato.R;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.util.MD5;
import cn.ixtato.videoplayer.LivePlayer;
import cntv.mbdd.news.FeedServer;
import cntv.mbdd.news.Flow;

/** The LIVE tab, its EPG and the failed-feed message on the tabs. */
@RunWith(RobolectricTestRunner.class)
public class PortalLiveTest {
	static final String LIVE = "http://app.example/special/2012/xml/PAGE1346380046720107.xml";
	static final String LIVE_JSON = "{\"data\":{\"result\":{\"ddzs\":{\"items\":["
			+ "{\"title\":\"综合频道\",\"url\":\"http://live.example/1.m3u8\",\"brief\":\"cctv1\",\"image_url\":\"http://img.example/home1.png\"},"
			+ "{\"title\":\"新闻频道\",\"url\":\" x \",\"brief\":\"cctv13\"}]}}}}";
	TabBarActivityGroup group;

	/** The tab group as the splash opens it, the home page at hand (else MAIN downloads it). */
	static TabBarActivityGroup launch() throws Exception {
		// Resets the server and the activity stack itself, since other test classes call it in
		// place of this class's @Before.
		FeedServer.start();
		FeedServer.reset();
		BaseActivity.stack.clear();
		// ddzs, yudl and blqs each get one item, so MainActivity has its data at hand.
		Const.G_Bundle.setAttribute(MainActivity.class, "g_mainData", new JSONObject("{\"data\":{\"result\":{"
				+ "\"ddzs\":{\"items\":[{\"title\":\"t\"}]},\"yudl\":{\"items\":[{}]},\"blqs\":{\"items\":[{}]}}}}"));
		return Flow.launch(TabBarActivityGroup.class, null);
	}

	@Before
	public void start() throws Exception {
		group = launch();
		// EPG requests are built from this date: 2012-12-12 gives the 20121212 path segment below.
		Const.G_SERVER_TIME = "2012-12-12 20:00:00";
		FeedServer.bodies.put(LIVE, LIVE_JSON);
	}

	/** Taps a bottom button and returns the tab's list once it shows n rows. */
	AdapterView<?> tab(int button, int listId, int n) {
		group.findViewById(button).performClick();
		return rows(Flow.child(group), listId, n);
	}

	static AdapterView<?> rows(Activity screen, int listId, int n) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		// All three conditions are needed: an adapter, the list on screen, and exactly n laid-out
		// children. A count alone could match a hidden list.
		Flow.waitFor(n + " rows", 10000, () -> list.getAdapter() != null && list.isShown() && list.getChildCount() == n);
		return list;
	}

	/** The Back key, as the shown tab's window (which holds the focus on a device) receives it. */
	static void back(ActivityGroup group) {
		// Only a key-down is sent, to the shown tab's activity rather than to the group.
		Flow.child(group).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void liveListsChannelsAndPlaysOnlyAUrlOfTwoOrMoreCharacters() {
		AdapterView<?> list = tab(R.id.radio_button2, R.id.project_listview, 2);
		assertTrue(Flow.child(group) instanceof LiveActivity);
		// The selected tab's button has a bitmap background, while the others get a transparent
		// colour, 0.
		assertTrue(group.findViewById(R.id.radio_button2).getBackground() instanceof BitmapDrawable);
		assertEquals(0, ((ColorDrawable) group.findViewById(R.id.radio_button1).getBackground()).getColor());
		assertEquals("综合频道\n节目单\n新闻频道\n节目单\n", Flow.texts(list));
		// the channel's image (read from the image cache, or downloaded) replaces the placeholder
		ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.mian_list_img);
		// The image view is tagged with the MD5 of its url, which ties a loaded picture to its
		// row.
		assertEquals(MD5.md5("http://img.example/home1.png"), image.getTag());
		assertEquals(-1, shadowOf(image.getDrawable()).getCreatedFromResId());

		list.performItemClick(list.getChildAt(1), 1, 1);
		// The one-character url is refused, so nothing is started.
		assertNull(Flow.nextStarted());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity player = Flow.follow(1000);
		assertTrue(player instanceof LivePlayer);
		assertEquals("综合频道", ((TextView) player.findViewById(R.id.video_name)).getText().toString());
		assertEquals("http://live.example/1.m3u8", shadowOf((VideoView) player.findViewById(R.id.surface_view)).getVideoPath());
	}

	@Test
	public void epgButtonShowsTheChannelsProgrammesForTheServerDateAndBackReturnsToLive() {
		// Keyed by the date segment and the channel's brief, cctv13. cctv1 has no reply, so the
		// first channel's EPG fails.
		FeedServer.bodies.put("http://www.tvstation.example/nettv/2011jiemudan/xmldata/20121212/cctv13.xml",
				"{\"items\":[{\"time\":\"19:00\",\"title\":\"新闻联播\"},{\"time\":\"19:30\",\"title\":\"焦点访谈\"}]}");
		AdapterView<?> list = tab(R.id.radio_button2, R.id.project_listview, 2);
		list.getChildAt(0).findViewById(R.id.mian_epgbtn).performClick();
		Activity epg = Flow.child(group);
		assertTrue(epg instanceof EPGActivity);
		assertShows(epg, "下载失败，请重试！");
		epg.findViewById(R.id.back_button).performClick();
		assertTrue(Flow.child(group) instanceof LiveActivity);
		list.getChildAt(1).findViewById(R.id.mian_epgbtn).performClick();
		// The same EPG screen instance then shows the second channel's programmes.
		AdapterView<?> programmes = rows(epg, R.id.epg_list, 2);
		assertEquals("新闻频道", ((TextView) epg.findViewById(R.id.navTitle)).getText().toString());
		assertEquals("19:00\n新闻联播\n19:30\n焦点访谈\n", Flow.texts(programmes));
		// The Back key also returns from EPG to LIVE, like the back button.
		back(group);
		assertTrue(Flow.child(group) instanceof LiveActivity);
	}

	@Test
	public void failedOrUnparsableFeedShowsItsMessageInsteadOfTheContentAndRefreshLoadsAgain() {
		// Each row holds the bottom button, the feed URL, a good body and the list id. The feature
		// tab is also served the column body.
		Object[][] tabs = {
				{ R.id.radio_button2, LIVE, LIVE_JSON, R.id.project_listview },
				{ R.id.radio_button3, PortalColumnsTest.COLUMN, PortalColumnsTest.COLUMN_JSON, R.id.column_grid },
				{ R.id.radio_button4, PortalColumnsTest.FEATURE, PortalColumnsTest.COLUMN_JSON, R.id.project_listview } };
		for (Object[] tab : tabs) {
			String url = (String) tab[1];
			// With no body registered, the request fails.
			FeedServer.bodies.remove(url);
			group.findViewById((Integer) tab[0]).performClick();
			BaseActivity screen = (BaseActivity) Flow.child(group);
			assertShows(screen, "下载失败，请重试！");
			// Valid JSON without the expected content gives the unknown-error message.
			FeedServer.bodies.put(url, "{\"data\":{\"result\":{}}}");
			screen.findViewById(R.id.refresh_button).performClick();
			assertShows(screen, "未知错误！");
			// A body that is not JSON gives the system-error message.
			FeedServer.bodies.put(url, "<xml/>");
			screen.findViewById(R.id.refresh_button).performClick();
			assertShows(screen, "系统异常！");
			FeedServer.bodies.put(url, (String) tab[2]);
			screen.findViewById(R.id.refresh_button).performClick();
			rows(screen, (Integer) tab[3], 2);
			assertEquals(View.GONE, screen.findViewById(R.id.nothing_text).getVisibility());
		}
	}

	static void assertShows(Activity screen, String message) {
		TextView nothing = (TextView) screen.findViewById(R.id.nothing_text);
		Flow.waitFor(message, 10000, () -> nothing.isShown() && nothing.getText().toString().equals(message));
		// The message takes the content's place, so the centre view must be gone.
		assertEquals(View.GONE, screen.findViewById(R.id.subclass_center_view).getVisibility());
	}
}
