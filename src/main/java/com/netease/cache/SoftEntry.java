/*
 * Soft reference to a cached value that keeps its key, so stale queue entries can be removed from
 * the map.
 */
package com.netease.cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * SoftEntry
 * 
 */
class SoftEntry extends SoftReference {
    Object key;    

    public SoftEntry(Object key, Object object, ReferenceQueue queue) {
        super(object, queue);
        this.key = key;
    }
}
