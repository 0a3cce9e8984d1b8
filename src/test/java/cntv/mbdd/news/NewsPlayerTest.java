/*
 * Tests for the CntvPlayer activity. It is started with a VideoInfo holding a title and a pid but
 * no url, asks INFO plus the pid for the address, and plays hls_url. When hls_url is empty, it
 * plays the chapter urls one after another. The first test reaches the player from the news list,
 * and the second launches it directly with play. video reads the ShadowVideoView so tests can see
 * the path and fire the prepared and completion callbacks.
 */
package cntv.mbdd.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import cn.ixtato.base.Const;
import cn.ixtato.videoplayer.CntvPlayer;
import cn.ixtato.videoplayer.VideoInfo;

/** A news row plays in CntvPlayer, which asks for the address by the row's pid. */
@RunWith(RobolectricTestRunner.class)
public class NewsPlayerTest {
	/**
	 * The pid is appended to form each body key, so INFO + "p1" answers the second row that
	 * NewsListTest.list builds.
	 */
	static final String INFO = Const.G_VIDEOINFO_URL + "&pid=";

	@Before
	public void serve() throws Exception {
		FeedServer.start();
		FeedServer.reset();
	}

	static ShadowVideoView video(Activity player) {
		return shadowOf((VideoView) player.findViewById(R.id.surface_view));
	}

	static String loading(Activity player) {
		TextView text = (TextView) player.findViewById(R.id.loading_text);
		// Hidden loading text reads as "", so a test can assert that it is gone.
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	/** The player as the news list starts it: a title and a pid, no url. */
	static Activity play(String pid) {
		VideoInfo info = new VideoInfo();
		info.setTitle("标题");
		info.setPid(pid);
		return Flow.launch(CntvPlayer.class, new Intent(RuntimeEnvironment.getApplication(), CntvPlayer.class).putExtra("VideoInfo", info));
	}

	@Test
	public void aTappedRowPlaysTheAddressOfItsPidAndExits() {
		FeedServer.bodies.put(NewsListTest.L7, NewsListTest.list("早间新闻", "晚间新闻"));
		// Both an hls_url and a chapter are given, so the assertion below shows that hls_url is
		// chosen over the chapters.
		FeedServer.bodies.put(INFO + "p1", "{\"title\":\"晚间新闻\",\"hls_url\":\"http://hls.example/p1.m3u8\",\"video\":{\"chapters\":[{\"url\":\"http://v.example/p1.mp4\"}]}}");
		Activity news = NewsListTest.openTabs();
		ListView list = (ListView) news.findViewById(R.id.expandableListView);
		// Two child views mean both rows are laid out and the second can be tapped.
		Flow.waitFor("the news list", 15000, () -> list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity player = Flow.follow(5000);
		assertTrue(player instanceof CntvPlayer);
		// The intent holds no url, so the address can only come from the pid lookup.
		assertNull(((VideoInfo) player.getIntent().getSerializableExtra("VideoInfo")).getUrl());
		Flow.waitFor("the address", 10000, () -> video(player).getVideoPath() != null);
		assertEquals("http://hls.example/p1.m3u8", video(player).getVideoPath());
		// The shown title is the one in the info reply.
		assertEquals("晚间新闻", ((TextView) player.findViewById(R.id.video_name)).getText().toString());
		video(player).getOnPreparedListener().onPrepared(null);
		assertTrue(((VideoView) player.findViewById(R.id.surface_view)).isPlaying());
		// Once playback is prepared, the loading text is hidden.
		assertEquals("", loading(player));
		player.findViewById(R.id.btn_exit).performClick();
		assertTrue(player.isFinishing());
	}

	@Test
	public void withoutHlsTheChaptersPlayInTurnAndWithoutAnyAddressThePlayerSaysSo() {
		// An empty hls_url is treated like a missing one, so the chapters are played instead.
		FeedServer.bodies.put(INFO + "c", "{\"title\":\"分段\",\"hls_url\":\"\",\"video\":{\"chapters\":[{\"url\":\"http://v.example/1.mp4\"},{\"url\":\"http://v.example/2.mp4\"}]}}");
		FeedServer.bodies.put(INFO + "n", "{\"title\":\"无地址\",\"video\":{\"chapters\":[]}}");
		Activity chapters = play("c");
		Flow.waitFor("the first chapter", 10000, () -> video(chapters).getVideoPath() != null);
		assertEquals("http://v.example/1.mp4", video(chapters).getVideoPath());
		// Completing the first chapter sets the second one's path before the call returns, so no
		// wait is needed.
		video(chapters).getOnCompletionListener().onCompletion(null);
		assertEquals("http://v.example/2.mp4", video(chapters).getVideoPath());
		Activity none = play("n");
		// With no hls_url and no chapters, the player_uri_isnull message shows and no path is ever
		// set.
		Flow.waitFor("the message", 10000, () -> loading(none).equals(none.getString(R.string.player_uri_isnull)));
		assertNull(video(none).getVideoPath());
	}
}
