/*
 * Shared constants: app and package names used to build storage paths, plus byte-size and
 * millisecond-age limits for the regular and offline caches.
 */
package com.netease.cache;

public interface PrisConfig {
    public static final String APP_NAME = "prisHD";
    public static final String PACKAGE_NAME = "com.example.pris.hd";
    public static final int OFF_CACHE_MAX_SIZE = 1024 * 1024 * 1024;//最大1G
    public static final int OFF_CACHE_MAX_AGE = 5 * 24 * 60 * 60 * 1000;//最长5天
    
    public static final int CACHE_MAX_SIZE = 300 * 1024 * 1024;//最大300M
    public static final int CACHE_MAX_AGE = 3 * 24 * 60 * 60 * 1000;//最长3天
}
