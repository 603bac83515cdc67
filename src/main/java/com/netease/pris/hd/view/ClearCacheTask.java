/*
 * Reports the progress of a cache trim to a CacheClearTask session and finishes the clean-up when
 * trimming stops. markTime takes a wake lock that reportDone releases, which keeps the device
 * awake while the trim runs. onEstimate and reportDone each post a ClearCacheProgressRunnable on
 * the session's handler so the progress display updates on that handler's thread.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.os.PowerManager;

import com.netease.cache2.TrimProgress;
import com.netease.http.cache.CacheManager;
import com.netease.pris.storage.HttpCacheDao;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.StringUtils;

public class ClearCacheTask extends TrimProgress {
    PowerManager.WakeLock wakeLock;
    final CacheClearTask session;

    public ClearCacheTask(CacheClearTask deletetask) {
        super(true);
        session = deletetask;
        // Level 1 is the partial wake lock, which keeps the CPU running while the screen may turn
        // off.
        wakeLock = ((PowerManager) deletetask.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(1,
                "CacheClearTask");
    }

    @Override
    public void reportDone() {
        super.reportDone();

        // Releases the lock taken in markTime, so reportDone has to follow a markTime.
        wakeLock.release();
        // When not finished, rows are deleted according to session.type (0 deletes unflagged
        // entries; any other value also removes the template directory and deletes flagged
        // entries), and then 0, 0 is posted. Otherwise -1, -1 is posted and nothing is deleted.
        if (!isFinished()) {
            if (session.type == 0) {
                HttpCacheDao.deleteUnflagged(session.context, null);
            } else {
                FileUtils.deleteDirectory(CacheManager.getTemplateDir());
                HttpCacheDao.deleteFlagged(session.context, null);
            }
            session.handler.post(new ClearCacheProgressRunnable(session, 0, 0, null, this));
        } else {
            session.handler.post(new ClearCacheProgressRunnable(session, -1, -1, null, this));
        }
    }

    @Override
    protected void onEstimate(long totalMilliseconds) {
        String remainingTime = null;
        // Example: 90000 ms gives formatDuration(90); a zero or negative estimate leaves only the
        // formatted byte size as the text.
        if (totalMilliseconds > 0L)
            remainingTime = session.formatDuration(totalMilliseconds / 1000L);
        String progress = FileUtils.formatSize(session.context, getBytes());
        if (remainingTime != null)
            progress += " " + remainingTime;
        session.handler.post(new ClearCacheProgressRunnable(session, getCount(), getMaxCount(), progress, this));
    }

    @Override
    public void markTime() {
        super.markTime();
        wakeLock.acquire();
    }
}
