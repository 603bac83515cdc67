package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.netease.pris.hd.R;

import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.transaction.RequestManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


/**
 * The app's start as the manifest's launcher runs it: Welcome, after 2 s the cover, a tap on the
 * cover's slide image, the guide on the first run, then the home desk; a second start goes from
 * the cover straight to the desk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartChainTest {

	HttpStandIn server;

	@Before
	public void startServer() throws Exception {
		server = ContentStandIn.start();
		// the stores outlive a test in this process: start as a first run
		PrisConfig.setFirstLogin(true);
	}

	@After
	public void stop() throws Exception {
		ActivityStack.getInstance().finishAll();
		server.close();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Welcome, then after 2 s the intent it started. */
	static Intent welcomeToCover() {
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(CoverActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		return next;
	}

	/** The cover, then the intent a tap on its slide image starts. */
	static Intent coverToNext(Intent coverIntent) {
		CoverActivity cover = start(CoverActivity.class, coverIntent);
		cover.findViewById(R.id.imageView_cover_slide).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(cover).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** The whole start: Welcome, the cover, the guide when it shows (left with Back), the desk. */
	static MainActivity toDesk() {
		Intent next = coverToNext(welcomeToCover());
		if (next.getComponent().getClassName().equals(AboutGuidActivity.class.getName())) {
			AboutGuidActivity guide = start(AboutGuidActivity.class, next);
			guide.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(guide).getNextStartedActivity();
		}
		return start(MainActivity.class, next);
	}

	@Test
	public void firstStartShowsGuideThenDeskSecondStartSkipsGuide() {
		Intent next = coverToNext(welcomeToCover());
		assertEquals(AboutGuidActivity.class.getName(), next.getComponent().getClassName());

		AboutGuidActivity guide = start(AboutGuidActivity.class, next);
		guide.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = start(MainActivity.class, next);
		assertTrue(MainActivity.getInstance() == main);

		next = coverToNext(welcomeToCover());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void versionChangeShowsUpdateGuideWhoseRecommendPageGoes() {
		PrisConfig.setFirstLogin(false);
		PrisConfig.setSoftwareVersion("0.9");
		// a bound weibo account: the guide's last page offers to tell it about the update
		ContentValues account = new ContentValues();
		account.put("account", RequestManager.getInstance().getUserAccountOrDefault());
		account.put("name", "Reader on Sina");
		account.put("type_weibo", 3);
		android.net.Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(WeiboAccount.CONTENT_URI, account);

		Intent next = coverToNext(welcomeToCover());
		assertEquals(AboutGuidActivity.class.getName(), next.getComponent().getClassName());
		AboutGuidActivity guide = start(AboutGuidActivity.class, next);
		// two update pages and the recommend page
		assertEquals(3, guide.adapter.getCount());
		View recommend = guide.adapter.getView(2, null, null);
		((CheckBox) recommend.findViewById(R.id.tell_checkbox)).setChecked(false);
		recommend.findViewById(R.id.operation_btn).performClick();
		assertEquals(2, guide.adapter.getCount());
		RuntimeEnvironment.getApplication().getContentResolver().delete(row, null, null);
	}

	@Test
	public void backOnWelcomeExits() {
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(welcome.isFinishing());
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}
}
