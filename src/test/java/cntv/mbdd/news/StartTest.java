/*
 * Two end-to-end starts against FeedServer. Each launcher is set up, and Flow.follow waits up to
 * 15 s for the activity it leads to. The test checks that this is the expected tab group showing
 * the expected first tab. It then waits up to 15 s for that tab's list adapter to fill and checks
 * a known title from the sample feed.
 */
package cntv.mbdd.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.ixtato.activity.LanucherActivity;
import cn.ixtato.activity.MainActivity;
import cn.ixtato.activity.TabBarActivityGroup;
import cntv.mbdd.news.activity.IntroductionActivity;
import cntv.mbdd.news.activity.NewsActivity;
import cntv.mbdd.news.activity.NewsTabActivityGroup;

/** Each launcher, fed the sample feeds, ends on its tab screen with the list shown. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void serve() throws Exception {
		FeedServer.start();
		FeedServer.reset();
	}

	@Test
	public void newsStartOpensTheTabsWithTheSevenDayList() {
		Robolectric.buildActivity(IntroductionActivity.class).setup();
		ActivityGroup group = (ActivityGroup) Flow.follow(15000);
		assertTrue(group instanceof NewsTabActivityGroup);
		assertTrue(Flow.child(group) instanceof NewsActivity);
		ListView list = (ListView) Flow.child(group).findViewById(R.id.expandableListView);
		// The adapter is set only after the feed arrives, hence the null check. Three rows is what
		// the sample feed gives this list.
		Flow.waitFor("the news list", 15000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertTrue(Flow.texts(list).contains("[新闻联播]十二月十一日完整版"));
	}

	@Test
	public void portalStartOpensTheTabsWithTheHomePage() {
		Robolectric.buildActivity(LanucherActivity.class).setup();
		ActivityGroup group = (ActivityGroup) Flow.follow(15000);
		assertTrue(group instanceof TabBarActivityGroup);
		assertTrue(Flow.child(group) instanceof MainActivity);
		// The portal's list lives on its own first tab, MainActivity, under R.id.main_lb.
		ListView list = (ListView) Flow.child(group).findViewById(R.id.main_lb);
		// Four rows is what the sample feed gives this home list.
		Flow.waitFor("the home list", 15000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// The headline sits in its own title view outside the list, so it is read there rather
		// than through Flow.texts(list).
		assertEquals("头条：全国多地迎来今冬第一场雪", ((TextView) Flow.child(group).findViewById(R.id.main_title)).getText().toString());
		assertTrue(Flow.texts(list).contains("焦点访谈：乡村公路通到家门口"));
	}
}
