/*
 * On its own thread, copies the book directory named by the md5 of the anonymous name into the
 * user's book directory.
 */
package com.netease.pris.storage;

import com.netease.http.cache.CacheManager;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.util.Codec;
import com.netease.pris.util.FileUtils;

final class StatsUploadThread extends Thread {
    @Override
    public void run() {
        FileUtils.copyFiles(CacheManager.getBookDir() + Codec.md5(RequestBuilder.ANONYMOUS_NAME), CacheManager.getUserBookDir());
    }
}
