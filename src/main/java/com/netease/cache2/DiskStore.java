/*
 * Tracks one cache directory's entry count and byte total, persists them to a ".size" file holding
 * an int count followed by a long byte total, and keeps a 256-bit bitmap of the key hashes it has
 * marked. Additions go through addCount and addBytes, which mark the store dirty. Once the count
 * has moved three or more from the last saved count, addBytes queues SaveSizeTask on a static
 * executor shared by all stores, and that task writes the file. Deletion walks listEntries in
 * ranges through deleteEntries, which reports to a TrimProgress; finishing that TrimProgress stops
 * the walk at its next report.
 */
package com.netease.cache2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DiskStore extends HttpResponse2 {
    private static final boolean DEBUG = false;

	private static final String STORE_DIR_NAME = "StoreDir";
	/**
	 * Bitmap length in bytes; 32 bytes give the 256 bit slots addressed by two hex digits.
	 */
	protected static final int BITMAP_SIZE = 32;	// 256 bit

	long sizeBytes;
	int entryCount;
	int savedCount;
	boolean dirty;
	
	/**
	 * One task object per store, so scheduleSave can find it in the shared queue and avoid queuing
	 * it twice.
	 */
	Runnable saveTask = new SaveSizeTask(this); 
	byte[] bitmap;

	/**
	 * Static, so save tasks from every store wait in this one queue for the shared pool's threads.
	 */
	private static LinkedBlockingQueue pendingTasks = new LinkedBlockingQueue();
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 5, 10, 
			TimeUnit.SECONDS, pendingTasks);

	public DiskStore(String path) {
		this(null, path);
	}

	/**
	 * Maps 0 to 15 to a lowercase hex digit, e.g. 11 becomes 'b'.
	 */
	protected static char toHexChar(int v) {
		return (char) (v < 10 ? '0' + v : 'a' + (v - 10));
	}

	/**
	 * Inverse of toHexChar for lowercase digits; any character at or above 'a' is read as a
	 * letter, and uppercase 'A' gives 17.
	 */
	protected static int fromHexChar(char ch) {
		return (ch >= 'a' ? ch - 'a' + 10 : ch - '0');
	}
	
	/** Sets the bit of the given key in the bitmap.
	 */
	protected static void setBit(byte[] bmp, String str) {
		// Names that are not 32 characters give -1 and leave the bitmap unchanged; a name ending
		// in "3f" gives index 63, so bit 7 of byte 7 is set.
		int idx = hashBitIndex(str);

		if (idx >= 0) {
			int mask = 1 << (idx & 0x7);
			int byteIdx = (idx >> 3);

			if (byteIdx >= 0 && byteIdx < BITMAP_SIZE) {
				bmp[byteIdx] |= mask;
			}
		}		
	} 

	protected static long[] readSizeFile(DiskStore store) {

		// Index 0 holds the entry count and index 1 the byte total, read in the order
		// writeSizeFile writes them.
		long[] vals = new long[2];

		String cpPath = store.getPath();

		File file = new File(cpPath, ".size");

		if (file.exists()) {

			DataInputStream in = null;

			try {
				in = new DataInputStream(new FileInputStream(file)); 
				vals[0] = in.readInt();
				vals[1] = in.readLong();
				in.close();
			} catch (IOException ioex) {
				// treated as no stored size
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
 

		// A missing, short or non-positive file yields zeros for both; if the count was read but
		// readLong failed, the count is discarded too.
		if (vals[0] <= 0 || vals[1] <=0) {
			vals[0] = 0;
			vals[1] = 0;
		}

		return vals;
	}

	protected static void writeSizeFile(DiskStore store) {

		// Nothing is written when the directory is gone or nothing changed since the last save.
		if (!store.exists() || !store.isDirty()) {
			return;
		}
		
		// Cleared before writing, so counts added while the file is written mark the store dirty
		// again for a later save.
		store.dirty = false;

		String cpPath = store.getPath();

		File file = new File(cpPath, ".size");

        // The size file itself is counted as an entry the first time it is created.
        if (!file.exists()) {
            store.addCount(1);
        }

		DataOutputStream out = null;

		try {
			out = new DataOutputStream(new FileOutputStream(file));
			out.writeInt(store.getCount());
			out.writeLong(store.getSize());
		} catch (IOException ioex) {
			// ignored
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Only 32-character names get a slot: their last two characters read as hex give 0 to 255 for
	 * lowercase digits; every other name gives -1.
	 */
	private static int hashBitIndex(String str) {
		int idx = -1;
		int len = str.length();
		if (len == 32) {
			idx = (fromHexChar(str.charAt(len - 2)) << 4) 
			+fromHexChar(str.charAt(len - 1));
		}
		return idx;
	}
	
	public DiskStore(DiskStore parent, String path) {
		super(parent, path);
	}

	@Override
	public long getSize() {
		return sizeBytes;
	}

	/**
	 * Sets the saved count and adds the given counts.  
	 * @param count  Items added  
	 * @param bytes  Bytes added
	 */
	protected void adjustCounts(int count, long bytes) {
		// The given count becomes the saved baseline before it is added, so when the store starts
		// from zero entryCount then equals savedCount and addBytes queues no save.
		savedCount = count;
		if (count > 0) addCount(count);
		if (bytes > 0) addBytes(bytes);
	}

	@Override
	protected void addBytes(long bytes) {
		dirty = true;
		sizeBytes += bytes;
		super.addBytes(bytes);
		
		// A save is queued only once the count has moved three or more from the last saved count,
		// e.g. saved 10 and current 13; savedCount is updated here, so later additions wait for
		// another drift of three.
		int unsavedDiff = Math.abs(entryCount - savedCount);  
		if (unsavedDiff < 3) {
			return;
		}
		
		savedCount = getCount(); 
		try {
			executor.execute(saveTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteAll(TrimProgress callback) {
		HttpResponse2 entries[] = listEntries();
		if (entries != null) {
			deleteEntries(entries, 0, entries.length, callback, true, -1);
		}
		// Counts and bitmap are cleared only when the deletion ran to completion; a finished
		// callback means it was stopped part way.
		if (!callback.isFinished()) {
			// All good. Reset counts.
			dirty = false; 
			// resetCounts subtracts through addCount and addBytes, so the store is marked dirty
			// again.
			resetCounts();
			if (bitmap != null) {
				Arrays.fill(bitmap, 0, DiskStore.BITMAP_SIZE, (byte) 0);
			}
		}
	}

	public void deleteStaleEntries(TrimProgress callback, long timeout) {
		HttpResponse2 entries[] = listEntries();
		if (entries != null) {
			deleteEntries(entries, 0, entries.length, callback, true, timeout);
		}
	}

	protected void markHashBit(String hash) {
		if (bitmap != null) {
			setBit(bitmap, hash);
		}
	}

	protected void setBitmap(byte[] bmp) {
		bitmap = bmp;
	}

	/**
	 * The upper bound is exclusive.  
	 * @param entries
	 * @param begin
	 * @param end
	 * @param callback
	 * @param force - delete all entries if force, regardless of keep flag
	 * @param timeout - if positive, only entries older than it are deleted
	 */
	protected void deleteEntries(HttpResponse2 entries[], int begin, int end, TrimProgress callback, boolean force, long timeout) {

		long bytes = 0;
		int count = 0;

		for (int i = begin; i < end; i++) {
			if (entries[i] == null) {
				continue;
			}

			HttpResponse2 e = entries[i];

			e.refresh();
			// An entry is deleted when forced or not kept, and only if it is older than timeout
			// when timeout is positive; entries that survive are still nulled and counted as
			// processed.
			if (force || !e.isKept()) {
				if (timeout <= 0 || (e.getTimestamp() < timeout)) {
					bytes += e.getSize();
					e.delete();
				}
			}

			entries[i] = null;
			count += 1;

			// Progress is reported at each index whose low three bits are all set, and the loop
			// stops after a report once the callback is finished; for indices 0 to 9, eight
			// entries are reported at index 7 and the other two after the loop.
			if (((i ) & 0x7) == 0x7) { // report every 8 entries
				callback.addProgress(8, bytes); 
				if (callback.isFinished()) {
					return;
				}
				count = 0;
				bytes = 0;
			}
		}

		if (((count ) & 0x7) > 0) {
			callback.addProgress((count ) & 0x7, bytes);
		}
	}


	/**
	 * Builds a new bitmap and swaps it in with one assignment; a null key array yields an
	 * all-clear bitmap.
	 */
	protected void buildBitmap(String keys[]) {

		byte bmp[] = new byte[BITMAP_SIZE];
		
		if (keys != null) {
			for (String key : keys) {
				setBit(bmp, key);
			}
		}
		
		bitmap = bmp;
	}

	@Override
	public boolean acceptsEntry(HttpResponse2 e) {
		return false;
	}

	public int getCount() {
		return entryCount;
	}

	public HttpResponse2 openEntry(String key) {
		return new HttpResponse2(this, key);
	}

	@Override
	protected void addCount(int c) {
		dirty = true;
		entryCount += c; 
		super.addCount(c);
	}

	/**
	 * Deletes the first half of the sorted entries.
	 */
	public void trimHalf(TrimProgress callback) {
		HttpResponse2 entries[] = this.listEntries();
		if (entries == null || callback.isFinished()) {
			return;
		}

		// Entries are sorted by their natural order and the later half is dropped; with 9 entries,
		// indices 4 to 8 are cleared and 0 to 3 deleted with force.
		Arrays.sort(entries);

		int s = entries.length;
		int n = s >> 1;

		for (int i = n; i < s; i++) {
			entries[i] = null;
		}

		n = entries.length >> 1;

        if (!callback.isFinished()) {
            deleteEntries(entries, 0, n, callback, true, -1);
        }
	}

	/**
	 * Answers false only when the name maps to a bit that is clear; with no bitmap or a name that
	 * is not 32 characters it answers true, so only a false answer is conclusive.
	 */
	protected boolean isInBitmap(HttpResponse2 entry) {
		if (bitmap != null) {
			int idx = hashBitIndex(entry.getName());
			if (idx >= 0) {
				int byteIdx = (idx >> 3);
				if (byteIdx >= 0 && byteIdx < BITMAP_SIZE) {
					int mask = 1 << (idx & 0x7);
					if ((bitmap[byteIdx] & mask) == 0) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Returns null when the directory is missing or cannot be listed; otherwise one entry object
	 * per name in it.
	 */
	public HttpResponse2[] listEntries() {

		HttpResponse2 entries[] = null; 

		File file = getFile();

		if (file.exists()) {
			String files[] = file.list(); 
			if (files != null) {
				int N = files.length;
				entries = new HttpResponse2[N];

				for (int i = 0; i < N; i++) {		
					entries[i] = new HttpResponse2(this, files[i]);
				}
			}
		}

		return entries;
	}

	/**
	 * Overridden to do nothing, so delete() on a store leaves its directory in place.
	 */
	@Override
	public void delete() {
	}

	/**
	 * Subtracts the current totals instead of zeroing the fields, so the overridable addCount and
	 * addBytes run for the decrease.
	 */
	protected void resetCounts() {
		if (entryCount > 0)	addCount(-entryCount);
		if (sizeBytes > 0)	addBytes(-sizeBytes);
	}

	@Override
	public boolean isOverLimit() {
		return false;
	} 

	public boolean createDirs() {
		// mkdirs is true only when it created the directory, so an existing directory adds nothing
		// to the count.
		boolean ret = getFile().mkdirs(); 
		if (ret) {
			addCount(1);
		}
		return ret;
	}
	
	protected void scheduleSave() {
		// Skips queuing while this store's task is still waiting in the shared queue; a task that
		// is already running has left the queue, so another run can be queued.
		if (pendingTasks.contains(saveTask)) {
			return;
		}
		
		try {
			executor.execute(saveTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
