/*
 * Tests for the about screen opened from the tab group's info button, with the feed server
 * answering the update and feedback requests. The @Before method launches the group fresh after
 * clearing static state kept across tests, taps info and waits for the three rows. Each test then
 * works through the group's current child activity. submit fills the feedback form and returns
 * whichever toast the tap produced, whether it came from local checks or from the server's reply.
 */
package cntv.mbdd.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixtato.base.BaseActivity;
import cn.ixtato.base.Const;
import cn.ixtato.service.DownloadAppService;
import cntv.mbdd.news.activity.NewsAboutActivity;
import cntv.mbdd.news.activity.NewsFeedbackActivity;
import cntv.mbdd.news.activity.NewsTabActivityGroup;

/** The news app's about tab (info button), its update check and the feedback tab it leads to. */
@RunWith(RobolectricTestRunner.class)
public class NewsAboutTest {
	/**
	 * Feedback posts go to this URL, and each test puts its body to choose the reply.
	 */
	private static final String FEEDBACK_URL = "http://203.0.113.10/index.php?action=feedback-creat";
	private NewsTabActivityGroup group;
	private ListView rows;

	@Before
	public void openAbout() throws Exception {
		// start returns at once after the first test, and reset drops the bodies and requests the
		// previous test left.
		FeedServer.start();
		FeedServer.reset();
		// These statics outlive each test in the same JVM, so they are cleared before the group is
		// launched.
		NewsTabActivityGroup.tabtagStack.clear();
		BaseActivity.mBaseActivity = null;
		group = Flow.launch(NewsTabActivityGroup.class, new Intent());
		Flow.child(group).findViewById(R.id.infoButton).performClick();
		rows = (ListView) Flow.child(group).findViewById(R.id.project_listview);
		// The rows may not be filled when the click returns, so the test waits until three child
		// views exist.
		Flow.waitFor("the about rows", 5000, () -> rows.getChildCount() == 3);
	}

	@Test
	public void infoButtonOpensAboutWithThreeRowsAndBackReturns() {
		assertTrue(Flow.child(group) instanceof NewsAboutActivity);
		assertEquals("版权信息\n检查更新\n意见反馈\n", Flow.texts(rows));
		int[] icons = { R.drawable.info, R.drawable.refresh, R.drawable.feedback };
		for (int i = 0; i < 3; i++) {
			ImageView icon = (ImageView) rows.getChildAt(i).findViewById(R.id.imageView1);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// The back button and the back key are each checked to return to MAIN, and info is tapped
		// again in between to reopen the about screen.
		Flow.child(group).findViewById(R.id.backButton).performClick();
		assertEquals("MAIN", NewsTabActivityGroup.m_tabHost.getCurrentTabTag());

		Flow.child(group).findViewById(R.id.infoButton).performClick();
		Flow.child(group).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("MAIN", NewsTabActivityGroup.m_tabHost.getCurrentTabTag());
	}

	@Test
	public void checkUpdateSaysLatestOrOffersTheNewerPackage() {
		// With versionCode 1 the test expects the latest-version toast and no dialog. With 2 it
		// expects the update dialog.
		FeedServer.bodies.put(Const.G_UPDATE_URL, update(1));
		// Row 1 is the update check. Its request runs off the main thread, hence the wait that
		// follows.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Flow.waitFor("the latest-version toast", 10000, () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		FeedServer.bodies.put(Const.G_UPDATE_URL, update(2));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Flow.waitFor("the update dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] service = new Intent[1];
		// The service may be started after the click returns, so the started-service queue is
		// polled.
		Flow.waitFor("the download service", 5000, () -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		assertEquals(DownloadAppService.class.getName(), service[0].getComponent().getClassName());
		assertEquals("http://app.example/news.apk", service[0].getStringExtra("Url"));
	}

	@Test
	public void feedbackRowPostsTheFormAndShowsTheReply() throws Exception {
		NewsFeedbackActivity feedback = openFeedback();
		FeedServer.bodies.put(FEEDBACK_URL, "{\"errtype\":0}");
		// The note is padded with spaces, and the expected POST below shows it trimmed.
		assertEquals("提交成功", submit(feedback, " 节目很好 ", "13800000000"));
		// The expected line follows the requests format: the method, the URL, then a space and the
		// form-encoded fields in this order.
		assertEquals("POST " + FEEDBACK_URL + " content=" + URLEncoder.encode("节目很好", "UTF-8")
				+ "&contact=13800000000&appplat=android&appversion=xwlb_v1.0&phoneversion="
				+ URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"), FeedServer.requests.get(FeedServer.requests.size() - 1));

		FeedServer.bodies.put(FEEDBACK_URL, "{\"errtype\":1,\"msg\":\"提交过于频繁\"}");
		assertEquals("提交过于频繁", submit(feedback, "好", "a.b@c-d.com"));
		// An empty reply and a non-JSON reply both still give the success toast. After the entry
		// is removed, the request falls through to the stubs folder, and the network-error toast
		// is expected.
		FeedServer.bodies.put(FEEDBACK_URL, "");
		assertEquals("提交成功", submit(feedback, "好", "1"));
		FeedServer.bodies.put(FEEDBACK_URL, "ok");
		assertEquals("提交成功", submit(feedback, "好", "1"));
		FeedServer.bodies.remove(FEEDBACK_URL);
		assertEquals("网络异常，请检查网络连接状况", submit(feedback, "好", "1"));

		// Back from feedback returns to the MORE_ABOUT tab.
		feedback.findViewById(R.id.backButton).performClick();
		assertEquals("MORE_ABOUT", NewsTabActivityGroup.m_tabHost.getCurrentTabTag());
	}

	@Test
	public void feedbackRefusesBlankLongOrBadInputWithoutPosting() {
		NewsFeedbackActivity feedback = openFeedback();
		assertEquals("联系方式或意见内容不能为空", submit(feedback, "  ", "13800000000"));
		assertEquals("联系方式或意见内容不能为空", submit(feedback, "好", " "));
		// new char[50] holds fifty NULs, and each becomes the same character, so the note is
		// exactly fifty long. Fifty characters pass the length check, and fifty-one are refused.
		String fifty = new String(new char[50]).replace('\0', '好');
		assertEquals("意见内容不能超过50个字", submit(feedback, fifty + "好", "13800000000"));
		// The fifty-character note passes, so only the contact is at fault in these two cases.
		assertEquals("您输入的联系方式有误!", submit(feedback, fifty, "138-0000"));
		assertEquals("您输入的联系方式有误!", submit(feedback, fifty, "a@b"));
		// Every refusal happens locally, so nothing reached the server.
		assertTrue(FeedServer.requests.isEmpty());
	}

	private NewsFeedbackActivity openFeedback() {
		// Row 2 opens feedback, and the cast right after relies on the group's child being
		// replaced by the time the click returns.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		return (NewsFeedbackActivity) Flow.child(group);
	}

	/** Fills the form, taps submit and returns the toast it brings. */
	private static String submit(NewsFeedbackActivity feedback, String note, String contact) {
		((EditText) feedback.findViewById(R.id.feedback_note)).setText(note);
		((EditText) feedback.findViewById(R.id.feedback_nickname)).setText(contact);
		// The count is taken before the click, so a toast whose text matches the previous one
		// still counts as new.
		int shown = ShadowToast.shownToastCount();
		feedback.findViewById(R.id.feedback_submit).performClick();
		Flow.waitFor("a toast", 10000, () -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String update(int versionCode) {
		return "<update><versionCode>" + versionCode + "</versionCode><versionName>1." + versionCode
				+ "</versionName><url>http://app.example/news.apk</url></update>";
	}
}
