package com.netease.pris.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;
import com.netease.activity.util.NotifyUtils;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.MsgCenterActivity;
import com.netease.pris.notify.MessageStore;
import com.netease.pris.push.connection.TimerManager;
import com.netease.pris.push.gcm.GCMIntentService$GCMHDIntentService;
import com.netease.pris.push.gcm.GcmManager;
import com.netease.pris.push.link.PushLinkService;
import com.netease.pris.push.link.PushLinkStandIn;
import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;
import com.netease.standin.SocialStandIn;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Push as the app runs it: the network comes up, PushStartReceiver has the app's PushManager start
 * and bind the push service, which logs in to the link stand-in and registers with GCM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class PushLinkJobTest {
	PushLinkStandIn link;
	HttpStandIn http;
	ContentStandIn content;
	Application app;

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	private static void reset(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Before
	public void networkComesUp() throws Exception {
		// the push engine, its timers and GCM are process-wide singletons: start from fresh ones
		reset(PushLinkService.class, "instance", null);
		reset(TimerManager.class, "instance", null);
		reset(TimerManager.class, "registered", false);
		reset(GcmManager.class, "instance", null);
		link = new PushLinkStandIn();
		http = new HttpStandIn();
		content = new ContentStandIn();
		content.install(http);
		http.useAsProxy();
		new SocialStandIn(link.queryAnswer()).install(http);
		app = RuntimeEnvironment.getApplication();
		System.setProperty("robolectric.bindRealServices", "true");

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// the bind created the service; the system hands it the start request
		Intent start;
		do {
			start = shadowOf(app).getNextStartedService();
		} while (!(app.getPackageName() + ".ACTION").equals(start.getAction()));
		PushManagerService.getInstance().onStartCommand(start, 0, 1);
	}

	@After
	public void stop() throws Exception {
		System.clearProperty("robolectric.bindRealServices");
		// the link stays open: closing it would set the old engine reconnecting during the next test
		http.close();
	}

	@Test
	public void logsInAndKeepsItsHeartbeat() throws Exception {
		waitFor(() -> link.getLogins() == 1);
		// the session frame after login schedules the heartbeat check: interval + 20 s
		AlarmManager am = (AlarmManager) PushManagerService.getInstance().getSystemService(Context.ALARM_SERVICE);
		PendingIntent[] fired = new PendingIntent[1];
		for (int i = 1; i <= 3; i++) {
			// each check probes the link; its answer schedules the next check on the same login
			waitFor(() -> shadowOf(am).getScheduledAlarms().stream()
					.anyMatch(a -> a.getIntervalMs() == 140000 && a.operation != fired[0]));
			fired[0] = shadowOf(am).getScheduledAlarms().stream()
					.filter(a -> a.getIntervalMs() == 140000 && a.operation != fired[0]).findFirst().get().operation;
			fired[0].send();
			int probes = i;
			waitFor(() -> link.getProbes() == probes);
		}
		assertEquals(1, link.getLogins());
	}

	@Test
	public void authVerifyCarriesTheAccountsPassword() throws Exception {
		waitFor(() -> link.getLogins() == 1);
		assertEquals(PushDeviceInfo.getAccountId(), link.getVerifiedPassword());
	}

	@Test
	public void pushedMessageIsNotifiedAndShownInTheMessageCentre() throws Exception {
		waitFor(() -> link.getLogins() == 1);
		content.postMessage("42", "Hello", "A new issue is out", 0, null);
		assertEquals(1, link.push("{\"pushId\":\"42\",\"pushTitle\":\"Hello\",\"message\":\"A new issue is out\"}"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(NotifyUtils.NOTIFY_ID_MSG_CENTER) != null);
		Notification n = shadowOf(nm).getNotification(NotifyUtils.NOTIFY_ID_MSG_CENTER);
		assertEquals("Hello", shadowOf(n).getContentTitle().toString());

		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		MsgCenterActivity center = Robolectric.buildActivity(MsgCenterActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, center.findViewById(R.id.content_lay).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.noMessage).getVisibility());
		// its page comes from the service and, once seen, marks the message read
		waitFor(() -> MessageStore.countUnread(app) == 0);
		center.finish();
	}

	@Test
	public void gcmRegistrationReachesThePushService() throws Exception {
		// the service's start asked GCM for an id; the receiver hands the answer to the HD intent service
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!GCMIntentService$GCMHDIntentService.class.getName().equals(
				started.getComponent() == null ? null : started.getComponent().getClassName()));
		Robolectric.buildIntentService(GCMIntentService$GCMHDIntentService.class, started).create().handleIntent();

		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(regId.length() > 0);
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		HttpStandIn.Request sent = http.getLog().stream()
				.filter(r -> r.path.equals("/pns/service/register")).findFirst().get();
		assertEquals(regId, sent.param("uid"));
	}
}
