package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.activity.util.NotifyUtils;
import com.netease.http.cache.CacheManager;
import com.netease.pris.hd.R;
import com.netease.pris.hd.app.OfflineDownloadService;
import com.netease.pris.hd.app.PRISServiceOfflineDownload;
import com.netease.pris.hd.view.OfflineDownloadDialog;
import com.netease.pris.storage.SubscribeDao;
import com.netease.pris.transaction.RequestManager;
import com.netease.update.CheckVersionService;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Two jobs from the home desk. Offline: the offline button opens the dialog, two of the subscribed
 * sources are chosen and the daily download is scheduled; when its alarm goes off, the two sources
 * and their articles are downloaded, the progress shows in the notification and the downloading
 * screen, and the result is announced. Update: the settings' check finds the newer version, whose
 * package download resumes a partial file, passes its md5 check and goes to the package installer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DeskOfflineAndUpdateTest {

	HttpStandIn server;
	MainActivity main;

	@Before
	public void startToDesk() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(CacheManager.getCacheRoot(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		server = ContentStandIn.start();
		main = StartChainTest.toDesk();
	}

	@After
	public void stop() throws Exception {
		ActivityStack.getInstance().finishAll();
		server.close();
	}

	/** The offline button's dialog: all sources but one are chosen and the daily download is scheduled. */
	Intent chooseTwoSourcesForTheAlarm() throws Exception {
		String account = RequestManager.getInstance().getUserAccountOrDefault();
		CheckUpdateTest.await(() -> {
			List subscribed = SubscribeDao.queryActiveSubscribes(main, account);
			return subscribed != null && subscribed.size() == 3;
		});

		main.downloadButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		OfflineDownloadDialog dialog = main.odmPopup;
		ViewGroup rows = (ViewGroup) dialog.dialog.findCustomViewById(R.id.odm_per_group);
		assertEquals(3, rows.getChildCount());
		dialog.dialog.findCustomViewById(R.id.odm_close_all).performClick();
		for (int i = 0; i < rows.getChildCount(); i++) {
			String title = ((TextView) rows.getChildAt(i).findViewById(R.id.omi_item_title)).getText().toString();
			if (!title.equals("Garden Notes")) {
				rows.getChildAt(i).findViewById(R.id.omi_layout).performClick();
			}
		}
		((CheckBox) dialog.dialog.findCustomViewById(R.id.odm_onlywifi)).setChecked(true);
		dialog.dialog.findCustomViewById(R.id.odm_btn_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, SubscribeDao.queryOfflineSubscribes(main, account).size());

		Intent alarm = null;
		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getComponent() != null
					&& PRISServiceOfflineDownload.class.getName().equals(i.getComponent().getClassName())) {
				alarm = i;
			}
		}
		assertNotNull(alarm);
		return alarm;
	}

	/** On a device outside GMT+8 the offline dialog shows the default download time as set, 07:30. */
	@Test
	public void offlineDialogShowsTheDownloadTimeInTheDeviceZone() throws Exception {
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
		try {
			main.downloadButton.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			TextView time = (TextView) main.odmPopup.dialog.findCustomViewById(R.id.offline_manager_set_time);
			assertEquals("07:30", time.getText().toString());
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
	}

	/** The alarm goes off: the download service runs. */
	void fire(Intent alarm) {
		OfflineDownloadService service = Robolectric.buildService(OfflineDownloadService.class).create().get();
		shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(main, OfflineDownloadService.class), service.onBind(null));
		Robolectric.buildService(PRISServiceOfflineDownload.class, alarm).create().startCommand(0, 1);
	}

	@Test
	public void twoSourcesChosenInDialogAreDownloadedAtTheAlarm() throws Exception {
		fire(chooseTwoSourcesForTheAlarm());

		// the notice shows the progress, then the result; each opens the downloading screen
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent[] byStatus = new Intent[8];
		String[] counted = new String[1];
		CheckUpdateTest.await(() -> {
			Notification n = shadowOf(nm).getNotification(NotifyUtils.NOTIFY_ID_DOWNLOAD_ERROR);
			if (n != null) {
				Intent tap = shadowOf(n.contentIntent).getSavedIntent();
				int status = tap.getIntExtra("extra_status", 0);
				if (byStatus[status] == null) {
					byStatus[status] = new Intent(tap);
				}
				if (status == 1) {
					counted[0] = ((TextView) n.contentView.apply(main, null).findViewById(R.id.total_progress)).getText().toString();
				}
			}
			return byStatus[7] != null;
		});
		List<String> paths = new ArrayList<String>();
		for (HttpStandIn.Request r : server.getLog()) {
			paths.add(r.path);
		}
		assertTrue(paths.contains("/article/a-101.atom"));
		assertTrue(paths.contains("/article/a-201.atom"));
		assertFalse(paths.contains("/article/a-301.atom"));
		// two source pages and four articles are kept for reading offline
		assertEquals(6, java.nio.file.Files.walk(new File(CacheManager.getCacheRoot(), "offcache").toPath())
				.filter(f -> f.toFile().isFile()).count());

		// the notice counts the sources: the one being downloaded of the two chosen
		assertTrue(counted[0], counted[0].matches("Source [12] of 2"));
		OfflineDownloadingActivity progress = StartChainTest.start(OfflineDownloadingActivity.class, byStatus[1]);
		assertEquals(2, progress.listView.getAdapter().getCount());
		assertTrue(progress.nameView.getText().length() > 0);
		OfflineDownloadingActivity result = StartChainTest.start(OfflineDownloadingActivity.class, byStatus[7]);
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		assertEquals(result.getString(R.string.offline_download_successfully_notification_title),
				shadowOf(done).getTitle().toString());
	}

	@Test
	public void fullCardEndsTheDownloadWithTheSpaceNoticeAndItsScreen() throws Exception {
		Intent alarm = chooseTwoSourcesForTheAlarm();
		// 1.6 MB left on the card, under the cache's 3 MB floor
		ShadowStatFs.registerStats(CacheManager.getCacheRoot(), 100000, 400, 400);
		fire(alarm);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// the download stops as failed for want of cache space (status 3), not as a success
		CheckUpdateTest.await(() -> shadowOf(nm).getNotification(NotifyUtils.NOTIFY_ID_SPACE_LOW) != null
				&& shadowOf(shadowOf(nm).getNotification(NotifyUtils.NOTIFY_ID_DOWNLOAD_ERROR).contentIntent)
						.getSavedIntent().getIntExtra("extra_status", 0) == 3);
		Intent tap = shadowOf(shadowOf(nm).getNotification(NotifyUtils.NOTIFY_ID_SPACE_LOW).contentIntent).getSavedIntent();
		assertEquals(OfflineDownloadErrorActivity.class.getName(), tap.getComponent().getClassName());
		// the screen clears the offline cache (the source page the run kept) under its progress
		// dialog, shown at once with the clear's first message; the scan's thread posts its
		// progress and its end (which closes the dialog) to the main looper, so they cannot run
		// before the looper next runs: the dialog is read right after the screen's creation
		File offline = new File(CacheManager.getCacheRoot(), "offcache");
		ActivityController<OfflineDownloadErrorActivity> screen =
				Robolectric.buildActivity(OfflineDownloadErrorActivity.class, tap).create();
		ProgressDialog clear = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(clear.isShowing());
		assertEquals(screen.get().getString(R.string.clear_cache_tip_text,
				screen.get().getString(R.string.clear_cache_before_clear_tip_text)),
				shadowOf(clear).getMessage().toString());
		screen.start().postCreate(null).resume().visible();
		// the clear ends: its dialog closes (after the scan's deletes) and no file is left
		CheckUpdateTest.await(() -> !clear.isShowing() && CacheManager.getOffCache().getCount() == 0
				&& (!offline.exists() || java.nio.file.Files.walk(offline.toPath()).noneMatch(f -> f.toFile().isFile())));
	}

	@Test
	public void updateFromSettingsResumesPackageChecksMd5AndInstalls() throws Exception {
		main.findViewById(R.id.main_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.settingPopup.popup.findCustomViewById(R.id.btn_check_update).performClick();
		Application app = main.getApplication();
		Intent check = shadowOf(app).getNextStartedService();
		Robolectric.buildService(CheckVersionService.class, check).create().startCommand(0, 1);
		CheckUpdateTest.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent confirm = shadowOf(app).getNextStartedActivity();

		// an earlier try left the first two bytes of the package
		File apk = new File(Environment.getExternalStorageDirectory(), "prisHD/download/reader-1.0.2.apk");
		apk.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(apk);
		out.write("1.".getBytes("utf-8"));
		out.close();
		PRISActivityUpdate update = StartChainTest.start(PRISActivityUpdate.class, confirm);
		assertTrue(((TextView) update.findViewById(R.id.update_confirm_info)).getText().toString().contains("1.0.2"));
		TelephonyManager phone = (TelephonyManager) update.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("860000000000017");
		shadowOf(phone).setLine1Number("13800000017");
		update.findViewById(R.id.update_confirm_yes).performClick();
		CheckUpdateTest.await(() -> shadowOf(update).peekNextStartedActivity() != null);
		// the install's report carries the device id and number to the server; the app's log does not
		// (Logger writes each line to android.util.Log and its file; the file's writer outlives a test)
		CheckUpdateTest.await(() -> server.getLog().stream().anyMatch(r -> "13800000017".equals(r.param("mobile"))));
		String log = ShadowLog.getLogs().stream().map(l -> l.msg).collect(java.util.stream.Collectors.joining("\n"));
		assertTrue(log.contains("report new package download"));
		assertFalse(log, log.contains("860000000000017") || log.contains("13800000017"));

		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("1.0.2", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "utf-8"));
		String range = null;
		for (HttpStandIn.Request r : server.getLog()) {
			if (r.path.endsWith(".apk")) {
				range = r.headers.get("range");
			}
		}
		assertEquals("bytes=2-", range);
		assertTrue(update.isFinishing());
	}
}
