/*
 * Opens the MORE tab after PortalLiveTest.launch, then checks each menu row's screen, the feedback
 * form and the recommended-apps list. Feedback replies come from the local feed server and are
 * judged by the toast they leave. Each app's state comes from packages installed into
 * Robolectric's package manager. Static state in BaseActivity and DownloadAppService is emptied
 * first, since it would otherwise carry over between tests.
 */
package cn.ixtato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixtato.R;
import cn.ixtato.base.BaseActivity;
import cn.ixtato.service.DownloadAppService;
import cntv.mbdd.news.FeedServer;
import cntv.mbdd.news.Flow;

/** The MORE menu, about, feedback and the recommended apps. */
@RunWith(RobolectricTestRunner.class)
public class PortalMoreTest {
	/**
	 * The feedback form is posted here. A reply of 1 counts as success; 0, or no reply at all,
	 * counts as failure.
	 */
	static final String FEEDBACK = "http://203.0.113.10/idea/index.php?action=main-PutNote";
	static final String RECOMMEND = "http://app.tvportal.example/special/2012/xml/PAGE1347275645215194.xml";
	TabBarActivityGroup group;

	@Before
	public void start() throws Exception {
		// Both this static field and the static notification map are emptied before each test.
		BaseActivity.packageManager = null;
		DownloadAppService.getNotificationMap().clear();
		group = PortalLiveTest.launch();
		group.findViewById(R.id.radio_button5).performClick();
	}

	/** Taps a row of the MORE menu and returns the screen it opened. */
	Activity more(int row) {
		// Waits for all five rows before tapping, since the menu is read again after each return
		// to MORE.
		AdapterView<?> menu = PortalLiveTest.rows(Flow.child(group), R.id.more_listview, 5);
		menu.performItemClick(menu.getChildAt(row), row, row);
		return Flow.child(group);
	}

	@Test
	public void moreRowsOpenTheirTabsAndAboutShowsItsPage() {
		AdapterView<?> menu = PortalLiveTest.rows(Flow.child(group), R.id.more_listview, 5);
		// The header 更多 is read from the window as well, so there are six lines for five rows.
		assertEquals("更多\n收藏\n历史\n关于\n意见反馈\n推荐\n", Flow.texts(Flow.child(group).getWindow().getDecorView()));
		Class<?>[] screens = { FavoritesActivity.class, FavoritesActivity.class, AboutActivity.class,
				FeedbackActivity.class, RecommendActivity.class };
		for (int row = 0; row < 5; row++) {
			String label = ((TextView) menu.getChildAt(row).findViewById(R.id.mian_list_title)).getText().toString();
			Activity screen = more(row);
			assertEquals(screens[row], screen.getClass());
			assertEquals(label, PortalColumnsTest.title(screen));
			// Row 2 is About, whose text includes the version line.
			if (row == 2) {
				assertTrue(Flow.texts(screen.getWindow().getDecorView()).contains("关于我们\n当前版本：1.0"));
			}
			PortalLiveTest.back(group);
			assertTrue(Flow.child(group) instanceof MoreActivity);
		}
	}

	/** Fills the feedback form, submits it and returns the toast shown once any request is done. */
	static String submit(Activity feedback, String note, String nickname) {
		((EditText) feedback.findViewById(R.id.feedback_note)).setText(note);
		((EditText) feedback.findViewById(R.id.feedback_nickname)).setText(nickname);
		// Reset so that a toast from the previous submission cannot satisfy the wait.
		ShadowToast.reset();
		feedback.findViewById(R.id.feedback_submit).performClick();
		Flow.waitFor("a toast", 10000, () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void feedbackPostsNoteAndNicknameUnderTheWaitingDialog() throws Exception {
		FeedServer.bodies.put(FEEDBACK, "1");
		Activity feedback = more(3);
		((EditText) feedback.findViewById(R.id.feedback_note)).setText(" 节目很好 ");
		((EditText) feedback.findViewById(R.id.feedback_nickname)).setText("观众");
		feedback.findViewById(R.id.feedback_submit).performClick();
		// Right after the click, the latest dialog is the waiting dialog. It must close by the
		// time the success toast shows.
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		Flow.waitFor("the reply", 10000, () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(waiting.isShowing());
		String form = FeedServer.requests.stream().filter(r -> r.startsWith("POST " + FEEDBACK + " ")).findFirst().get();
		// The note's surrounding spaces are trimmed before posting, and both fields are
		// form-encoded in UTF-8.
		assertTrue(form.contains("note=" + URLEncoder.encode("节目很好", "UTF-8")));
		assertTrue(form.contains("nickname=" + URLEncoder.encode("观众", "UTF-8")));
	}

	@Test
	public void feedbackRefusesBlankOrLongFieldsAndReportsAFailedReply() {
		Activity feedback = more(3);
		int requests = FeedServer.requests.size();
		// A nickname of only a space counts as blank.
		assertEquals("昵称或意见内容不能为空", submit(feedback, "好", " "));
		// 51 characters is one over the note limit.
		assertEquals("意见内容不能超过50个字", submit(feedback, new String(new char[51]).replace('\0', '好'), "观众"));
		// Eleven characters is one over the nickname limit.
		assertEquals("昵称不能超过10个字", submit(feedback, "好", "十一个字的昵称十一个字"));
		// Refused forms send no request.
		assertEquals(requests, FeedServer.requests.size());
		FeedServer.bodies.put(FEEDBACK, "0");
		// Exactly 50 and 10 characters pass the checks, so the reply decides the outcome, and 0
		// gives failure.
		assertEquals("提交失败", submit(feedback, new String(new char[50]).replace('\0', '好'), "十个字的昵称十个字的"));
		FeedServer.bodies.remove(FEEDBACK);
		// With no body registered the request fails, and the same failure toast shows.
		assertEquals("提交失败", submit(feedback, "好", "观众"));
	}

	static void install(String name, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void recommendedAppsShowDownloadUpdateOrOpenAndTheirButtonsWork() throws Exception {
		FeedServer.bodies.put(RECOMMEND, "{\"data\":{\"result\":["
				+ "{\"mark\":\"common\",\"title\":\"应用甲\",\"package\":\"com.example.a\",\"versionCode\":1,\"url\":\"http://apps.example/a.apk\"},"
				+ "{\"mark\":\"common\",\"title\":\"应用乙\",\"package\":\"com.example.b\",\"versionCode\":3},"
				+ "{\"mark\":\"common\",\"title\":\"应用丙\",\"package\":\"com.example.c\",\"versionCode\":2}]}}");
		// b is installed at version 2, below its listed 3, so it shows 更新. c matches its listed 2,
		// so it shows 打开. a is absent, so it shows 下载.
		install("com.example.b", 2);
		install("com.example.c", 2);
		ComponentName main = new ComponentName("com.example.c", "com.example.c.Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// c needs a launcher activity so that its open button has something to start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);

		Activity recommend = more(4);
		AdapterView<?> apps = PortalLiveTest.rows(recommend, R.id.project_listview, 3);
		assertEquals("应用甲\n下载\n应用乙\n更新\n应用丙\n打开\n", Flow.texts(apps));

		apps.getChildAt(2).findViewById(R.id.btn_download).performClick();
		assertEquals(main, Flow.nextStarted().getComponent());
		apps.getChildAt(0).findViewById(R.id.btn_download).performClick();
		// The download button starts DownloadAppService with the apk url under "Url" and the app's
		// JSON under "downappInfo".
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadAppService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://apps.example/a.apk", service.getStringExtra("Url"));
		assertEquals("应用甲", new JSONObject(service.getStringExtra("downappInfo")).getString("title"));
	}

	@Test
	public void recommendedAppRefusesAnAppAlreadyDownloadingOrAFourthDownload() {
		FeedServer.bodies.put(RECOMMEND, "{\"data\":{\"result\":[{\"mark\":\"common\",\"title\":\"应用甲\"},{\"mark\":\"common\",\"title\":\"应用乙\"}]}}");
		AdapterView<?> apps = PortalLiveTest.rows(more(4), R.id.project_listview, 2);
		// An entry under the title 应用甲 marks that app as already downloading.
		DownloadAppService.getNotificationMap().put("应用甲", new Notification());
		apps.getChildAt(0).findViewById(R.id.btn_download).performClick();
		assertEquals("此应用已在下载中", ShadowToast.getTextOfLatestToast());
		// Three entries in all reach the limit, so a fourth download is refused.
		DownloadAppService.getNotificationMap().put("2", new Notification());
		DownloadAppService.getNotificationMap().put("3", new Notification());
		apps.getChildAt(1).findViewById(R.id.btn_download).performClick();
		assertEquals("最多同时下载三个应用", ShadowToast.getTextOfLatestToast());
		// Neither refusal starts the service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
