/*
 * Runs one launcher under Robolectric with native graphics against FeedServer, and Flow.follow
 * waits for the ActivityGroup it leads to. The group is given time to settle, then its visible
 * texts are printed and its window is rendered to a PNG. The start system property picks the
 * launcher: only "portal" chooses LanucherActivity, and any other value, or none, gives
 * IntroductionActivity.
 */
package cntv.mbdd.news;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.ixtato.activity.LanucherActivity;
import cntv.mbdd.news.activity.IntroductionActivity;

/**
 * Not a test (mvn test skips it): the app's start. `mvn test -Dtest=Start -Dstart=news` (or
 * portal) starts that launcher under Robolectric, lets its splash run its course, then prints the
 * screen it ends on with its visible texts and saves a picture of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		FeedServer.start();
		boolean news = !"portal".equals(System.getProperty("start", "news"));
		Class<? extends Activity> launcher = news ? IntroductionActivity.class : LanucherActivity.class;
		Activity splash = Robolectric.buildActivity(launcher).setup().get();
		Activity group = Flow.follow(30000);
		// The news tabs get 6 s and the portal 4 s to load before the screen is read.
		Flow.settle(news ? 6000 : 4000);
		Activity shown = Flow.child((ActivityGroup) group);
		System.out.println("Started " + splash.getClass().getName() + ", now showing " + group.getClass().getName()
				+ " with its tab " + shown.getClass().getName() + ":");
		View screen = group.getWindow().getDecorView();
		System.out.print(Flow.texts(screen));
		// The decor view is measured and laid out at exactly 480x800, so draw works at a known
		// size; the bitmap is made the same size, so the picture is neither cropped nor padded.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory; FileOutputStream throws if target does
		// not exist there.
		File file = new File("target/start-" + (news ? "news" : "portal") + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file.getAbsolutePath());
	}
}
