/*
 * Robolectric tests of the portal's launch flow and home tab, run as a user would run them. They
 * cover the splash's launch counter, image-cache trimming and server time. On the home tab they
 * cover rows, favorite marks, row images, the headline and the gallery, refresh under a waiting
 * dialog, playing a row into history, slide taps routed by type, and Back handling. Before every
 * test, FeedServer's canned replies, the activity stack, the favorite ids and the server time are
 * reset, so static state from one test cannot leak into the next. Pages are assembled by the page,
 * item and slide builders in the data>result shape the app reads.
 */
package cn.ixtato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import cn.ixtato.R;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.custom.DetialGallery;
import cn.ixtato.custom.YeMa;
import cn.ixtato.util.MD5;
import cn.ixtato.util.database.MyFavoriteDao;
import cn.ixtato.util.file.FileUtils;
import cn.ixtato.videoplayer.CntvPlayer;
import cn.ixtato.videoplayer.VideoInfo;
import cntv.mbdd.news.FeedServer;
import cntv.mbdd.news.Flow;

/** The portal's splash, home page, player start, gallery and exit, run as the user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class PortalHomeTest {
	/**
	 * Feed URL of the home page; the refresh test serves a new page here.
	 */
	static final String PAGE = "http://app.example/special/2012/xml/PAGE1346381251004453.xml";
	/**
	 * Prefix of every image URL: an item's image is this plus its pid, a slide's is this plus its
	 * title. The MD5 of that full string is the memory-cache key.
	 */
	static final String IMG = "http://img.example/home1.png?";

	@Before
	public void serve() throws Exception {
		FeedServer.start();
		FeedServer.reset();
		BaseActivity.stack.clear();
		Const.G_FavoriteIds.clear();
		Const.G_SERVER_TIME = null;
	}

	static String page(String head, String rows, String gallery) {
		// ddzs holds the list rows, yudl a single headline item, and blqs the gallery slides.
		// Passing an empty gallery string gives an empty slide array.
		return "{\"data\":{\"result\":{\"ddzs\":{\"items\":[" + rows + "]},\"yudl\":{\"items\":[{\"title\":\"" + head
				+ "\"}]},\"blqs\":{\"items\":[" + gallery + "]}}}}";
	}

	static String item(String title, String pid) {
		return "{\"title\":\"" + title + "\",\"pid\":\"" + pid + "\",\"image_url\":\"" + IMG + pid + "\"}";
	}

	static String slide(String title, String type, String url) {
		return "{\"title\":\"" + title + "\",\"type\":\"" + type + "\",\"url\":\"" + url + "\",\"image_url\":\"" + IMG + title + "\"}";
	}

	/** The tabs as the splash leaves them: the home page JSON in the bundle, then TabBarActivityGroup. */
	static TabBarActivityGroup home(String json) throws Exception {
		// Puts the parsed page where MainActivity reads its data, so the home tab opens without
		// the splash download.
		Const.G_Bundle.setAttribute(MainActivity.class, "g_mainData", new JSONObject(json));
		return Flow.launch(TabBarActivityGroup.class, null);
	}

	static View row(ListView list, int pos) {
		// Child views are counted from the first visible row, so pos is shifted by
		// getFirstVisiblePosition. The wait covers rows that appear after the adapter fills. The
		// tests find the first item at position 1.
		Flow.waitFor("row " + pos, 5000, () -> list.getChildCount() > pos - list.getFirstVisiblePosition());
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static void tap(ListView list, int pos) {
		// Passes the adapter's own id for that row, as a real tap would.
		list.performItemClick(row(list, pos), pos, list.getItemIdAtPosition(pos));
	}

	/** The Back key, as the shown tab's activity gets it. */
	static void back(TabBarActivityGroup group) {
		// The key goes straight to the shown child activity, so the child's own Back handling runs
		// rather than the group's; settle then lets posted work finish.
		Flow.child(group).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Flow.settle(100);
	}

	static VideoInfo played(Intent intent) {
		// Fails unless the intent targets CntvPlayer, then hands back its VideoInfo.
		assertEquals(CntvPlayer.class.getName(), intent.getComponent().getClassName());
		return (VideoInfo) intent.getSerializableExtra("VideoInfo");
	}

	/** As a system that refuses world-readable preferences. */
	static void targetNougat() {
		// Tests that call this still expect preferences to work, for example the launch count of
		// 1.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
	}

	/** The image cache folder holding that many files. */
	static File images(int count) throws Exception {
		// The app's image folder under the SD root; the files are left empty because only their
		// number matters.
		File img = new File(FileUtils.GetSDCardPath() + "CntvNews/img");
		img.mkdirs();
		for (int i = 0; i < count; i++) {
			new File(img, "f" + i).createNewFile();
		}
		return img;
	}

	@Test
	public void splashCountsTheLaunchClearsAFullImageCacheAndTakesTheServerTime() throws Exception {
		// 1001 files is one more than the folder the no-network test keeps; here the splash must
		// empty it.
		File img = images(1001);
		targetNougat();
		LanucherActivity splash = Robolectric.buildActivity(LanucherActivity.class).setup().get();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it finds.
		Flow.waitFor("the tabs", 15000, () -> (next[0] = Flow.nextStarted()) != null);
		assertEquals(TabBarActivityGroup.class.getName(), next[0].getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The launch was counted in the "count" preferences even under the raised target SDK.
		assertEquals(1, splash.getSharedPreferences("count", 0).getInt("count", 0));
		assertEquals(0, img.list().length);
		assertEquals("2012-12-12 20:00:00", Const.G_SERVER_TIME);
	}

	@Test
	public void splashWithoutNetworkFinishesAndKeepsACacheOfAThousand() throws Exception {
		File img = images(1000);
		Context app = RuntimeEnvironment.getApplication();
		// With no active network the splash must finish without starting the tabs.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LanucherActivity splash = Robolectric.buildActivity(LanucherActivity.class).setup().get();
		Flow.settle(1500);
		assertTrue(splash.isFinishing());
		assertNull(Flow.nextStarted());
		// A folder of exactly 1000 files is left intact.
		assertEquals(1000, img.list().length);
	}

	@Test
	public void homeShowsRowsHeadlineAndGalleryRefreshesUnderTheDialogAndOpensSearch() throws Exception {
		// Invalid image data now decodes to null, so the row-image wait below proves a real
		// decode.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// An update reply is served; the later check that no alert dialog appears shows it prompts
		// no update.
		FeedServer.bodies.put(Const.G_UPDATE_URL, "<update><versionCode>1</versionCode><versionName>1.0</versionName><url>http://app.example/a.apk</url></update>");
		// Marking p2 as a favorite beforehand should give its row the checked icon while p1 keeps
		// the plain one.
		Const.G_FavoriteIds.put("p2", "p2");
		targetNougat();
		TabBarActivityGroup group = home(page("头条一", item("新闻一", "p1") + "," + item("新闻二", "p2"),
				slide("图一", "直播", "u1") + "," + slide("图二", "视频", "u2")));
		MainActivity main = (MainActivity) Flow.child(group);
		ListView list = (ListView) main.findViewById(R.id.main_lb);
		assertEquals("头条一", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
		assertTrue(Flow.texts(row(list, 1)).contains("新闻一"));
		assertTrue(Flow.texts(row(list, 2)).contains("新闻二"));
		ImageView fav1 = (ImageView) row(list, 1).findViewById(R.id.mian_favoritebtn);
		ImageView fav2 = (ImageView) row(list, 2).findViewById(R.id.mian_favoritebtn);
		assertEquals(R.drawable.collection, shadowOf(fav1.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.collection_check, shadowOf(fav2.getDrawable()).getCreatedFromResId());
		ImageView pic = (ImageView) row(list, 1).findViewById(R.id.mian_list_img);
		// Waits until the image sits in the memory cache under MD5(IMG + "p1") and the row's
		// ImageView shows that very bitmap instance, not merely an equal one.
		Flow.waitFor("the row image", 10000, () -> FileUtils.loadCacheBitMap(MD5.md5(IMG + "p1")) != null
				&& pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap() == FileUtils.loadCacheBitMap(MD5.md5(IMG + "p1")));

		DetialGallery gallery = (DetialGallery) main.findViewById(R.id.main_gallery);
		YeMa dots = (YeMa) main.findViewById(R.id.main_yema);
		TextView caption = (TextView) main.findViewById(R.id.main_yemawz);
		// Caption and page dots must agree with the selected slide, and moving the selection by
		// one must move both.
		Flow.waitFor("the first slide", 5000, () -> "图一".equals(caption.getText().toString()) && dots.getCurrentPage() == 0);
		gallery.setSelection(gallery.getSelectedItemPosition() + 1);
		Flow.waitFor("the second slide", 5000, () -> "图二".equals(caption.getText().toString()) && dots.getCurrentPage() == 1);

		// The version check is seen as a GET in FeedServer.requests; the settle gives any dialog
		// time to appear before the null check.
		Flow.waitFor("the version check", 10000, () -> FeedServer.requests.contains("GET " + Const.G_UPDATE_URL));
		Flow.settle(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A different page is served before refresh, so the reload shows new rows and a new
		// headline.
		FeedServer.bodies.put(PAGE, page("头条二", item("新闻三", "p3") + "," + item("新闻四", "p4"), slide("图三", "视频", "u3")));
		main.findViewById(R.id.refresh_button).performClick();
		// The waiting dialog is already showing when the click returns, and must close once the
		// new rows are drawn.
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		Flow.waitFor("the new page", 10000, () -> Flow.texts(list).contains("新闻四"));
		assertEquals("头条二", ((TextView) main.findViewById(R.id.main_title)).getText().toString());
		assertFalse(waiting.isShowing());

		main.findViewById(R.id.search_button).performClick();
		assertTrue(Flow.child(group) instanceof SeachActivity);
		// The test ends only after the search page's loading dialog has closed.
		Flow.waitFor("the search page's first reply", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aPageWithoutSlidesShowsItsRows() throws Exception {
		// A page with an empty slide array must still show its rows.
		FeedServer.bodies.put(PAGE, page("头条", item("新闻一", "p1"), ""));
		TabBarActivityGroup group = home(FeedServer.bodies.get(PAGE));
		assertTrue(Flow.texts(row((ListView) Flow.child(group).findViewById(R.id.main_lb), 1)).contains("新闻一"));
	}

	@Test
	public void aHomeRowPlaysItsPidIntoTheHistoryAndAOneCharacterPidDoesNothing() throws Exception {
		FeedServer.bodies.put(Const.G_VIDEOINFO_URL + "&pid=p22", "{\"title\":\"新闻二\",\"hls_url\":\"http://v.example/p22.m3u8\",\"video\":{\"chapters\":[{\"url\":\"http://v.example/c1.mp4\"}]}}");
		// Item "1" has a one-character pid, and tapping its row must start nothing; item "p22"
		// must start the player.
		TabBarActivityGroup group = home(page("头条", item("新闻一", "1") + "," + item("新闻二", "p22"), slide("图一", "直播", "u1")));
		ListView list = (ListView) Flow.child(group).findViewById(R.id.main_lb);
		tap(list, 1);
		assertNull(Flow.nextStarted());
		tap(list, 2);
		Intent intent = Flow.nextStarted();
		assertEquals("p22", played(intent).getPid());
		// The captured intent is launched by hand, so the player gets exactly the extras the home
		// row set.
		CntvPlayer player = Flow.launch(CntvPlayer.class, intent);
		VideoView video = (VideoView) player.findViewById(R.id.surface_view);
		// The player must use the reply's hls_url, not its chapter URL.
		Flow.waitFor("the stream", 10000, () -> "http://v.example/p22.m3u8".equals(shadowOf(video).getVideoPath()));
		assertEquals("新闻二", ((TextView) player.findViewById(R.id.video_name)).getText().toString());
		// Starting playback recorded the row's JSON in history under pid p22.
		assertEquals("p22", new MyFavoriteDao(player).selectAllHistory().getJSONObject(0).optString("pid"));
	}

	@Test
	public void aTapOnTheSelectedSlideOpensWhatItsTypeSays() throws Exception {
		// Five slides, one per case: live, video, browser with an http URL, browser with an ftp
		// URL, and topic.
		TabBarActivityGroup group = home(page("头条", item("新闻一", "p1"), slide("直播一", "直播", "http://live.example/a.m3u8") + ","
				+ slide("视频一", "视频", "pidV") + "," + slide("网页", "浏览器", "http://www.example/a") + ","
				+ slide("文件", "浏览器", "ftp://ftp.example/a") + "," + slide("专题一", "专题", "http://app.example/list.xml")));
		DetialGallery gallery = (DetialGallery) Flow.child(group).findViewById(R.id.main_gallery);
		int first = gallery.getSelectedItemPosition();
		// Tapping a slide other than the selected one starts nothing.
		gallery.performItemClick(null, first + 1, first + 1);
		assertNull(Flow.nextStarted());
		Intent[] started = new Intent[4];
		// Each slide in turn is selected and then tapped; intents from the first four taps are
		// kept, while the topic tap is checked as a pushed screen instead.
		for (int i = 0; i < 5; i++) {
			gallery.setSelection(first + i);
			Flow.settle(100);
			gallery.performItemClick(gallery.getSelectedView(), first + i, first + i);
			if (i < 4) {
				started[i] = Flow.nextStarted();
			}
		}
		// A live slide sends its url as VideoInfo.url with VIDEOTYPE "LIVE"; a video slide sends
		// its url as the pid with no VIDEOTYPE.
		assertEquals("LIVE", started[0].getStringExtra("VIDEOTYPE"));
		assertEquals("http://live.example/a.m3u8", played(started[0]).getUrl());
		assertNull(started[1].getStringExtra("VIDEOTYPE"));
		assertEquals("pidV", played(started[1]).getPid());
		// An http browser slide opens ACTION_VIEW on its URL, and the ftp one starts nothing.
		assertEquals(Intent.ACTION_VIEW, started[2].getAction());
		assertEquals("http://www.example/a", started[2].getDataString());
		assertNull(started[3]);
		// The topic slide pushes VideoListActivity into the group while the stack top still reads
		// "MAIN".
		assertTrue(Flow.child(group) instanceof VideoListActivity);
		assertEquals("MAIN", BaseActivity.stack.peek());
		Flow.waitFor("the video list's reply", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void backOnAPushedScreenReturnsAndOnTheHomePageAsksBeforeClosingEverything() throws Exception {
		TabBarActivityGroup group = home(page("头条", item("新闻一", "p1") + "," + item("新闻二", "p2"), slide("图一", "直播", "u1")));
		MainActivity main = (MainActivity) Flow.child(group);
		main.findViewById(R.id.search_button).performClick();
		BaseActivity search = (BaseActivity) Flow.child(group);
		// Back from a pushed screen returns to the home page without finishing the group.
		group.onBackPressed();
		Flow.settle(100);
		assertEquals(main, Flow.child(group));
		assertFalse(group.isFinishing());
		// Back on the home page asks first: the negative button keeps everything open, while the
		// positive one finishes the home page and the pushed search screen.
		back(group);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Flow.settle(100);
		assertFalse(main.isFinishing());
		back(group);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Flow.settle(100);
		assertTrue(main.isFinishing());
		assertTrue(search.isFinishing());
	}
}
