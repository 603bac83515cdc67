/*
 * Accumulates the count and bytes of deleted entries against a maximum, and lets a running
 * deletion be stopped through finish(), which deletion loops check after each report. Time
 * estimates are produced only when constructed with est true, and are passed to onEstimate for
 * subclasses.
 */
package com.netease.cache2;

public class TrimProgress {
	private static final String LOG_TAG = "StoreDeleteCallback";
	private static final boolean DEBUG = false; 

	int maxCount = -1;
	long maxBytes = -1;

	int count;
	long bytes;
	boolean estimate;
	long lastTime;
	boolean finished;

	public TrimProgress(boolean est) {
		estimate = est;
	}

	public TrimProgress() { }

	private void estimateRemaining() {
		if (!estimate || finished) return;

		long estimate = -1;

		if (maxCount > count) {
			// simple estimation 
			estimate  = (maxCount - count) * (System.currentTimeMillis() - lastTime)/count;  
		}

		onEstimate(estimate);
	}

	public void reportDone() {
		onEstimate(0);
	}

	protected void onEstimate(long msec) {
	}

	public final void setMax(int max, long maxbts) {
		// Only raises the maximum, keeping the largest totals seen.
		if (maxCount < max) {
			maxCount = max; 
			maxBytes = maxbts;
		}
	}

	public void reset() {
		finished = false;
		estimate = false;
		lastTime = 0;

		count = 0;
		bytes = 0;
		maxCount = -1;
		maxBytes = -1;
	}

	public final void addProgress(int c, long b) {
		count += c; bytes += b;
		estimateRemaining();
	}

	public final boolean isFinished() {
		return finished;
	}

	public final void finish() {
		finished = true;
	}

	public void markTime() {
		lastTime = System.currentTimeMillis();
	}

	public long getBytes() {
		return bytes;
	}

	public int getCount() {
		return count;
	}

	public int getMaxCount() {
		return maxCount;
	}

}
