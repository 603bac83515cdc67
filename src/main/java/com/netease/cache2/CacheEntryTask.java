package com.netease.cache2;

/**
 * With startTime > 0, entries older than the elapsed time are deleted. Otherwise every entry is
 * deleted.
 */
public class CacheEntryTask implements Runnable {
    final ShardedStore cache;
    TrimProgress entry;
    long startTime;
    boolean evict;

    public CacheEntryTask(ShardedStore cache, TrimProgress entry, long startTime, boolean evict) {
        this.cache = cache;
        this.entry = entry;
        this.startTime = startTime;
        this.evict = evict;
    }

    @Override
    public void run() {
        this.entry.markTime();
        try {
            if (this.startTime > 0) {
                this.cache.deleteStaleEntries(this.entry, System.currentTimeMillis() - this.startTime);
                // Halving runs only when evicting and the size is at least 90% of sizeLimit, using
                // integer math. For example, a limit of 1000 gives 900.
                if (this.evict && this.cache.getSize() >= (this.cache.sizeLimit * 9) / 10 && !this.entry.isFinished()) {
                    this.cache.trimHalf(this.entry);
                }
            } else {
                this.cache.deleteAll(this.entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.entry.reportDone();
        if (!this.evict) {
            this.cache.notifyListeners();
        }
        // This is cleared even after an exception, because the catch above swallows it.
        this.cache.scanner = null;
    }
}
