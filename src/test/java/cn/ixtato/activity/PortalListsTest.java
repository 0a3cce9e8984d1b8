/*
 * Drives the portal through Robolectric from the splash screen onward, against a local feed server
 * whose replies each test registers by URL, and checks favourites, search, sharing and the MORE
 * lists. Static helpers shared with PortalHomeTest build pages, read rows and tap them. The
 * helpers here read a row's favourite icon, toggle it and check its toast, and wait for its
 * picture. Static app state outlives a test in the same JVM, so every test starts from a reset
 * server, an empty activity stack and no favourite ids.
 */
package cn.ixtato.activity;

import static cn.ixtato.activity.PortalHomeTest.back;
import static cn.ixtato.activity.PortalHomeTest.home;
import static cn.ixtato.activity.PortalHomeTest.item;
import static cn.ixtato.activity.PortalHomeTest.page;
import static cn.ixtato.activity.PortalHomeTest.played;
import static cn.ixtato.activity.PortalHomeTest.row;
import static cn.ixtato.activity.PortalHomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixtato.R;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.custom.DetialGallery;
import cn.ixtato.util.database.MyFavoriteDao;
import cn.ixtato.util.file.FileUtils;
import cntv.mbdd.news.FeedServer;
import cntv.mbdd.news.Flow;

/** Favourites, search, share and the favourites and history lists of MORE, from the portal's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class PortalListsTest {
	/**
	 * Shared slide entry for the pages these tests build; the MORE test adds a second slide beside
	 * it.
	 */
	static final String SLIDE = PortalHomeTest.slide("图一", "直播", "u1");
	/**
	 * Search URL template. The query goes in at %s already encoded, so each reply registered below
	 * is keyed by the exact text the app must send.
	 */
	static final String SEACH = "http://so.tvportal.example/service/mobile_port.php?qtext=%s&page=1&pagesize=50&type=1&highlight=0&sort=relevance";

	@Before
	public void serve() throws Exception {
		// The server's registered replies and the static app state carry over from test to test,
		// so both are emptied before each one.
		FeedServer.start();
		FeedServer.reset();
		// Without this, screens from an earlier test would stay on the activity stack.
		BaseActivity.stack.clear();
		// Favourite ids live in this static map. Clearing it keeps an earlier test's favourites
		// from showing as checked.
		Const.G_FavoriteIds.clear();
	}

	static int icon(ListView list, int pos) {
		// Returns the resource id that the favourite button's drawable was made from. The tests
		// compare it with R.drawable.collection_check (kept) and R.drawable.collection (not kept).
		return shadowOf(((ImageView) row(list, pos).findViewById(R.id.mian_favoritebtn)).getDrawable()).getCreatedFromResId();
	}

	/** Waits for a row's picture to take the place of its placeholder. */
	static void picture(ListView list, int pos) {
		ImageView image = (ImageView) row(list, pos).findViewById(R.id.mian_list_img);
		// A drawable made from a resource reports that resource's id. -1 means it was built from a
		// bitmap, so the loaded picture has replaced the placeholder.
		Flow.waitFor("row " + pos + "'s picture", 10000, () -> shadowOf(image.getDrawable()).getCreatedFromResId() == -1);
	}

	static void favourite(ListView list, int pos, String toast) {
		row(list, pos).findViewById(R.id.mian_favoritebtn).performClick();
		// The button toggles, so the toast is what tells an addition from a removal.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** The app's start: the splash, then the home list of the tabs it opens. */
	static ListView start() {
		// setup() takes the splash through create, start and resume. The tab group it opens is
		// then followed for up to 15 seconds.
		Robolectric.buildActivity(LanucherActivity.class).setup();
		Activity home = Flow.child((TabBarActivityGroup) Flow.follow(15000));
		ListView list = (ListView) home.findViewById(R.id.main_lb);
		// More than three laid-out children means the feed's rows have been drawn. The tall-screen
		// qualifier on the class gives them room.
		Flow.waitFor("the home list", 10000, () -> list.getChildCount() > 3);
		return list;
	}

	@Test
	public void aFavouriteShowsOnItsRowAndOutlivesARestartOfTheApp() {
		ListView list = start();
		// Row 1 is kept, row 2 is added and then removed, and row 3 is never touched.
		favourite(list, 1, "已加入收藏夹");
		assertEquals(R.drawable.collection_check, icon(list, 1));
		favourite(list, 2, "已加入收藏夹");
		favourite(list, 2, "已加从收藏夹删除");
		assertEquals(R.drawable.collection, icon(list, 2));
		// The in-memory ids are emptied before the next start, so the icons after it can only come
		// from what the app stored.
		Const.G_FavoriteIds.clear();
		list = start();
		assertEquals(R.drawable.collection_check, icon(list, 1));
		assertEquals(R.drawable.collection, icon(list, 2));
		assertEquals(R.drawable.collection, icon(list, 3));
	}

	@Test
	public void searchListsWhatTheQueryFindsPlaysKeepsAndSharesARowAndShowsThePromptForNothing() throws Exception {
		// Opening search sends a query with empty text. The reply with flag empty leaves the
		// prompt showing.
		FeedServer.bodies.put(String.format(SEACH, ""), "{\"flag\":\"empty\"}");
		FeedServer.bodies.put(String.format(SEACH, "xyz"), "{\"flag\":\"no_result\"}");
		// Keyed by the encoding that typing 新闻 below must produce. Any other encoding misses this
		// reply, and the results never arrive.
		FeedServer.bodies.put(String.format(SEACH, "%E6%96%B0%E9%97%BB"), "{\"flag\":\"ok\",\"list\":["
				+ "{\"DRETITLE\":\"新闻甲\",\"IMAGELINK\":\"http://img.example/home1.png\",\"PUBTIME\":\"2012-12-01\",\"DETAILSID\":\"s1\"},"
				+ "{\"DRETITLE\":\"新闻乙\",\"IMAGELINK\":\"http://img.example/home2.png\",\"PUBTIME\":\"2012-12-02\",\"DETAILSID\":\"s2\"}]}");
		TabBarActivityGroup group = home(page("头条", item("新闻一", "p1"), SLIDE));
		Flow.child(group).findViewById(R.id.search_button).performClick();
		SeachActivity search = (SeachActivity) Flow.child(group);
		View prompt = search.findViewById(R.id.seach_text);
		ListView list = (ListView) search.findViewById(R.id.seachBar_list);
		// The waiting dialog shown for the empty query closes once its reply is handled.
		Flow.waitFor("the empty query's reply", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, prompt.getVisibility());

		find(search, "新闻");
		Flow.waitFor("the results", 10000, () -> list.getChildCount() == 2);
		assertEquals(View.GONE, prompt.getVisibility());
		// Each result row shows its title and publication time on separate lines.
		assertTrue(Flow.texts(row(list, 1)).contains("新闻乙\n2012-12-02"));
		tap(list, 1);
		// Tapping row 1 plays the second result, so its DETAILSID, s2, becomes the pid.
		assertEquals("s2", played(Flow.nextStarted()).getPid());
		favourite(list, 0, "已加入收藏夹");
		// The favourite is stored with the result's DETAILSID as pid and its DRETITLE as title,
		// and is also added to the in-memory ids.
		JSONObject kept = new MyFavoriteDao(search).selectAll().getJSONObject(0);
		assertEquals("s1", kept.getString("pid"));
		assertEquals("新闻甲", kept.getString("title"));
		assertTrue(Const.G_FavoriteIds.containsKey("s1"));
		row(list, 0).findViewById(R.id.mian_share).performClick();
		assertTrue(Flow.child(group) instanceof ShareActivity);

		// Leaves the share screen. The queries that follow reuse the same search screen reference.
		back(group);
		Flow.child(group).findViewById(R.id.search_button).performClick();
		// Two identical queries in a row each open their own waiting dialog, and both dialogs must
		// close once the replies arrive.
		find(search, "xyz");
		find(search, "xyz");
		Flow.waitFor("no result", 10000, () -> prompt.getVisibility() == View.VISIBLE);
		// On no_result the list hides and the prompt takes its place.
		assertEquals(View.GONE, list.getVisibility());
		Flow.waitFor("both waiting dialogs to close", 10000, () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		find(search, "R&B");
		// The ampersand must go out as %26. Sent raw, it would end the qtext parameter and cut the
		// query short.
		Flow.waitFor("the query kept whole", 10000, () -> FeedServer.requests.contains("GET " + String.format(SEACH, "R%26B")));

		// The space between the two words is sent as +, the form encoding of a space.
		FeedServer.bodies.put(String.format(SEACH, "%E6%96%B0%E5%B9%B4+%E9%9F%B3%E4%B9%90%E4%BC%9A"), "{\"flag\":\"ok\",\"list\":["
				+ "{\"DRETITLE\":\"新年音乐会\",\"IMAGELINK\":\"http://img.example/home1.png\",\"PUBTIME\":\"2013-01-01\",\"DETAILSID\":\"s3\"}]}");
		find(search, "新年 音乐会");
		Flow.waitFor("the two-word query's results", 10000, () -> list.getVisibility() == View.VISIBLE && Flow.texts(list).startsWith("新年音乐会"));
	}

	static void find(SeachActivity search, String text) {
		((EditText) search.findViewById(R.id.seachBar_text)).setText(text);
		search.findViewById(R.id.seachBar_button).performClick();
	}

	@Test
	public void shareShowsTheUnbindButtonOfAStoredAccountOnlyAndUnbindingClearsIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// first_time is set two hours back and the lifetime is 3600000 ms (one hour), so the Sina
		// token lapsed an hour ago and its row shows no unbind button.
		long now = System.currentTimeMillis();
		app.getSharedPreferences("SinaAuth", 0).edit().putString("access_token", "t").putString("expires_in", "3600")
				.putLong("first_time", now - 7200000).putLong("expires_time", 3600000).commit();
		// Only a secret and a token secret are stored for Tencent, and that is enough for its row
		// to count as bound.
		app.getSharedPreferences("TencentAuth", 0).edit().putString("secret", "s").putString("tokenSecret", "ts").commit();
		TabBarActivityGroup group = home(page("头条", item("新闻一", "p1") + "," + item("新闻二", "p2"), SLIDE));
		ListView home = (ListView) Flow.child(group).findViewById(R.id.main_lb);
		// Row 2 is the second item, as the title handed to the share screen shows.
		row(home, 2).findViewById(R.id.mian_share).performClick();
		ShareActivity share = (ShareActivity) Flow.child(group);
		// The shared item reaches ShareActivity through the static bundle, under the class and the
		// key "item".
		assertEquals("新闻二", ((JSONObject) Const.G_Bundle.getAttribute(ShareActivity.class, "item")).getString("title"));
		ListView list = (ListView) share.findViewById(R.id.share_list);
		assertTrue(Flow.texts(row(list, 0)).contains("新浪微博"));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.mian_list_button).getVisibility());
		View unbind = row(list, 1).findViewById(R.id.mian_list_button);
		assertEquals(View.VISIBLE, unbind.getVisibility());
		unbind.performClick();
		assertEquals(View.GONE, unbind.getVisibility());
		assertEquals("已解除绑定", ShadowToast.getTextOfLatestToast());
		// Unbinding removes every Tencent preference, not just the token.
		assertTrue(app.getSharedPreferences("TencentAuth", 0).getAll().isEmpty());
		back(group);
		assertTrue(Flow.child(group) instanceof MainActivity);
	}

	@Test
	public void moreShowsFavouritesAndHistoryNewestFirstWithPicturesReplaysThemAndGoesBack() throws Exception {
		TabBarActivityGroup group = home(page("头条", item("新闻一", "p1") + "," + item("新闻二", "p2"),
				SLIDE + "," + PortalHomeTest.slide("图二", "视频", "pidV")));
		ListView home = (ListView) Flow.child(group).findViewById(R.id.main_lb);
		// radio_button5 opens MORE. With nothing kept yet, the favourites screen shows its empty
		// text.
		group.findViewById(R.id.radio_button5).performClick();
		ListView more = (ListView) Flow.child(group).findViewById(R.id.more_listview);
		tap(more, 0);
		assertEquals(View.VISIBLE, Flow.child(group).findViewById(R.id.favorites_text).getVisibility());
		back(group);
		assertTrue(Flow.child(group) instanceof MoreActivity);

		group.findViewById(R.id.radio_button1).performClick();
		favourite(home, 1, "已加入收藏夹");
		favourite(home, 2, "已加入收藏夹");
		// Row 2 is tapped before row 1, so p2 plays first and 新闻一 ends up newer than 新闻二 in the
		// history.
		tap(home, 2);
		Flow.follow(5000);
		tap(home, 1);
		Flow.follow(5000);
		// the live slide (played by address) twice, the video slide (its pid in "url") between
		DetialGallery gallery = (DetialGallery) Flow.child(group).findViewById(R.id.main_gallery);
		int first = gallery.getSelectedItemPosition();
		for (int i : new int[] { 0, 1, 0 }) {
			gallery.setSelection(first + i);
			// Lets the gallery lay out the new selection, so getSelectedView returns the slide
			// that was just selected.
			Flow.settle(100);
			gallery.performItemClick(gallery.getSelectedView(), first + i, first + i);
			Flow.follow(5000);
		}
		// as after a restart of the app: no picture in memory, their files stay
		Field cache = FileUtils.class.getDeclaredField("imageCache");
		// The map is a static field, hence get(null) below.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		group.findViewById(R.id.radio_button5).performClick();
		tap(more, 0);
		ListView list = (ListView) Flow.child(group).findViewById(R.id.favorites_list);
		// Favourites are listed newest first, since row 2 was kept after row 1.
		Flow.waitFor("the favourites", 5000, () -> Flow.texts(list).startsWith("新闻二\n新闻一"));
		picture(list, 0);
		tap(list, 0);
		assertEquals("p2", played(Flow.nextStarted()).getPid());
		Flow.child(group).findViewById(R.id.back_button).performClick();
		tap(more, 1);
		Activity history = Flow.child(group);
		ListView historyList = (ListView) history.findViewById(R.id.favorites_list);
		// Newest first: the video slide, then 新闻一 and 新闻二 in reverse order of their taps. The live
		// slide, played twice, does not appear.
		Flow.waitFor("the history", 5000, () -> Flow.texts(historyList).equals("图二\n新闻一\n新闻二\n"));
		assertEquals(View.GONE, history.findViewById(R.id.favorites_text).getVisibility());
		picture(historyList, 0);
		tap(historyList, 0);
		// The video slide's history row replays it with pidV, the pid its slide carried.
		assertEquals("pidV", played(Flow.nextStarted()).getPid());
		back(group);
		assertTrue(Flow.child(group) instanceof MoreActivity);
	}
}
