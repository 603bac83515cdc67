/*
 * Runs one cleanup pass over a ShardedStore: removes stale entries and may trim, or wipes
 * everything, then reports progress and clears the store's scanner.
 */
package com.netease.cache2;

public class CacheEntryTask implements Runnable {
    final ShardedStore cache;
    TrimProgress progress;
    long startTime;
    boolean evict;

    public CacheEntryTask(ShardedStore cache, TrimProgress progress, long startTime, boolean evict) {
        this.cache = cache;
        this.progress = progress;
        this.startTime = startTime;
        this.evict = evict;
    }

    @Override
    public void run() {
        this.progress.markTime();
        try {
            if (this.startTime > 0) {
                this.cache.deleteStaleEntries(this.progress, System.currentTimeMillis() - this.startTime);
                // Trim only when eviction is requested, the store is at or above 90% of its limit,
                // and progress is unfinished; with a sizeLimit of 1000 the threshold is 900.
                if (this.evict && this.cache.getSize() >= (this.cache.sizeLimit * 9) / 10 && !this.progress.isFinished()) {
                    this.cache.trimHalf(this.progress);
                }
            } else {
                this.cache.deleteAll(this.progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when cleanup threw, because the catch above swallows the exception.
        this.progress.reportDone();
        if (!this.evict) {
            this.cache.notifyListeners();
        }
        this.cache.scanner = null;
    }
}
