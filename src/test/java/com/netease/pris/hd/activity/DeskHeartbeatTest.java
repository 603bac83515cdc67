package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.pris.ServerTestSupport;
import com.netease.pris.SubscribeManager;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.storage.AccountStore;
import com.netease.pris.transaction.RequestManager;
import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The desk's heartbeat: its alarm refreshes the desk from the server and beats again. The store
 * outlives a test in this process: the empty desk comes first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeskHeartbeatTest {
	static final String BEAT = "com.netease.pris.heartbeat.BEAT";
	HttpStandIn server;
	AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);

	@After
	public void stop() throws Exception {
		ActivityStack.getInstance().finishAll();
		// the account record is static: the next test starts as a guest
		AccountStore.logout();
		RequestManager.getInstance().releaseInstance();
		server.close();
	}

	/** Two hours on, the desk's alarm goes off: its broadcast waits on the main looper. */
	void sendBeat() throws Exception {
		ShadowAlarmManager.ScheduledAlarm beat = shadowOf(am).getScheduledAlarms().stream()
				.filter(a -> BEAT.equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get();
		ShadowSystemClock.advanceBy(Duration.ofHours(2));
		beat.operation.send();
	}

	/** Two hours on, the desk's alarm goes off. */
	void beat() throws Exception {
		sendBeat();
		shadowOf(Looper.getMainLooper()).idle();
	}

	long sourceFetches() {
		return server.getLog().stream().filter(r -> r.path.startsWith("/source/")).count();
	}

	@Test
	public void heartbeatRefreshesTheDesk() throws Exception {
		server = ContentStandIn.start();
		MainActivity main = StartChainTest.toDesk();
		// the start's own fetches end first: the guest's sources, then the refresh 1.5 s after them
		AccountJobsTest.await(() -> main.syncTaskId == -1 && main.recommendTaskId == -1 && main.resourcesTaskId == -1);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		AccountJobsTest.await(() -> main.resourcesTaskId == -1);
		long before = sourceFetches();
		assertTrue(before > 0);

		// the beat: the desk fetches its sources again and the next beat is set
		beat();
		AccountJobsTest.await(() -> sourceFetches() > before);
		assertTrue(shadowOf(am).getScheduledAlarms().stream().anyMatch(a -> BEAT.equals(
				shadowOf(a.operation).getSavedIntent().getAction()) && a.getTriggerAtMs() > SystemClock.elapsedRealtime()));
	}

	/** A beat on an empty desk (an account with no sources): the fetch finds nothing and ends. */
	@Test
	public void heartbeatOnAnEmptyDeskEnds() throws Exception {
		server = ContentStandIn.start();
		RequestManager.getInstance().syncDefault();
		AccountJobsTest.await(() -> PrisConfig.isServiceUrlSynced());
		SubscribeManager.getInstance().login(ServerTestSupport.USER, "secret", 1);
		AccountJobsTest.await(() -> !RequestManager.getInstance().isGuest());
		MainActivity main = StartChainTest.toDesk();
		AccountJobsTest.await(() -> main.syncTaskId == -1);
		// only the add cell
		assertEquals(1, main.subscribeData.getCount());
		// the beat's refresh asks for the cells' marks and covers and keeps the task's id until the
		// task's end, which its thread posts to the main looper: the looper runs one task at a time
		// up to the refresh, so that end cannot have run when the id is read
		sendBeat();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (main.resourcesTaskId == -1 && !looper.isIdle()) {
			looper.runOneTask();
		}
		assertTrue(main.resourcesTaskId != -1);
		AccountJobsTest.await(() -> main.resourcesTaskId == -1);
	}
}
