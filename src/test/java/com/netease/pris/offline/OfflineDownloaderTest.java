package com.netease.pris.offline;

import static org.junit.Assert.assertTrue;

import com.netease.framework.http.HttpDataChannel;
import com.netease.framework.http.HttpEngine;
import com.netease.framework.task.TaskManager;
import com.netease.pris.ServerTestSupport;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.transaction.RequestManager;
import com.netease.standin.HttpStandIn;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Two sources are downloaded for offline reading, as the offline download service runs it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloaderTest extends ServerTestSupport {

	@Test
	public void twoSourcesAreDownloaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login();
		AtomResult tech = (AtomResult) result(manager.requestCategory("http://reader.example/category/tech.atom"));
		LinkedList items = new LinkedList(tech.entries);
		final List<Integer> statuses = new ArrayList<Integer>();
		OfflineDownloader downloader = OfflineDownloader.create(items, USER,
				RequestManager.getInstance().getUserTokenOrDefault());
		downloader.setListener(new ProcessListener() {
			@Override
			public int onStatusChanged(int status, Object data) {
				synchronized (statuses) {
					statuses.add(status);
				}
				return 0;
			}
		});
		TaskManager queue = new TaskManager();
		HttpEngine engine = new HttpEngine();
		queue.setListener(new HttpDataChannel(queue, engine));
		queue.submit(downloader);
		await(() -> {
			synchronized (statuses) {
				return statuses.contains(ProcessListener.STATUS_SUCCESS);
			}
		});
		assertTrue(downloader.isFinished());
		List<String> paths = new ArrayList<String>();
		for (HttpStandIn.Request r : server.getLog()) {
			paths.add(r.path);
		}
		assertTrue(paths.contains("/source/s-tech-daily.atom"));
		assertTrue(paths.contains("/source/s-code-weekly.atom"));
		assertTrue(paths.contains("/article/a-101.atom"));
		assertTrue(paths.contains("/article/a-201.atom"));
		queue.shutdown();
		engine.cancelAll();
	}
}
