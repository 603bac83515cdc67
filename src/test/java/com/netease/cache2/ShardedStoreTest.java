/*
 * Runs ShardedStore end to end in a temporary folder. Entries are written with backdated
 * modification times, then an age-limited scan and trimHalf remove them oldest first, with count
 * and byte size checked after each step. The first two characters of a key pick its subdirectory,
 * as the "cache/ab/" assertion shows.
 */
package com.netease.cache2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShardedStoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String OLD = "00000000000000000000000000000001";
	private static final String MID = "ab000000000000000000000000000002";
	private static final String NEW = "ab000000000000000000000000000003";

	private HttpResponse2 put(ShardedStore store, String key, String body, long ageMs) throws Exception {
		HttpResponse2 e = store.openEntry(key);
		OutputStream out = e.openOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// Backdating the last-modified time is what gives the entries their ages: OLD is 10
		// minutes old, MID 5 seconds old and NEW current.
		e.getFile().setLastModified(System.currentTimeMillis() - ageMs);
		return e;
	}

	private static void await(CountDownLatch latch) throws InterruptedException {
		// The 10-second bound turns a callback that never arrives into a failure instead of a hung
		// test.
		assertTrue(latch.await(10, TimeUnit.SECONDS));
	}

	/** Entries are counted as they are written; a scan drops stale ones, trimHalf the oldest. */
	@Test
	public void storeAndTrim() throws Exception {
		final CountDownLatch scanned = new CountDownLatch(1);
		ShardedStore store = new ShardedStore(new File(tmp.getRoot(), "cache").getPath(), 1 << 20, 0, false);
		store.addListener(new StoreListener() {
			public void onFileInfo(FileInfo info) {
				scanned.countDown();
			}
		});
		// Writing starts only after the store has reported its first FileInfo.
		await(scanned);

		HttpResponse2 old = put(store, OLD, "old body", 10 * 60 * 1000);
		HttpResponse2 mid = put(store, MID, "middle", 5000);
		HttpResponse2 recent = put(store, NEW, "new", 0);
		assertEquals(3, store.getCount());
		// "old body", "middle" and "new" are 8, 6 and 3 UTF-8 bytes, 17 in all.
		assertEquals(8 + 6 + 3, store.getSize());
		assertEquals(new File(tmp.getRoot(), "cache/ab/" + NEW), recent.getFile());

		final CountDownLatch trimmed = new CountDownLatch(1);
		store.startScan(new TrimProgress() {
			@Override
			public void reportDone() {
				trimmed.countDown();
			}
		}, 60 * 1000, true);
		await(trimmed);
		// With a 60-second limit, OLD at 600 seconds is removed while MID at 5 seconds stays.
		assertFalse(old.exists());
		assertTrue(mid.exists());
		assertEquals(2, store.getCount());

		store.trimHalf(new TrimProgress());
		// Of the two entries left, trimHalf drops the older MID and keeps NEW, which leaves 3
		// bytes.
		assertFalse(mid.exists());
		assertTrue(recent.exists());
		assertEquals(1, store.getCount());
		assertEquals(3, store.getSize());
		InputStream in = store.openEntry(NEW).getInputStream();
		byte[] buf = new byte[8];
		assertEquals(3, in.read(buf));
		in.close();
		assertEquals("new", new String(buf, 0, 3, "UTF-8"));
	}
}
