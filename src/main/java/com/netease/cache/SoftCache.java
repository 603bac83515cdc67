/*
 * Memory-sensitive map whose values are held through soft references, so the garbage collector may
 * drop them under memory pressure. Each put wraps the value in a SoftEntry registered with one
 * reference queue. Put, get and containsKey first drain that queue and remove map entries whose
 * values were collected. All public methods synchronize on the cache.
 */
package com.netease.cache;

import java.lang.ref.ReferenceQueue;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SoftCache
 * 
 */
public class SoftCache {
    private ReferenceQueue queue;    
    private Map map;

    public SoftCache() {
        this.map = new LinkedHashMap();
        this.queue = new ReferenceQueue();
    }

    /**
     * 清除过期数据；
     */
    private void expungeStaleEntries() {
        for (SoftEntry entry = null; ((entry = (SoftEntry)this.queue.poll())
                != null); ) {
            // Removes only if the key still maps to this very entry, so a newer put under the same
            // key survives.
            if (map.get(entry.key) == entry) {
                map.remove(entry.key);
            }
        }
    }

    public synchronized Object put(Object key, Object value) {
        expungeStaleEntries();

        SoftEntry entry = new SoftEntry(key, value, this.queue);
        Object object = this.map.put(key, entry);

        return (object == null) ? null : ((SoftEntry)object).get();
    }

    public synchronized void clear() {
        map.clear();

        // A fresh queue means references from the dropped entries, enqueued later, are never
        // polled.
        this.queue = new ReferenceQueue();
    }

    public synchronized boolean containsKey(Object key) {
        expungeStaleEntries();

        return this.map.containsKey(key);
    }
    
    /**
     * Does not drain the queue first, so the count may include entries whose values are already
     * gone.
     */
    public synchronized int size() {
        return this.map.size();
    }

    public synchronized Object get(Object key) {
        expungeStaleEntries();

        SoftEntry entry = (SoftEntry)this.map.get(key);

        return (entry == null) ? null : entry.get();
    }
}
