package com.netease.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.netease.pris.stat.StatTracker;
import com.netease.standin.HttpStandIn;
import com.netease.standin.StatStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/** Statistics through StatTracker: locate, batched upload, heartbeat alarm. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {
	private HttpStandIn server;
	private StatStandIn stats;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new HttpStandIn();
		stats = new StatStandIn();
		stats.install(server);
		server.useAsProxy();
		app = RuntimeEnvironment.getApplication();
		// The application may have started statistics before the proxy was set: start them anew.
		StatTracker.flush();
		Field f = StatTracker.class.getDeclaredField("initialized");
		f.setAccessible(true);
		f.setBoolean(null, false);
		StatTracker.init(app);
	}

	@After
	public void tearDown() throws Exception {
		StatTracker.flush();
		server.close();
	}

	/**
	 * Idles the main looper up to 200 times, 50 ms apart, which is about 10 s, before the final
	 * assertion.
	 */
	private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue("timed out", done.call());
	}

	@Test
	public void eventsAreBatchedAndUploaded() throws Exception {
		await(() -> StatisticService.getStatId() != null);
		assertEquals("http://" + StatStandIn.HOST + ":8084/log", StatisticService.getStatId());
		// Reports up to 3000 distinct events and stops as soon as a batch has arrived. Every 20th
		// event sleeps 20 ms so that the uploading thread gets to run.
		for (int i = 0; i < 3000 && stats.batches.isEmpty(); i++) {
			StatisticService.reportEventRecord("custom_action",
					new JSONObject().put("action", UUID.randomUUID().toString()));
			if (i % 20 == 0) {
				Thread.sleep(20);
			}
		}
		await(() -> !stats.batches.isEmpty());
		byte[] body = stats.batches.get(0).clone();
		// The first 30 bytes are XORed with a fixed byte. Undoing that restores a stream
		// GZIPInputStream can read.
		for (int i = 0; i < 30; i++) {
			body[i] ^= (byte) 0xd2;
		}
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		String text = out.toString("UTF-8");
		assertTrue(text.contains("\"product\":\"PRIS\""));
		assertTrue(text.contains("\"method\":\"custom_action\""));
	}

	@Test
	public void heartbeatAlarmQueuesHeartbeat() throws Exception {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(am).getNextScheduledAlarm();
		assertNotNull(alarm);
		// The next scheduled alarm repeats every 30 × 60 × 1000 = 1,800,000 ms.
		assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());
		await(() -> StatisticService.getStatId() != null);
		// Hold the upload so the queued record stays visible.
		StatisticService service = instance();
		// inFlight is set under the service's lock so that the queued record is not uploaded and
		// stays in pending for inspection.
		synchronized (service.lock) {
			service.inFlight = true;
		}
		alarm.operation.send();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		synchronized (service.lock) {
			// The alarm added exactly one record, a heartbeat, and marked a flush as wanted while
			// the upload was held.
			assertEquals(1, service.pending.size());
			assertTrue(String.valueOf(service.pending.get(0)).contains("\"method\":\"heartbeat\""));
			assertTrue(service.pendingFlush);
		}
	}

	/**
	 * Reads the private static INSTANCE field by reflection to reach the running service.
	 */
	private static StatisticService instance() throws Exception {
		Field f = StatisticService.class.getDeclaredField("INSTANCE");
		f.setAccessible(true);
		return (StatisticService) f.get(null);
	}
}
