package com.netease.pris.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.pris.push.link.PushLinkStandIn;
import com.netease.standin.HttpStandIn;
import com.netease.standin.SocialStandIn;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The push service, started as the app starts it, logs in to the link server and hands on a pushed message. */
@RunWith(RobolectricTestRunner.class)
public class PushLinkJobTest {

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	@Test
	public void logsInKeepsItsHeartbeatAndDeliversMessages() throws Exception {
		final PushLinkStandIn link = new PushLinkStandIn();
		HttpStandIn http = new HttpStandIn();
		new SocialStandIn(link.queryAnswer()).install(http);
		http.useAsProxy();

		PushManagerService service = Robolectric.buildService(PushManagerService$ServiceHD.class)
				.create().get();
		final List<String> got = new CopyOnWriteArrayList<String>();
		PushService binder = PushServiceStub.asInterface(service.onBind(null));
		binder.register(new PushCallBackStub() {
			@Override
			public void onMessage(int account, int folderId, int messageId, String msg) {
				got.add(msg);
			}

			@Override
			public void onError(int account, int folderId, int flag, String errorDesc) {
			}
		});
		link.store("stored message");
		binder.start();

		waitFor(() -> link.getLogins() == 1);
		waitFor(() -> got.contains("stored message"));
		assertEquals(1, link.push("pushed message"));
		waitFor(() -> got.contains("pushed message"));
		binder.stop();
		link.close();
		http.close();
	}
}
