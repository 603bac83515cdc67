/*
 * Keeps Bitmaps in a process-wide map keyed by string, reached through a lazily created shared
 * instance. Callers put bitmaps under a key and read them back, getting null for absent keys, and
 * clearCache empties the map.
 */
package com.netease.pris.hd.util;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * bitmap缓存类，图片会占用大量内存，做一个缓冲池。
 */
public class BitmapCache {
    public static BitmapCache instance;

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * 设置bitmap使用上限，35个
     */
    private final int maxSize = 35;

    private HashMap cache;

    public BitmapCache() {
        // The backing map is a LimitedMap built with this cache and the limit of 35.
        cache = new LimitedMap(this, maxSize);
    }

    /**
     * 获取一个bitmap对象
     * 
     * @param key
     * @return Bitmap
     */
    public Bitmap getBitmap(String key) {
        Bitmap bitmap = null;
        // The containsKey check makes a missing key return null; a key stored with a null value
        // also yields null.
        if (cache.containsKey(key)) {
            bitmap = (Bitmap) cache.get(key);
        }
        return bitmap;
    }

    /**
     * 缓存一个bitmap对象
     * 
     * @param key
     * @param bitmap
     *            Description
     */
    public void putBitmap(String key, Bitmap bitmap) {

        cache.put(key, bitmap);
    }

    /**
     * 清空cache
     */
    public void clearCache() {
        if (cache != null) {
            cache.clear();
        }
    }

}
