/*
 * Tests for the news list tab. openTabs stores a MainConfig with two list URLs on the App,
 * launches the tab group and returns its child, which then fills its list from whatever the feed
 * server holds for those URLs. Helpers read the list's visible text and the three date fields, and
 * drive the date picker dialog. Each test puts its bodies before the launch or click that makes
 * the app fetch them.
 */
package cntv.mbdd.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cntv.mbdd.entity.MainConfig;
import cntv.mbdd.news.activity.App;
import cntv.mbdd.news.activity.NewsActivity;
import cntv.mbdd.news.activity.NewsTabActivityGroup;
import cntv.mbdd.util.Constants;

/** The MAIN tab (NewsActivity) of the news tabs: the 7-day list, the 30-day picker and refresh. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
	/**
	 * L30 already carries a query, so the app appends &time= and the chosen day to it, as the keys
	 * used below show.
	 */
	static final String L7 = "http://news.example/list7.json", L30 = "http://news.example/list30.json?type=day";
	Activity news;

	@Before
	public void serve() throws Exception {
		FeedServer.start();
		FeedServer.reset();
		NewsTabActivityGroup.tabtagStack.clear();
	}

	/** The tabs as the splash leaves them once the config came; news is the MAIN tab. */
	static Activity openTabs() {
		MainConfig config = new MainConfig();
		config.setNewListUrl(L7);
		config.setListUrl(L30);
		((App) RuntimeEnvironment.getApplication()).setMainConfig(config);
		// The group is launched with a null intent after the config is set, so the list URLs must
		// be on the App before this call.
		return Flow.child(Flow.launch(NewsTabActivityGroup.class, null));
	}

	/** A list reply with serverTime 2012-12-12 12:00 UTC and a row per title (pid p0, p1...). */
	static String list(String... titles) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < titles.length; i++) {
			// A comma goes before every row but the first. Row i gets pid p+i and image number
			// i+1, so list("a", "b") gives pids p0 and p1 and images news1 and news2.
			rows.append(i == 0 ? "" : ",").append("{\"videoTitle\":\"" + titles[i] + "\",\"videoPlayID\":\"p" + i
					+ "\",\"videoImage\":\"http://img.example/news" + (i + 1) + ".png\"}");
		}
		return "{\"serverTime\":1355313600000,\"videoList\":[" + rows + "]}";
	}

	String listed() {
		ListView list = (ListView) news.findViewById(R.id.expandableListView);
		// A hidden list counts as empty, so waits never match text the list still holds while
		// hidden.
		return list.getVisibility() == View.VISIBLE ? Flow.texts(list) : "";
	}

	String text(int id) {
		return ((TextView) news.findViewById(id)).getText().toString();
	}

	String date() {
		// The fields are joined with dashes and no padding, giving text like 2012-3-5.
		return text(R.id.columnList_info_dateYear) + "-" + text(R.id.columnList_info_dateMonth) + "-" + text(R.id.columnList_info_dateDay);
	}

	void waitForList(String title) {
		Flow.waitFor(title, 15000, () -> listed().contains(title));
	}

	void click(int id) {
		news.findViewById(id).performClick();
	}

	DatePickerDialog picker() {
		return (DatePickerDialog) ShadowDialog.getLatestDialog();
	}

	void pick(int year, int month, int day) {
		// updateDate followed by the positive button fires the picker's date callback, as a user's
		// choice would.
		picker().updateDate(year, month, day);
		picker().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void sevenDayListShowsEachItemWithItsImageAndTheServerDate() {
		FeedServer.bodies.put(L7, list("早间新闻", "晚间新闻"));
		news = openTabs();
		waitForList("晚间新闻");
		assertTrue(listed().contains("早间新闻"));
		assertEquals("2012-12-12", date());
		// cancelWaitingDialog must return within a second, and the dialog closing is waited for
		// separately.
		long called = System.currentTimeMillis();
		((NewsActivity) news).cancelWaitingDialog();
		assertTrue(System.currentTimeMillis() - called < 1000);
		Flow.waitFor("the waiting dialog to close", 5000, () -> !ShadowDialog.getLatestDialog().isShowing());
		// The second row's image comes from a download, so the test waits until its drawable is a
		// bitmap decoded from a file path.
		ImageView image = (ImageView) ((ListView) news.findViewById(R.id.expandableListView)).getChildAt(1).findViewById(R.id.imageView1);
		Flow.waitFor("the row image", 10000, () -> image.getDrawable() instanceof BitmapDrawable
				&& shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath() != null);
	}

	@Test
	public void replyWithoutVideoListShowsTheEmptyLabel() {
		FeedServer.bodies.put(L7, "{\"serverTime\":1355313600000}");
		news = openTabs();
		// A reply without videoList shows the label and hides the list.
		Flow.waitFor("the empty label", 15000, () -> news.findViewById(R.id.List_info_label).getVisibility() == View.VISIBLE);
		assertEquals("未找到符合该条件的结果", text(R.id.List_info_label));
		assertEquals(View.GONE, news.findViewById(R.id.expandableListView).getVisibility());
	}

	@Test
	public void thirtyDaysOpensThePickerAfterServerTimeAndLoadsTheChosenDay() {
		// This reply has no serverTime, and the next steps expect the 30-day radio to give only a
		// network-error toast instead of the picker.
		FeedServer.bodies.put(L7, "{\"videoList\":[]}");
		news = openTabs();
		Flow.waitFor("the list reply", 15000, () -> ((ListView) news.findViewById(R.id.expandableListView)).getAdapter() != null);
		click(R.id.thirtydaysradio);
		assertEquals("网络异常，请检查网络连接状况!", ShadowToast.getTextOfLatestToast());
		FeedServer.bodies.put(L7, list("早间新闻", "晚间新闻"));
		// Back on 7 days, L7 is refetched, this time with a server time, and after that 30 days
		// opens the picker.
		click(R.id.sevendaysradio);
		waitForList("晚间新闻");
		click(R.id.thirtydaysradio);
		assertTrue(picker().isShowing());
		assertEquals(View.VISIBLE, news.findViewById(R.id.columnList_info_timeRootLayout).getVisibility());
		// updateDate takes a zero-based month, so pick(2012, 2, 5) makes the app request
		// time=20120305 and show 2012-3-5.
		FeedServer.bodies.put(L30 + "&time=20120305", list("三月五日新闻", "三月五日晚间"));
		pick(2012, 2, 5);
		waitForList("三月五日晚间");
		assertEquals("2012-3-5", date());
		// "{}" carries no list, so the empty label with the sousuo_result text is expected.
		FeedServer.bodies.put(L30 + "&time=20121106", "{}");
		// The search button reopens the picker for another day.
		click(R.id.columnList_info_searchBtn);
		pick(2012, 10, 6);
		Flow.waitFor("the empty label", 15000, () -> news.findViewById(R.id.List_info_label).getVisibility() == View.VISIBLE);
		assertEquals(news.getString(R.string.sousuo_result), text(R.id.List_info_label));
	}

	@Test
	public void refreshInThirtyDayModeReloadsTheConfigAndThenTheThirtyDayListOfTheShownDate() {
		FeedServer.bodies.put(L7, list("早间新闻", "晚间新闻"));
		news = openTabs();
		waitForList("晚间新闻");
		click(R.id.thirtydaysradio);
		// The picker is dismissed without a choice, so the shown date stays the server's.
		picker().dismiss();
		// In 30-day mode, refresh first fetches this config, whose listUrl is L30 again. It then
		// reloads the 30-day list for the date still shown, which is why the next key carries that
		// date.
		FeedServer.bodies.put("http://app.example/special/2012/xml/news/config/index.json", "{\"data\":{\"cctv1\":\"http://live.example/new1.json\","
				+ "\"cctv4\":\"\",\"cctv13\":\"\",\"listUrl\":\"" + L30 + "\",\"newListUrl\":\"http://news.example/new7.json\"}}");
		FeedServer.bodies.put(L30 + "&time=20121212", list("十二日新闻", "十二日晚间"));
		click(R.id.refreshButton);
		waitForList("十二日晚间");
		// The cctv1 value from the reloaded config is written to the static Constants field.
		assertEquals("http://live.example/new1.json", Constants.CCTV1_LIVE_JSON);
		assertEquals(View.VISIBLE, news.findViewById(R.id.columnList_info_timeRootLayout).getVisibility());
		assertEquals("2012-12-12", date());
	}
}
