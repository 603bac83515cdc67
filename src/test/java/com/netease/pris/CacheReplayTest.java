package com.netease.pris;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.netease.http.cache.CacheManager;
import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The HTTP cache: a list stored on the first fetch is replayed on the next ones. */
@RunWith(RobolectricTestRunner.class)
public class CacheReplayTest extends ServerTestSupport {
	static final String URL = "http://reader.example/source/s-tech-daily.atom";

	int fetches() {
		int n = 0;
		for (HttpStandIn.Request r : server.getLog()) {
			n += r.path.equals("/source/s-tech-daily.atom") ? 1 : 0;
		}
		return n;
	}

	Object fetch() throws Exception {
		return result(manager.requestContent(URL, SourcesTest.source("s-tech-daily", "Tech Daily"), true));
	}

	/**
	 * A replay refreshes the cached list in the background; while that refresh is being written,
	 * the next replay still reads the whole list stored before.
	 */
	@Test
	public void aListFetchedAgainWhileItsCacheIsRewrittenGivesTheSameEntries() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(CacheManager.getCacheRoot(), 100000, 100000, 100000);
		bootstrap();
		Object first = fetch();
		server.route(ContentStandIn.HOST, req -> {
			HttpStandIn.Response res = content.handle(req);
			res.bodyDelay = 2000;
			return res;
		});
		Object second = fetch();
		await(() -> fetches() == 2);
		Thread.sleep(300);
		Object third = fetch();
		assertEquals(2, SourcesTest.ids(third).size());
		assertEquals(SourcesTest.ids(first), SourcesTest.ids(second));
		assertEquals(SourcesTest.ids(first), SourcesTest.ids(third));
	}
}
