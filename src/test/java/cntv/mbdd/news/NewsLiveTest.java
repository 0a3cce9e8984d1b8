/*
 * Runs the app from its splash activity with a config served at App.main_config_url, then presses
 * the three live buttons of the tab group it leads to. The config gives each channel a live JSON
 * address. Button 1's JSON has an ipad entry, button 2's address is empty, and button 3's JSON
 * lacks ipad. The test checks the player for the first and expects no player for the other two.
 */
package cntv.mbdd.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cntv.mbdd.news.activity.App;
import cntv.mbdd.news.activity.IntroductionActivity;
import cntv.mbdd.news.activity.NewsTabActivityGroup;
import cntv.mbdd.news.activity.VitamioVideoView;
import cntv.mbdd.util.Constants;

/** The live buttons under the news tabs play the "ipad" address of their channel's live JSON. */
@RunWith(RobolectricTestRunner.class)
public class NewsLiveTest {
	@Before
	public void serve() throws Exception {
		FeedServer.start();
		FeedServer.reset();
		// These statics persist between tests, so they are blanked and only the config read here
		// sets them.
		Constants.CCTV1_LIVE_JSON = Constants.CCTV4_LIVE_JSON = Constants.CCTV13_LIVEJSON = "";
	}

	@Test
	public void liveButtonsPlayTheirChannelFromTheAddressesTheSplashRead() {
		FeedServer.bodies.put(App.main_config_url, "{\"data\":{\"cctv1\":\"http://live.example/c1.json\",\"cctv4\":\"\","
				+ "\"cctv13\":\"http://live.example/c13.json\",\"listUrl\":\"" + NewsListTest.L30 + "\",\"newListUrl\":\"" + NewsListTest.L7 + "\"}}");
		FeedServer.bodies.put("http://live.example/c1.json", "{\"ipad\":\"http://live.example/cctv1.m3u8\",\"iphone\":\"x\"}");
		FeedServer.bodies.put("http://live.example/c13.json", "{\"iphone\":\"http://live.example/cctv13.m3u8\"}");
		// The splash reads the config and then starts the group, which follow waits for and
		// launches.
		Robolectric.buildActivity(IntroductionActivity.class).setup();
		Activity group = Flow.follow(15000);
		assertEquals("http://live.example/c13.json", Constants.CCTV13_LIVEJSON);

		group.findViewById(R.id.button1).performClick();
		Activity live = Flow.follow(10000);
		assertTrue(live instanceof VitamioVideoView);
		VideoView video = (VideoView) live.findViewById(R.id.surface_view);
		assertEquals("http://live.example/cctv1.m3u8", shadowOf(video).getVideoPath());
		// The prepared callback is invoked by hand so that playback starts.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());
		// Each press of the display-mode button swaps the video's width between MATCH_PARENT and
		// WRAP_CONTENT.
		live.findViewById(R.id.mediacontroller_diaplay_mode).performClick();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
		live.findViewById(R.id.mediacontroller_diaplay_mode).performClick();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, video.getLayoutParams().width);
		live.findViewById(R.id.mediacontroller_btn_exit).performClick();
		assertTrue(!video.isPlaying() && live.isFinishing());

		// No toast has been shown yet, so the next toast comes from button 2's empty address.
		assertNull(ShadowToast.getTextOfLatestToast());
		group.findViewById(R.id.button2).performClick();
		assertEquals("网络异常，请检查网络连接状况", ShadowToast.getTextOfLatestToast());
		group.findViewById(R.id.button3).performClick();
		// The test waits for the request and then lets half a second pass, so that any activity
		// start would have happened. None is expected, because this JSON has no ipad entry.
		Flow.waitFor("the CCTV13 request", 10000, () -> FeedServer.requests.contains("GET http://live.example/c13.json"));
		Flow.settle(500);
		assertNull(Flow.nextStarted());
		// A JSON array instead of an object yields null.
		assertNull(((NewsTabActivityGroup) group).parseJsonLiveUrl("[\"http://live.example/cctv1.m3u8\"]"));
	}
}
