/*
 * Follows the app's start chain against the test content server. Bootstrap stores service
 * addresses and statistic switches in PrisConfig. Login answers a digest challenge and makes the
 * user current in RequestManager. A sync then copies the server's subscription list into the
 * content provider. The failure cases check the codes reported for a wrong password (403) and for
 * an unreachable proxy (10003).
 */
package com.netease.pris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.storage.SubscribeDao;
import com.netease.pris.transaction.RequestManager;
import com.netease.standin.HttpStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The start chain: bootstrap, log in, the subscription list into the provider. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest extends ServerTestSupport {

	@Test
	public void bootstrapStoresServiceUrlsAndStatSwitches() throws Exception {
		bootstrap();
		assertEquals("http://reader.example/login.atom", PrisConfig.getPrisLogin());
		assertEquals("http://books.example", PrisConfig.getBook());
		// switches 1, 2 and 5 are on, and statistics go out on wifi only
		assertEquals(0x113, PrisConfig.getStatControl());
	}

	@Test
	public void loginAnswersTheDigestChallenge() throws Exception {
		bootstrap();
		// On success, login hands back its last argument as the result, here 7.
		assertEquals(Integer.valueOf(7), result(manager.login(USER, "secret", 7)));
		assertEquals(USER, RequestManager.getInstance().getUserAccountOrDefault());
		List<String> auth = new ArrayList<String>();
		// The server log stores header names in lower case, so the lookup uses pris-authorization.
		for (HttpStandIn.Request r : server.getLog()) {
			if (r.path.equals("/login.atom")) {
				auth.add(r.headers.get("pris-authorization"));
			}
		}
		// the first try is refused with a challenge, the second carries the digest answer
		assertEquals(2, auth.size());
		assertEquals(null, auth.get(0));
		assertTrue(auth.get(1).startsWith("Digest username=\"" + USER + "\""));
	}

	@Test
	public void wrongPasswordIsAnErrorReply() throws Exception {
		bootstrap();
		// HTTP 403: LoginTransaction reports it as the refusal
		assertEquals(403, failure(manager.login(USER, "wrong", 7)));
		// A refused login leaves the client as a guest.
		assertTrue(RequestManager.getInstance().isGuest());
	}

	@Test
	public void noNetworkFailsTheRequest() throws Exception {
		bootstrap();
		// the proxy setting now names a port nobody listens on
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		// Releasing RequestManager makes the next request build a new client, which picks up the
		// changed proxy port.
		RequestManager.getInstance().releaseInstance();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		assertEquals(10003, failure(manager.requestCategory("http://reader.example/category/tech.atom")));
	}

	/**
	 * Reads the subscriptions stored for USER in the provider; a null list gives an empty result.
	 */
	List<String> stored() {
		List<String> uids = new ArrayList<String>();
		List list = SubscribeDao.querySubscribedList(RuntimeEnvironment.getApplication(), USER);
		if (list != null) {
			for (Object s : list) {
				uids.add(((Subscribe) s).getUid());
			}
		}
		return uids;
	}

	@Test
	public void subscriptionListArrivesInTheProvider() throws Exception {
		// The server holds these two subscriptions before login, so only syncAll can bring them
		// into the provider.
		content.subscribe(USER, "s-garden");
		content.subscribe(USER, "s-tech-daily");
		login();
		manager.syncAll();
		await(() -> stored().contains("s-garden") && stored().contains("s-tech-daily"));
		// s-kitchen was never subscribed, so it must not appear.
		assertFalse(stored().contains("s-kitchen"));
	}
}
