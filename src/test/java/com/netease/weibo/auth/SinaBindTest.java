package com.netease.weibo.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.netease.note.core.ApiResult;
import com.netease.note.core.MessageCallback;
import com.netease.note.core.RequestCallback;
import com.netease.note.core.RequestInfo;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.standin.HttpStandIn;
import com.netease.standin.SocialStandIn;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Binding a Sina account: the authorize page, its redirect to the callback, the token and the user. */
@RunWith(RobolectricTestRunner.class)
public class SinaBindTest {
	/**
	 * Results and payloads can arrive while the loop below iterates, so a copy-on-write list lets
	 * the two run together without a ConcurrentModificationException.
	 */
	private final List<Object> got = new CopyOnWriteArrayList<Object>();

	/**
	 * Polls about 10 s, 400 rounds of 25 ms. Any ApiResult fails the test with its error message.
	 * A RequestInfo whose getRetryCount equals the step is returned.
	 */
	private RequestInfo waitForStep(int step) throws Exception {
		for (int i = 0; i < 400; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			for (Object o : got) {
				if (o instanceof ApiResult) {
					fail(((ApiResult) o).errorMessage);
				}
				if (o instanceof RequestInfo && ((RequestInfo) o).getRetryCount() == step) {
					return (RequestInfo) o;
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no step " + step);
	}

	@Test
	public void bindsThroughTheAuthorizePage() throws Exception {
		HttpStandIn http = new HttpStandIn();
		new SocialStandIn(null).install(http);
		http.useAsProxy();
		SinaAccountManager.getInstance().login(new MessageCallback() {
			@Override
			public void handleResult(int requestId, int type, ApiResult result) {
				got.add(result);
			}

			@Override
			public void handlePayload(int requestId, int type, Object payload) {
				got.add(payload);
			}
		});
		RequestCallback page = waitForStep(2).getCallback();
		HttpURLConnection c = (HttpURLConnection) new URL(page.url).openConnection();
		// Redirects are not followed, so the authorize page's Location header, which holds the
		// code, can be read directly.
		c.setInstanceFollowRedirects(false);
		String location = c.getHeaderField("Location");
		assertTrue(location, location.startsWith(page.callbackUrl));
		// Everything after code= is handed to the callback as the response.
		page.onResponse(null, location.substring(location.indexOf("code=") + 5), null);

		RequestInfo bound = waitForStep(5);
		assertEquals("Stand-in User", bound.getTitle());
		assertEquals("standin-token", WeiboAccountStore.loadCurrentAccount(3).getContent());
		http.close();
	}
}
