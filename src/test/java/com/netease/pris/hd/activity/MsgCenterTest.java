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
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.activity.util.NotifyUtils;
import com.netease.pris.hd.R;
import com.netease.pris.hd.view.FlingGallery;
import com.netease.pris.notify.MessageStore;
import com.netease.pris.transaction.RequestManager;

import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * The service's messages reach the app as its start joins them: the desk asks for the notification
 * feed; a message is announced, its notification opens the message centre, which shows it, and
 * "mark all read" marks it read and takes the notification away; a message flagged popup opens
 * on its own screen with its detail link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MsgCenterTest {

	HttpStandIn server;
	ContentStandIn content;
	final Context app = RuntimeEnvironment.getApplication();
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void startServer() throws Exception {
		server = new HttpStandIn();
		content = new ContentStandIn();
		content.install(server);
		server.useAsProxy();
	}

	@After
	public void stop() throws Exception {
		ActivityStack.getInstance().finishAll();
		RequestManager.getInstance().releaseInstance();
		server.close();
	}

	/** Welcome to the desk, then the notification that the server's feed brings. */
	Notification startAndAwait(int id) throws Exception {
		StartChainTest.toDesk();
		CheckUpdateTest.await(() -> shadowOf(nm).getNotification(id) != null);
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void storedMessageShowsAndIsMarkedRead() throws Exception {
		content.postMessage("m1", "Hello", "A new issue is out", 0, null);
		Notification n = startAndAwait(NotifyUtils.NOTIFY_ID_MSG_CENTER);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		MsgCenterActivity center = StartChainTest.start(MsgCenterActivity.class, open);
		assertEquals(1, center.cursor.getCount());
		// the page asks the server for the message and shows its title and text; seeing it marks it read
		View page = ((FlingGallery) center.findViewById(R.id.gallery)).getCurrentView();
		CheckUpdateTest.await(() -> MessageStore.countUnread(app) == 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.webView).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.noNet).getVisibility());
		assertEquals("<h1>Hello</h1><p>A new issue is out</p>",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);

		center.findViewById(R.id.title_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, MessageStore.countUnread(app));
		assertEquals(null, shadowOf(nm).getNotification(NotifyUtils.NOTIFY_ID_MSG_CENTER));
	}

	@Test
	public void pushedMessageOpensOnItsOwnScreen() throws Exception {
		content.postMessage("m2", "Maintenance", "The service pauses tonight.", 1, "http://reader.example/notice/m2");
		Notification n = startAndAwait(NotifyUtils.NOTIFY_ID_PUSH);
		assertNull(shadowOf(nm).getNotification(NotifyUtils.NOTIFY_ID_MSG_CENTER));
		SystemPushMessageActivity screen = StartChainTest.start(SystemPushMessageActivity.class,
				shadowOf(n.contentIntent).getSavedIntent());
		assertEquals("Maintenance", screen.getTitle().toString());
		assertEquals("The service pauses tonight.",
				((TextView) screen.findViewById(R.id.text_content)).getText().toString());
		screen.findViewById(R.id.btn_detail).performClick();
		assertEquals("http://reader.example/notice/m2", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	/** Two messages flagged popup: the notice, which the second replaces, opens the second. */
	@Test
	public void secondPushedMessageOpensItsOwnScreen() throws Exception {
		content.postMessage("m2", "Maintenance", "The service pauses tonight.", 1, null);
		content.postMessage("m3", "Back again", "The service is back.", 1, null);
		Notification n = startAndAwait(NotifyUtils.NOTIFY_ID_PUSH);
		SystemPushMessageActivity screen = StartChainTest.start(SystemPushMessageActivity.class,
				shadowOf(n.contentIntent).getSavedIntent());
		assertEquals("Back again", screen.getTitle().toString());
	}
}
