/*
 * Tests for the MORE tab, which lists recommended apps fetched as JSON from LIST_URL. Each app
 * gets a button whose label and action depend on the shadow package manager: installed at the
 * listed version, installed older, a downloaded archive present, or none of these. Downloads go
 * through DownloadAppService, which the tests build and start by hand from the intent a tap
 * queued. The service writes into dir, posts a notification per download and keeps a static map
 * that must be empty once each download ends. @Before resets the static state of BaseActivity and
 * the service, so one test's packages or downloads don't carry into the next.
 */
package cntv.mbdd.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.ixtato.base.BaseActivity;
import cn.ixtato.service.DownloadAppService;
import cn.ixtato.util.MD5;
import cn.ixtato.util.file.FileUtils;
import cntv.mbdd.news.activity.NewsRecommendActivity;
import cntv.mbdd.news.activity.NewsTabActivityGroup;

/** The news app's MORE tab: recommended apps, their buttons and the download service. */
@RunWith(RobolectricTestRunner.class)
public class NewsRecommendTest {
	private static final String LIST_URL = "http://app.videoportal.example/special/2012/xml/PAGE1362388033787620.xml";
	/**
	 * The first test checks that this image is cached under the MD5 of this whole string.
	 */
	private static final String IMAGE = "http://img.example/home1.png?recommend";
	private Application app;
	private NotificationManager notifications;
	private File dir;

	@Before
	public void reset() throws Exception {
		FeedServer.start();
		FeedServer.reset();
		NewsTabActivityGroup.tabtagStack.clear();
		// Static fields persist between tests in one JVM, so they are nulled before each test.
		BaseActivity.packageManager = null;
		BaseActivity.m_service = null;
		DownloadAppService.getNotificationMap().clear();
		// External storage is reported as mounted, and dir is built from the SD card path that
		// FileUtils gives.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// as on a device: a missing image file decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		app = RuntimeEnvironment.getApplication();
		notifications = app.getSystemService(NotificationManager.class);
		dir = new File(FileUtils.GetSDCardPath() + "CntvNews/app");
	}

	@Test
	public void moreTabListsTheAppsWithTheirButtonAndBackReturns() {
		// a.run is installed at the listed version, giving open. b.update is installed older than
		// the listed 2, giving update. c.open exists only as an archive in dir, giving install.
		// d.new is absent, giving download.
		install("a.run", 2, null);
		install("b.update", 1, null);
		install("c.open", 3, new File(dir, "C.apk").getPath());
		NewsTabActivityGroup group = Flow.launch(NewsTabActivityGroup.class, new Intent());
		Flow.child(group).findViewById(R.id.infoButton).performClick();
		// only the apps marked common or for this market (000001 in assets/market.properties) are listed
		ListView list = openMore(group, "{'title':'A','package':'a.run','versionCode':2,'mark':'common','image':'" + IMAGE + "'},"
				+ "{'title':'B','package':'b.update','versionCode':2,'mark':'000002,000001,'},{'title':'X','mark':''},"
				+ "{'title':'C','package':'c.open','versionCode':3,'mark':'common'},{'title':'Y','mark':'000002,'},"
				+ "{'title':'D','package':'d.new','versionCode':1,'mark':'common'}");
		// X and Y are left out, because one has an empty mark and the other names only another
		// market.
		assertEquals("A\n打开\nB\n更新\nC\n安装\nD\n下载\n", Flow.texts(list));
		assertEquals(View.GONE, Flow.child(group).findViewById(R.id.base_activity_navigation).getVisibility());
		ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.mian_list_img);
		// The test waits until the cached bitmap exists and is the same object the row shows, so
		// the image came from the file cache.
		Flow.waitFor("the row image", 10000, () -> FileUtils.loadCacheBitMap(MD5.md5(IMAGE)) != null
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() == FileUtils.loadCacheBitMap(MD5.md5(IMAGE)));

		// Row 2 is C, whose archive is present. Its tap starts the installer's view intent for
		// that file at once, without the service.
		button(list, 2).performClick();
		Intent installer = Flow.nextStarted();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(new File(dir, "C.apk")), installer.getData());

		Flow.child(group).findViewById(R.id.backButton).performClick();
		assertEquals("MAIN", NewsTabActivityGroup.m_tabHost.getCurrentTabTag());
	}

	@Test
	public void downloadFetchesThePackageAndOpensTheInstaller() throws Exception {
		FeedServer.bodies.put("http://app.example/w.apk", "apk bytes");
		ListView list = openMore(Flow.launch(NewsTabActivityGroup.class, new Intent()), row("W", "http://app.example/w.apk"));
		button(list, 0).performClick();
		// The tap only queues the service intent, and the download runs once the service is built
		// and started below.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("http://app.example/w.apk", service.getStringExtra("Url"));
		// The first download's info carries order 0, and its notification is read below under id
		// 0.
		assertEquals(0, new JSONObject(service.getStringExtra("downappInfo")).getInt("order"));
		Robolectric.buildService(DownloadAppService.class, service).create().startCommand(0, 1);
		assertEquals("W正在下载", shadowOf(notifications).getNotification(0).tickerText);

		Intent[] installer = new Intent[1];
		Flow.waitFor("the installer", 10000, () -> (installer[0] = Flow.nextStarted()) != null);
		// The package is saved as the title plus .apk, and the W.TMPS file is gone once the
		// download completes.
		File apk = new File(dir, "W.apk");
		assertEquals(Uri.fromFile(apk), installer[0].getData());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		assertEquals("apk bytes", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		assertFalse(new File(dir, "W.TMPS").exists());
		// A finished download leaves no notification and an empty map.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertTrue(DownloadAppService.getNotificationMap().isEmpty());
	}

	@Test
	public void downloadsRefuseTheSameTitleAndAFourthAndShowAFailure() throws Exception {
		ListView list;
		// downloads from this socket hang until it closes
		try (ServerSocket silent = new ServerSocket(0, 8, InetAddress.getLoopbackAddress())) {
			String hang = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			list = openMore(Flow.launch(NewsTabActivityGroup.class, new Intent()), row("W", hang) + ","
					+ row("X", hang) + "," + row("Y", hang) + "," + row("Z", "http://app.example/z.apk"));
			// Three running downloads reach the limit.
			for (int i = 0; i < 3; i++) {
				button(list, i).performClick();
				Robolectric.buildService(DownloadAppService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
			}
			// Tapping the same title again and tapping a fourth app are both refused with a toast,
			// and neither queues a service.
			button(list, 0).performClick();
			assertEquals("此应用已在下载中", ShadowToast.getTextOfLatestToast());
			button(list, 3).performClick();
			assertEquals("最多同时下载三个应用", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app).getNextStartedService());
		}
		// Closing the socket ends the three hanging downloads, so the test waits for their map
		// entries to go.
		Flow.waitFor("the broken downloads", 10000, () -> DownloadAppService.getNotificationMap().isEmpty());
		// With the slots free, Z can start. Its URL has no body entry, and the test expects a
		// failure notification read under id 3.
		button(list, 3).performClick();
		Robolectric.buildService(DownloadAppService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Flow.waitFor("the 404", 10000, () -> DownloadAppService.getNotificationMap().isEmpty());
		assertEquals("Z下载失败", shadowOf(notifications).getNotification(3).tickerText);
		// Four notifications remain, one for each download that was started.
		assertEquals(4, shadowOf(notifications).size());
	}

	/** Taps MORE's indicator in the tab widget and waits for the list served for it. */
	private static ListView openMore(NewsTabActivityGroup group, String items) {
		// The items are JSON object texts joined with commas and placed in the result array the
		// app reads.
		FeedServer.bodies.put(LIST_URL, "{'data':{'result':[" + items + "]}}");
		// Tab index 1 of the widget is MORE's indicator, and it must be shown before it is
		// clicked.
		View indicator = NewsTabActivityGroup.m_tabHost.getTabWidget().getChildTabViewAt(1);
		assertTrue(indicator.isShown());
		indicator.performClick();
		assertTrue(Flow.child(group) instanceof NewsRecommendActivity);
		ListView list = (ListView) Flow.child(group).findViewById(R.id.project_listview);
		// The wait ends only once the adapter is set and every item has a child view, so rows can
		// be read by position.
		Flow.waitFor("the recommended apps", 10000, () -> list.getAdapter() != null && list.getChildCount() == list.getCount());
		return list;
	}

	private static String row(String title, String url) {
		// Every row is marked common so it is always listed.
		return "{'title':'" + title + "','url':'" + url + "','package_size':0.1,'mark':'common'}";
	}

	private static TextView button(ListView list, int position) {
		return (TextView) list.getChildAt(position).findViewById(R.id.btn_download);
	}

	/** An installed package, or with a path, the package a downloaded archive holds. */
	private void install(String name, int versionCode, String archive) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionCode = versionCode;
		// Without an archive the package counts as installed. With one, the archive path is mapped
		// to the package info, like a downloaded file that is not yet installed.
		if (archive == null) {
			shadowOf(app.getPackageManager()).installPackage(info);
		} else {
			shadowOf(app.getPackageManager()).setPackageArchiveInfo(archive, info);
		}
	}
}
