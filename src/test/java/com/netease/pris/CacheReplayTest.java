package com.netease.pris;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.netease.http.cache.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The HTTP cache: a list stored on the first fetch is replayed on the second. */
@RunWith(RobolectricTestRunner.class)
public class CacheReplayTest extends ServerTestSupport {

	@Test
	public void aListFetchedTwiceGivesTheSameEntries() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(CacheManager.getCacheRoot(), 100000, 100000, 100000);
		bootstrap();
		String url = "http://reader.example/source/s-tech-daily.atom";
		Object first = result(manager.requestContent(url, SourcesTest.source("s-tech-daily", "Tech Daily"), false));
		Object mid = result(manager.requestContent(url, SourcesTest.source("s-tech-daily", "Tech Daily"), false));
		System.out.println("MID " + SourcesTest.ids(mid));
		java.nio.file.Files.walk(new java.io.File(CacheManager.getCacheRoot()).toPath()).forEach(f -> System.out.println("CACHEFILE " + f + " " + f.toFile().length()));
		Object second = result(manager.requestContent(url, SourcesTest.source("s-tech-daily", "Tech Daily"), true));
		for (com.netease.standin.HttpStandIn.Request r : server.getLog()) System.out.println("REQ " + r.host + r.path);
		assertEquals(SourcesTest.ids(first), SourcesTest.ids(second));
		assertEquals(2, SourcesTest.ids(second).size());
	}
}
