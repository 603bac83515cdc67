/*
 * In the background, lists the current account's books that are not downloaded, loads their
 * Subscribe records, and resets unfinished reading percentages in the loaded book cache. Back on
 * the UI thread, each loaded subscribe is passed to activity.onSubscribeClicked together with the
 * unit found by its uid. The subscribes field carries the result between the two threads and stays
 * null when there are no ids.
 */
package com.netease.pris.hd.activity;

import android.os.AsyncTask;

import com.netease.pris.transaction.RequestManager;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.reader.page.ReadingProgress;
import com.netease.pris.storage.BookStore;
import com.netease.pris.storage.SubscribeDao;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

class SubscribeLoadTask extends AsyncTask<Void, Void, Void> {

    final MainActivity activity;

    LinkedList<Subscribe> subscribes = null;

    SubscribeLoadTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Uses the logged-in account, or the default account when none is set.
        String loginId = RequestManager.getInstance()
                .getUserAccountOrDefault();

        ArrayList<String> ids = BookStore.listNotDownloadedBookIds(activity,
                loginId);
        // A null or empty id list skips the query, leaving subscribes null.
        if (ids != null && ids.size() > 0) {
            subscribes = SubscribeDao.querySubscribesByUids(activity, loginId,ids);
        }

        // 将未读完的进度重置为0
        @SuppressWarnings("unchecked")
        Map<String, ReadingProgress> caches = BookStore.loadBookCache(
                activity, RequestManager.getInstance()
                        .getUserAccountOrDefault());
        if (caches != null) {
            for (ReadingProgress progress : caches.values()) {
                // Only values strictly between 0 and 100 are reset; untouched (0) and finished
                // (100) books keep their value.
                if (progress.percent > 0 && progress.percent < 100) {
                    progress.percent = 0;
                }
            }
        }

        return null;
    }

    protected void applySubscribes(Void param) {
        
        if (subscribes != null) {
            for (Subscribe subscribe : subscribes) {
                // Null entries are skipped so onSubscribeClicked always gets a subscribe.
                if (subscribe != null) {
                    activity.onSubscribeClicked(
                            activity.findUnitByTag(subscribe.getUid()), subscribe);
                }
            }
        }
    }
    
    @Override
    protected void onPostExecute(Void result) {
        applySubscribes(result);
    }
}
