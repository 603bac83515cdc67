/*
 * Runs off the UI thread to open the cursor of stored articles for the activity's subscription and
 * record their count. It requests the article at activity.position and, where they exist, its
 * previous and next neighbours. Each returned request id is stored on the activity so
 * ImageScanRequestCallback can match the replies, and the cursor is left on the last row it
 * visited.
 */
package com.netease.pris.hd.activity;

import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.storage.TmpArticleStore;

/**
 * The Class PagePreloadThread.
 */
final class PagePreloadThread extends Thread {

    /**
     * Instantiates a new page preload thread.
     * 
     * @param activity the activity
     */
    PagePreloadThread(ImageViewScanActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        activity.cursor = TmpArticleStore.queryBySubId(activity,
                activity.subscribe.getUid());
        activity.totalCount = activity.cursor.getCount();
        // The move result is not checked, so activity.position must already be a valid row index.
        activity.cursor.moveToPosition(activity.position);
        ArticleRecord start = new ArticleRecord(activity.cursor);
        activity.loadRequestId = SubscribeManager.getInstance().requestArticle(
                start, 4, 0, true);
        // No previous request is made at position 0.
        if (activity.position - 1 >= 0) {
            activity.cursor.moveToPosition(activity.position - 1);
            ArticleRecord previous = new ArticleRecord(activity.cursor);
            activity.prevRequestId = SubscribeManager.getInstance()
                    .requestArticle(previous, 1, 0, true);
        }
        // No next request is made for the last row: with count 5 and position 4, 5 <= 4 is false.
        if (activity.position + 1 <= activity.cursor.getCount() - 1) {
            activity.cursor.moveToPosition(activity.position + 1);
            ArticleRecord next = new ArticleRecord(activity.cursor);
            activity.nextRequestId = SubscribeManager.getInstance()
                    .requestArticle(next, 1, 0, true);
        }
    }

    /** The activity. */
    final ImageViewScanActivity activity;
};
