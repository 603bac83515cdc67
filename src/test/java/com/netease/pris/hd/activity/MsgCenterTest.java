package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.netease.activity.util.NotifyUtils;
import com.netease.pris.hd.R;
import com.netease.pris.atom.PRISNotification;
import com.netease.pris.notify.MessageStore;
import com.netease.pris.notify.PushManager;
import com.netease.pris.notify.PushMessage;

import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * A message stored for the account is announced; its notification opens the message centre, which
 * shows it, and "mark all read" marks it read and takes the notification away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MsgCenterTest {

	HttpStandIn server;

	@Before
	public void startServer() throws Exception {
		server = ContentStandIn.start();
	}

	@After
	public void stop() throws Exception {
		ActivityStack.getInstance().finishAll();
		server.close();
	}

	@Test
	public void storedMessageShowsAndIsMarkedRead() {
		Context app = RuntimeEnvironment.getApplication();
		PushMessage msg = new PushMessage();
		msg.pushId = "m1";
		msg.pushTitle = "Hello";
		msg.message = "A new issue is out";
		MessageStore.insert(app, "1", msg);
		NotifyUtils.notifyMessageCenter(app, msg, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(NotifyUtils.NOTIFY_ID_MSG_CENTER);
		assertNotNull(n);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		MsgCenterActivity center = StartChainTest.start(MsgCenterActivity.class, open);
		assertEquals(1, center.cursor.getCount());

		center.findViewById(R.id.title_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, MessageStore.countUnread(app));
		assertEquals(null, shadowOf(nm).getNotification(NotifyUtils.NOTIFY_ID_MSG_CENTER));
	}

	/** A message the server flags popup gets its own notice, which opens it with its detail link. */
	@Test
	public void pushedMessageOpensOnItsOwnScreen() {
		Context app = RuntimeEnvironment.getApplication();
		Parcel p = Parcel.obtain();
		p.writeByte((byte) 1);
		p.writeByte((byte) 1);
		for (String field : new String[] {"Maintenance", "m2", null, "http://reader.example/notice/m2", "text",
				"2026-01-02T08:00:00Z", "The service pauses tonight."}) {
			p.writeString(field);
		}
		p.writeInt(1);
		p.setDataPosition(0);
		PushManager.getInstance().handleMessages(Collections.singletonList(new PRISNotification.PrisMessage(p)));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(NotifyUtils.NOTIFY_ID_MSG_CENTER));
		Notification n = shadowOf(nm).getNotification(NotifyUtils.NOTIFY_ID_PUSH);
		SystemPushMessageActivity screen = StartChainTest.start(SystemPushMessageActivity.class,
				shadowOf(n.contentIntent).getSavedIntent());
		assertEquals("Maintenance", screen.getTitle().toString());
		assertEquals("The service pauses tonight.",
				((TextView) screen.findViewById(R.id.text_content)).getText().toString());
		assertTrue(((TextView) screen.findViewById(R.id.text_time)).getText().toString().startsWith("2026-01-02"));
		screen.findViewById(R.id.btn_detail).performClick();
		assertEquals("http://reader.example/notice/m2", shadowOf(screen).getNextStartedActivity().getDataString());
	}
}
