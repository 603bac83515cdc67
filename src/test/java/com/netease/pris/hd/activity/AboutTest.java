/*
 * Checks the about screen: a server from ContentStandIn.start() is running and the start chain has
 * passed the cover before AboutActivity is built. The test compares the version label with the
 * package's versionName, waits for the recommended-app rows, then taps the first row. That tap
 * must open its tagged link in a VIEW intent and finish the screen.
 */
package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.hd.R;

import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** About: the version shows, the server's recommended apps are listed, a tap opens the app's link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AboutTest {

	HttpStandIn server;

	@Before
	public void startServer() throws Exception {
		// The server starts before the start chain runs, so the screens' first requests have
		// something to answer them.
		server = ContentStandIn.start();
		StartChainTest.coverToNext(StartChainTest.welcomeToCover());
	}

	@After
	public void stop() throws Exception {
		// Every activity is finished before the server closes, so no screen from this test
		// outlives it.
		ActivityStack.getInstance().finishAll();
		server.close();
	}

	@Test
	public void versionAndRecommendedAppsShowAndTapOpensLink() throws Exception {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
		assertEquals(a.getString(R.string.about_version) + " " + version,
				((TextView) a.findViewById(R.id.textView_version)).getText().toString());

		LinearLayout apps = (LinearLayout) a.findViewById(R.id.recommend_apps);
		// Rows are added only after the server answers, so this polls up to 200 times with 50 ms
		// sleeps (about 10 s), idling the main looper each time to run posted results.
		for (int i = 0; i < 200 && apps.getChildCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(apps.getChildCount() > 0);
		// Each row's tag holds its link, which the tap must open unchanged.
		String href = (String) apps.getChildAt(0).getTag();
		assertTrue(href.startsWith("http://" + ContentStandIn.BOOKS + "/detail/"));

		apps.getChildAt(0).performClick();
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(href, opened.getDataString());
		assertTrue(a.isFinishing());
	}
}
