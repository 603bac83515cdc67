package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.pris.hd.app.BootReceiver;
import com.netease.pris.hd.app.OfflineDownloadService;
import com.netease.pris.hd.app.OfflineEventDispatcher;
import com.netease.pris.hd.app.PRISServiceOfflineDownload;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.view.OfflineDownloadDialog;
import com.netease.pris.offline.ProcessListener;
import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** After boot the scheduled download's alarm is set; when it goes off, the download service runs. */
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
	public void alarmStartsDownloadService() throws Exception {
		Application app = (Application) PrisHDApp.getContext();
		OfflineDownloadDialog.setWifiOnly(true);
		PrisHDApp.getInstance().getConfigCache().putInt2("hour_key", 6);
		PrisHDApp.getInstance().getConfigCache().putInt2("minute_key", 15);
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Intent fired = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			Intent i = shadowOf(alarm.operation).getSavedIntent();
			if (i.getComponent() != null
					&& PRISServiceOfflineDownload.class.getName().equals(i.getComponent().getClassName())) {
				assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
				fired = i;
			}
		}
		assertNotNull(fired);

		OfflineDownloadService service = Robolectric.buildService(OfflineDownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, OfflineDownloadService.class), service.onBind(null));
		final List<Integer> statuses = new ArrayList<Integer>();
		OfflineEventDispatcher.getInstance(app).addListener(new ProcessListener() {
			public int onStatusChanged(int status, Object data) {
				statuses.add(status);
				return 0;
			}
		});
		Robolectric.buildService(PRISServiceOfflineDownload.class, fired).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertTrue(statuses.size() > 0);
	}
}
