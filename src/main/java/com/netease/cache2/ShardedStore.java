/*
 * Splits a cache across 256 DiskStore subdirectories named by two lowercase hex digits, and routes
 * each key to the shard named by its first two characters. Counts and byte totals are kept in
 * atomic totals that replace the inherited fields. When autoTrim is on, a byte addition that
 * brings the total to sizeLimit or above starts a trim thread. Bulk deletes walk every shard and
 * then the top-level directory while sharing one TrimProgress, and stop() or startScan can finish
 * that progress to halt the work. A listener task thread is started in the constructor, and
 * notifyListeners hands each StoreListener a FileInfo snapshot.
 */
package com.netease.cache2;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ShardedStore extends DiskStore {

	private static final String LOG_TAG = "FileStoreFS";
	private static final boolean DEBUG3 = false;

	private static final int SHARD_COUNT = 0x100;

	AtomicLong totalSize = new AtomicLong();
	AtomicInteger totalCount = new AtomicInteger();

	DiskStore shards[];
	long sizeLimit;
	int countLimit;
	boolean autoTrim;

	CacheEntryTask scanner;

	List listeners;
	boolean notifyEnabled;
	boolean stopped;
	
	boolean verifyOnRead;

	/**
	 * Progress of the current scan or trim; stop() finishes it, which makes deleteEntries loops
	 * stop at their next report.
	 */
	TrimProgress progress;

	Runnable listenerTask = new CacheScanTask(this);

	public ShardedStore(String path, long maxSize, int countLimit, boolean cls) {
		super(path);
		this.sizeLimit = maxSize;
		this.autoTrim = cls;
		this.countLimit = countLimit;

		progress = new TrimProgress();
		shards = new DiskStore[SHARD_COUNT];

		// One buffer is reused for all 256 shard paths.
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < shards.length; i++) {	
			shards[i] = new DiskStore(this, shardPath(sb, i));
		}

		// The listener task runs on its own lowest-priority thread from construction on.
		Thread t = new Thread(listenerTask);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	private void startAutoTrim() {
		// A trim starts only when autoTrim is on, the store is not stopped and no scan task is
		// set.
		if (autoTrim && !stopped && scanner == null) {
			progress = new TrimProgress();
			scanner = new CacheEntryTask(this, progress, countLimit, true);
			Thread t = new Thread(scanner);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}

	private FileInfo buildInfo() {
		FileInfo info = new FileInfo();
		info.size = getCount();
		info.length = getSize();

		// Negative totals are reported as zero.
		info.size = info.size > 0 ? info.size : 0;
		info.length = info.length > 0 ? info.length : 0;
		info.path = getFile().getPath();
		info.store = this;
		
		return info;
	}

	private String shardPath(StringBuffer sb, int i) {
		sb.setLength(0);

		// Shard 171 gives "ab/".
		sb.append(toHexChar((i >> 4) & 15)).append(toHexChar(i & 15));
		sb.append('/');

		return sb.toString();
	} 

	@Override
	public long getSize() {
		// Reports 0 when exists() is false, whatever the atomic total holds.
		return exists() ? totalSize.get() : 0;
	}

	@Override
	protected void adjustCounts(int count, long bytes) {
		super.adjustCounts(count, bytes);
	}

	@Override
	protected void addBytes(long b) {
		// The inherited addBytes is not called, so DiskStore's byte field and save queuing are
		// unused here; only additions of zero or more bytes can start a trim, so a deletion that
		// leaves the total above the limit does not.
		long v = totalSize.addAndGet(b);
		if (v >= sizeLimit && b >= 0) {
			startAutoTrim();
		}
	}

	public void addListener(StoreListener cb) {
		if (listeners == null) listeners = new LinkedList();

		// A listener is added once; when notifications are enabled it gets a snapshot at once.
		if (!listeners.contains(cb)) {
			listeners.add(cb);
		}

		if (notifyEnabled) cb.onFileInfo(buildInfo());
	} 

	@Override
	public void deleteAll(TrimProgress callback) {
		// setMax only raises the maximum, so the later calls keep the largest totals seen.
		callback.setMax(getCount(), getSize());

		for (int i = 0; i < SHARD_COUNT && !callback.isFinished(); i++) {
			shards[i].deleteAll(callback);
		}

		if (!callback.isFinished()) {
			callback.setMax(getCount(), getSize()); // update counts
			HttpResponse2 entries[] = listEntries();
			if (entries != null) {
				// Top-level entries are deleted with force off, so kept entries there survive.
				deleteEntries(entries, 0, entries.length, callback, false, -1);
			}

			// All good. Reset counts.
			if (!callback.isFinished()) {
				dirty = false; 
				resetCounts();
			}
		}
	}

	@Override
	public void deleteStaleEntries(TrimProgress callback, long timeout) {
		for (int i = 0; i < SHARD_COUNT && !callback.isFinished(); i++) {
			callback.setMax(getCount(), getSize());
			shards[i].deleteStaleEntries(callback, timeout);
		}
		if (!callback.isFinished()) {
			callback.setMax(getCount(), getSize()); // update counts
			HttpResponse2 entries[] = listEntries();
			if (entries != null) {
				deleteEntries(entries, 0, entries.length, callback, false, timeout);
			}
		}
	}

	public void startScan(TrimProgress callback, long timeout, boolean force) {
		// A current scan is replaced only when force is set; its progress is finished first so its
		// loops stop at their next report.
		if (scanner == null || force) {
			if (progress != null) {
				progress.finish();
			}
			progress = callback;
			scanner = new CacheEntryTask(this, callback, timeout, false);

			Thread t = new Thread(scanner);
			t.setPriority(2);
			t.start();
		}
	}

	@Override
	public int getCount() {
		return exists() ? totalCount.get() : 0;
	}

	@Override
	public HttpResponse2 openEntry(String key) {
		HttpResponse2 e = null;
		// Keys need more than two characters; the first two read as hex pick the shard, so "ab..."
		// goes to shard 171, and results outside 0 to 255 return null.
		if (key != null && key.length() > 2) {
			int idx = (fromHexChar(key.charAt(0)) << 4) + fromHexChar(key.charAt(1));
			if (idx >= 0 && idx < shards.length) {
				e = shards[idx].openEntry(key);
                e.refresh();

                // With verifyOnRead, a key missing from its shard falls back to a top-level entry
                // of the same name when that exists and its acceptsEntry(e) is false.
                if (verifyOnRead && !e.exists()) {
                    HttpResponse2 fe = new HttpResponse2(this, key);
                    if (fe.exists() && !fe.acceptsEntry(e)) {
                        e = fe;
                    }
                }
			}
		}
		return e;
	}

	@Override 
	protected void addCount(int c) {
		// Only the atomic total changes; the dirty flag and size-file saving are not touched.
		totalCount.addAndGet(c);
	}

	public void removeListener(StoreListener cb) {
		if (listeners != null) {
			listeners.remove(cb);
		}
	}

	@Override
	public void trimHalf(TrimProgress callback) {
		for (int i = 0; i < SHARD_COUNT; i++) {
			shards[i].trimHalf(callback);
		}
		HttpResponse2 entries[] = this.listEntries();
		// Top-level entries are trimmed only when more than SHARD_COUNT+4 names are listed.
		if (entries == null || entries.length <= (SHARD_COUNT+4)) {
			return;
		}

		Arrays.sort(entries);

		int s = entries.length;
		// The lower three quarters of the sorted list are deleted without force; with 400 entries,
		// indices 0 to 299.
		int n = s * 3 >> 2;

		for (int i = n; i < s; i++) {
			entries[i] = null;
		}

		n = entries.length * 3 >> 2;

		deleteEntries(entries, 0, n, callback, false, -1);
	}

	@Override
	protected void resetCounts() {
		// Sets the totals directly instead of subtracting through addBytes, so no trim can start
		// here.
		totalCount.set(0);
		totalSize.set(0);
	}

	protected void notifyListeners() {
		if (listeners != null) {
			// Listeners are called on a copy, so a callback may add or remove listeners; all of
			// them receive the same FileInfo.
			List listenersCopy = new LinkedList();
			listenersCopy.addAll(listeners);
			FileInfo fi = buildInfo();
			Iterator it = listenersCopy.iterator();
			while (it.hasNext()) {
				((StoreListener) it.next()).onFileInfo(fi);
			}
		}
	}

	public void scheduleSaveAll() {
		// Runs only when notifications are enabled and the directory exists; each shard skips
		// queuing if its save is already waiting.
		if (!notifyEnabled || !exists()) {
			return;
		} 
		
		for (int i = 0; i < SHARD_COUNT; i++) {
			shards[i].scheduleSave();
		}
	}
	
	public void stop() {
		// Blocks new automatic trims and finishes the current progress; resume() only clears the
		// flag and restarts nothing.
		stopped = true;
		progress.finish();
	}

	public void resume() {
		stopped = false;
	}
}
