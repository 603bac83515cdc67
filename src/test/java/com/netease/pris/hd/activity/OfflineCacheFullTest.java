package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.activity.util.NotifyUtils;
import com.netease.http.cache.CacheManager;
import com.netease.pris.offline.OfflineNotifier;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.offline.ProcessResult;
import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** A full offline cache posts a notice whose tap opens the error screen, which clears the cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OfflineCacheFullTest {

	HttpStandIn server;

	@Before
	public void startServer() throws Exception {
		server = ContentStandIn.start();
		StartChainTest.coverToNext(StartChainTest.welcomeToCover());
	}

	@After
	public void stop() throws Exception {
		ActivityStack.getInstance().finishAll();
		server.close();
	}

	@Test
	public void fullCacheOpensErrorScreenWhichClearsIt() throws Exception {
		File dir = new File(CacheManager.getOffCacheDir());
		dir.mkdirs();
		new FileOutputStream(new File(dir, "a-101")).close();
		OfflineNotifier.getInstance().notifyStatus(ProcessListener.STATUS_PAUSED, new ProcessResult());
		Context app = com.netease.pris.hd.app.PrisHDApp.getContext();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(NotifyUtils.NOTIFY_ID_DOWNLOAD_ERROR);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(OfflineDownloadErrorActivity.class.getName(), tap.getComponent().getClassName());
		// the clear's progress dialog shows at once and the directory goes; the scan of the offline
		// store posts its end (which closes the dialog) from its own thread to the main looper, so
		// the dialog is read right after the screen's creation, before the looper runs again
		ActivityController<OfflineDownloadErrorActivity> screen =
				Robolectric.buildActivity(OfflineDownloadErrorActivity.class, tap).create();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertFalse(dir.exists());
		screen.start().postCreate(null).resume().visible();
		// the clear ends: its dialog closes
		CheckUpdateTest.await(() -> !d.isShowing());
	}
}
