package com.netease.pris;

import android.os.Environment;
import com.netease.http.cache.CacheManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class TmpC1RoomTest extends ServerTestSupport {
	@Test
	public void race() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(CacheManager.getCacheRoot(), 100000, 100000, 100000);
		bootstrap();
		String url = "http://reader.example/source/s-tech-daily.atom";
		result(manager.requestContent(url, SourcesTest.source("s-tech-daily", "Tech Daily"), true));
		for (int i = 0; i < 30; i++) {
			int b = manager.requestContent(url, SourcesTest.source("s-tech-daily", "Tech Daily"), true);
			Object r = result(b);
			System.out.println("RES b " + SourcesTest.ids(r));
		}
	}
}
