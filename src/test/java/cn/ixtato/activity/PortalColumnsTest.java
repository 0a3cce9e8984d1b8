/*
 * Robolectric tests for the column grid and the feature list. Taps are driven through the
 * TabBarActivityGroup, and canned JSON is served from FeedServer. Setup launches the portal
 * through PortalLiveTest.launch, maps both tab pages to a two-column list, and maps the first list
 * URL to two videos; the second list URL is left unserved. The feature page reuses the column JSON
 * with its first title swapped, so the feature test can tell which feed was read. Flow helpers
 * find the shown child activity, join row texts and wait for asynchronous loads.
 */
package cn.ixtato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.ixtato.R;
import cn.ixtato.base.Const;
import cn.ixtato.videoplayer.CntvPlayer;
import cntv.mbdd.news.FeedServer;
import cntv.mbdd.news.Flow;

/** The COLUMN grid and FEATURE list open the video list, which plays. */
@RunWith(RobolectricTestRunner.class)
public class PortalColumnsTest {
	static final String COLUMN = "http://app.tvportal.example/special/2012/xml/PAGE1346721942862929.xml";
	static final String FEATURE = "http://app.tvportal.example/special/2012/xml/PAGE1347008296893445.xml";
	/**
	 * Two columns under data>result>yudl>items; each carries the list URL its tap opens.
	 */
	static final String COLUMN_JSON = "{\"data\":{\"result\":{\"yudl\":{\"items\":["
			+ "{\"title\":\"焦点访谈\",\"url\":\"http://app.example/list1.xml\"},"
			+ "{\"title\":\"新闻调查\",\"url\":\"http://app.example/list2.xml\"}]}}}}";
	/**
	 * Two videos under data>result>ddzs>items; their pids are what the player looks up.
	 */
	static final String VIDEOS = "{\"data\":{\"result\":{\"ddzs\":{\"items\":["
			+ "{\"title\":\"第一集\",\"pid\":\"p1\"},{\"title\":\"第二集\",\"pid\":\"p2\"}]}}}}";
	TabBarActivityGroup group;

	@Before
	public void start() throws Exception {
		group = PortalLiveTest.launch();
		FeedServer.bodies.put(COLUMN, COLUMN_JSON);
		FeedServer.bodies.put(FEATURE, COLUMN_JSON.replace("焦点访谈", "岁末盘点"));
		FeedServer.bodies.put("http://app.example/list1.xml", VIDEOS);
	}

	/** Taps a row of the tab's list and returns the screen it opened. */
	Activity open(int button, int listId, int row) {
		group.findViewById(button).performClick();
		AdapterView<?> list = PortalLiveTest.rows(Flow.child(group), listId, 2);
		// The same index is passed as both position and id.
		list.performItemClick(list.getChildAt(row), row, row);
		return Flow.child(group);
	}

	static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.navTitle)).getText().toString();
	}

	@Test
	public void columnGridOpensTheTappedColumnAndBackReturnsToIt() {
		group.findViewById(R.id.radio_button3).performClick();
		AdapterView<?> grid = PortalLiveTest.rows(Flow.child(group), R.id.column_grid, 2);
		// Flow.texts ends each row's text with a newline, which is why both titles appear in one
		// string.
		assertEquals("焦点访谈\n新闻调查\n", Flow.texts(grid));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity list = Flow.child(group);
		assertTrue(list instanceof VideoListActivity);
		assertEquals("新闻调查", title(list));
		list.findViewById(R.id.back_button).performClick();
		// The screen's own back button returns to the grid screen.
		assertTrue(Flow.child(group) instanceof SimpleColumnActivity);
	}

	@Test
	public void featureListOpensTheTappedFeatureAndBackReturnsToIt() {
		Activity list = open(R.id.radio_button4, R.id.project_listview, 0);
		assertTrue(list instanceof VideoListActivity);
		assertEquals("岁末盘点", title(list));
		PortalLiveTest.back(group);
		assertTrue(Flow.child(group) instanceof TVFeatureActivity);
	}

	@Test
	public void videoListShowsTheItemsVideosAndPlaysTheTappedOne() {
		// The reply carries both an hls_url and a chapter URL; the wait below expects the HLS
		// address, so HLS wins.
		FeedServer.bodies.put(Const.G_VIDEOINFO_URL + "&pid=p2", "{\"hls_url\":\"http://v.example/p2.m3u8\",\"video\":{\"chapters\":[{\"url\":\"u\"}]}}");
		// Grid cell 0 opens the first column, whose list URL is served with VIDEOS.
		Activity screen = open(R.id.radio_button3, R.id.column_grid, 0);
		AdapterView<?> videos = PortalLiveTest.rows(screen, R.id.project_listview, 2);
		assertEquals("焦点访谈", title(screen));
		assertEquals("第一集\n第二集\n", Flow.texts(videos));
		videos.performItemClick(videos.getChildAt(1), 1, 1);
		Activity player = Flow.follow(1000);
		assertTrue(player instanceof CntvPlayer);
		VideoView view = (VideoView) player.findViewById(R.id.surface_view);
		// The video path is set only after the info request returns, hence the wait instead of a
		// direct assertion.
		Flow.waitFor("the video", 10000, () -> "http://v.example/p2.m3u8".equals(shadowOf(view).getVideoPath()));
	}

	@Test
	public void failedVideoFeedShowsItsMessageAndRefreshLoadsAgain() {
		FeedServer.bodies.remove("http://app.example/list1.xml");
		// Row 1 opens the second item, whose list URL has no reply yet, so the first load shows
		// the download-failure message.
		Activity screen = open(R.id.radio_button4, R.id.project_listview, 1);
		PortalLiveTest.assertShows(screen, "下载失败，请重试！");
		// An empty object is served next: the request succeeds but the expected path is missing,
		// which gives the unknown-error message instead.
		FeedServer.bodies.put("http://app.example/list2.xml", "{}");
		screen.findViewById(R.id.refresh_button).performClick();
		PortalLiveTest.assertShows(screen, "未知错误！");
		// With the real reply served, refresh fills both rows.
		FeedServer.bodies.put("http://app.example/list2.xml", VIDEOS);
		screen.findViewById(R.id.refresh_button).performClick();
		PortalLiveTest.rows(screen, R.id.project_listview, 2);
	}
}
