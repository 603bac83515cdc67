/*
 * Insertion-ordered map that drops its oldest entry once it holds more than 35, so at most 35
 * entries remain after any put.
 */
package com.netease.pris.hd.util;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
final class LimitedMap extends LinkedHashMap {

    private static final int MAX_IMAGE_NUM = 35;

    final BitmapCache imageCache;

    LimitedMap(final BitmapCache imageCache, final int capacity) {
        super(capacity);
        this.imageCache = imageCache;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        // LinkedHashMap calls this after each insertion; the capacity passed to the constructor
        // only sizes the table and does not change the limit.
        return size() > MAX_IMAGE_NUM;
    }

}
