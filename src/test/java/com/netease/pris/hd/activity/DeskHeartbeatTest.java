package com.netease.pris.hd.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The desk's heartbeat: its alarm refreshes the desk from the server and beats again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DeskHeartbeatTest {
	static final String BEAT = "com.netease.pris.heartbeat.BEAT";
	HttpStandIn server;

	@After
	public void stop() throws Exception {
		ActivityStack.getInstance().finishAll();
		server.close();
	}

	@Test
	public void heartbeatRefreshesTheDesk() throws Exception {
		server = ContentStandIn.start();
		StartChainTest.toDesk();
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm beat = shadowOf(am).getScheduledAlarms().stream()
				.filter(a -> BEAT.equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get();
		assertFalse(server.getLog().stream().anyMatch(r -> r.path.startsWith("/source/")));

		// two hours on, the alarm goes off: the desk fetches its sources and the next beat is set
		ShadowSystemClock.advanceBy(Duration.ofHours(2));
		beat.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 100 && !server.getLog().stream().anyMatch(r -> r.path.startsWith("/source/")); i++) {
			Thread.sleep(50);
		}
		assertTrue(server.getLog().stream().anyMatch(r -> r.path.startsWith("/source/")));
		assertTrue(shadowOf(am).getScheduledAlarms().stream().anyMatch(a -> BEAT.equals(
				shadowOf(a.operation).getSavedIntent().getAction()) && a.getTriggerAtMs() > SystemClock.elapsedRealtime()));
	}
}
