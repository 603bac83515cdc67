/*
 * Reconciles a ShardedStore's saved entry counts and byte sizes with what is actually on disk. It
 * reads the top-level size file, then for each of 256 shards compares the saved count with the
 * shard directory's file list, recounting when they drift, and sums the shard totals. Finally it
 * compares the store-wide saved count with top-level files plus shard counts, and either rebuilds
 * or accepts the saved totals. Listener notification is disabled during the scan and fired once at
 * the end.
 */
package com.netease.cache2;

import java.io.File;

final class CacheScanTask implements Runnable {
    final ShardedStore owner;

    CacheScanTask(ShardedStore store) {
        this.owner = store;
    }

    @Override
    public void run() {
        int count;
        long size;
        this.owner.notifyEnabled = false;
        File dir = this.owner.getFile();
        if (dir.exists()) {
            count = 0;
            String[] names = dir.list();
            // With more than 260 names in the top-level directory, verifyOnRead is switched on and
            // count starts from that number.
            if (names != null && names.length > 260) {
                this.owner.verifyOnRead = true;
                count = 0 + names.length;
            }
            // Index 0 holds the saved entry count and index 1 the saved total byte size.
            long[] sizeFile = DiskStore.readSizeFile(this.owner);
            int total = (int) sizeFile[0];
            long totalSize = sizeFile[1];
            size = 0;
            for (int i = 0; i < 256; i++) {
                String[] files = this.owner.shards[i].getFile().list();
                this.owner.shards[i].buildBitmap(files);
                if (files != null) {
                    sizeFile = DiskStore.readSizeFile(this.owner.shards[i]);
                    // Recount the shard when its stored count drifts from the files on disk
                    if (Math.abs(((long) files.length) - sizeFile[0]) > 3) {
                        this.owner.shards[i].resetCounts();
                        int len = files.length;
                        String parent = this.owner.shards[i].getPath();
                        sizeFile[1] = 0;
                        for (int j = 0; j < len; j++) {
                            sizeFile[1] = sizeFile[1] + new File(parent, files[j]).length();
                            files[j] = null;
                        }
                        sizeFile[0] = (long) len;
                    }
                    this.owner.shards[i].adjustCounts((int) sizeFile[0], sizeFile[1]);
                    count += this.owner.shards[i].getCount();
                    size += this.owner.shards[i].getSize();
                } else {
                    // A null listing means the shard path is not a readable directory, so its
                    // directories are created instead.
                    this.owner.shards[i].createDirs();
                }
            }
            names = dir.list();
            // Rebuild the totals when the stored count is missing or too far off
            if (Math.abs(total - (names != null ? names.length + count : count)) > 20 || total <= 0) {
                this.owner.resetCounts();
                count = 0;
                size = 0;
                if (names != null) {
                    count = names.length;
                    size = 0;
                    for (int k = 0; k < names.length; k++) {
                        size += new File(dir, names[k]).length();
                        names[k] = null;
                    }
                    for (int k2 = 0; k2 < 256; k2++) {
                        count += this.owner.shards[k2].getCount();
                        size += this.owner.shards[k2].getSize();
                    }
                }
                this.owner.adjustCounts(count, size);
            } else {
                this.owner.adjustCounts(total, totalSize);
            }
        }
        this.owner.notifyEnabled = true;
        this.owner.notifyListeners();
    }
}
