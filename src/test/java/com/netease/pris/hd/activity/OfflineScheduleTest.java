package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.netease.pris.hd.app.BootReceiver;
import com.netease.pris.hd.app.PRISServiceOfflineDownload;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.view.OfflineDownloadDialog;
import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;


/**
 * After boot the scheduled download's daily alarm is set for the download service (what the service
 * then downloads: DeskOfflineAndUpdateTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OfflineScheduleTest {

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
	public void bootSetsDailyAlarmForDownloadService() throws Exception {
		Application app = (Application) PrisHDApp.getContext();
		// These settings go in before the receiver runs, since it is called synchronously below.
		OfflineDownloadDialog.setWifiOnly(true);
		PrisHDApp.getInstance().getConfigCache().putInt("hour_key", 6);
		PrisHDApp.getInstance().getConfigCache().putInt("minute_key", 15);
		// The receiver is called directly rather than through a broadcast.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Intent fired = null;
		// Other alarms may be scheduled; intents without a component are skipped, every match must
		// repeat daily, and the last match is kept.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(alarm.operation).getSavedIntent();
			if (i.getComponent() != null
					&& PRISServiceOfflineDownload.class.getName().equals(i.getComponent().getClassName())) {
				assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
				fired = i;
			}
		}
		// Fails when no alarm targets the download service.
		assertNotNull(fired);
	}
}
