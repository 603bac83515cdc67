package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.netease.pris.hd.R;
import com.netease.update.CheckVersionService;

import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The update check reads update.xml from the update host through the proxy: a newer version opens
 * PRISActivityUpdate (asked from the settings; that job from the desk: DeskOfflineAndUpdateTest) or
 * posts the notification (in the background); the current version gives the "already newest" toast.
 * The data set offers 1.0.2; the app is 1.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CheckUpdateTest {

	HttpStandIn server;
	Application app;

	@Before
	public void startServer() throws Exception {
		server = ContentStandIn.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() throws Exception {
		server.close();
	}

	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(Boolean.TRUE, done.call());
	}

	/** Starts the check as the settings' button or the app's start does, and runs the service. */
	void check(boolean show) {
		CheckVersionService.start(app, show);
		Intent intent = shadowOf(app).getNextStartedService();
		Robolectric.buildService(CheckVersionService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void newerVersionInBackgroundPostsNotification() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		check(false);
		await(() -> shadowOf(nm).getNotification(101) != null);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A later check that finds a newer version: tapping the notification opens that version, not the first one. */
	@Test
	public void laterNotificationOpensTheNewerVersion() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		check(false);
		await(() -> shadowOf(nm).getNotification(101) != null);
		File data = File.createTempFile("content", ".txt");
		data.deleteOnExit();
		Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/data/content.txt").toPath()),
				StandardCharsets.UTF_8).replace("update\t1.0.2\t", "update\t1.0.3\t").getBytes(StandardCharsets.UTF_8));
		new ContentStandIn(data).install(server);
		check(false);
		await(() -> "1.0.3".equals(shadowOf(shadowOf(nm).getNotification(101).contentIntent).getSavedIntent()
				.getStringExtra("version")));
	}

	@Test
	public void currentVersionSaysAlreadyNewest() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.2";
		check(true);
		String newest = app.getString(R.string.version_already_newest);
		await(() -> newest.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A partial package that does not match: the resumed file fails the md5 check, is dropped, nothing is installed. */
	@Test
	public void resumedPackageWithWrongMd5IsDeletedNotInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		StartChainTest.coverToNext(StartChainTest.welcomeToCover());
		check(true);
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		File apk = new File(Environment.getExternalStorageDirectory(), "prisHD/download/reader-1.0.2.apk");
		apk.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(apk);
		out.write("9.".getBytes("utf-8"));
		out.close();
		PRISActivityUpdate update = StartChainTest.start(PRISActivityUpdate.class, shadowOf(app).getNextStartedActivity());
		update.findViewById(R.id.update_confirm_yes).performClick();
		String failed = app.getString(R.string.new_package_download_md5_error);
		await(() -> {
			TextView alert = (TextView) update.findViewById(R.id.alert_msg);
			return alert != null && failed.equals(alert.getText().toString());
		});
		assertFalse(apk.exists());
		assertNull(shadowOf(update).getNextStartedActivity());
	}
}
