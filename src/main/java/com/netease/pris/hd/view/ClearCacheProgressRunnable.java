/*
 * Applies one progress update to the clear-cache dialog and is posted through the owner's handler.
 * A non-null message updates the dialog text. A null message ends the run and drops the owner's
 * handler, dialog and context.
 */
package com.netease.pris.hd.view;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.hd.R;

class ClearCacheProgressRunnable implements Runnable {
    final CacheClearTask owner;

    int progress;

    int max;

    String message;

    ClearCacheTask request;

    public ClearCacheProgressRunnable(CacheClearTask cacheClearTask,
            int progress, int max, String message, ClearCacheTask request) {
        super();
        this.owner = cacheClearTask;
        this.progress = progress;
        this.max = max;
        this.message = message;
        this.request = request;
    }

    @Override
    public void run() {
        // Updates from a task that is no longer current are dropped.
        if (owner.task == null || owner.task == request) {
            // Progress and max are applied only while progress is below max: 3 of 10 updates the
            // bar, 10 of 10 leaves it unchanged.
            if (max > progress) {
                owner.progressDialog.setProgress(progress);
                owner.progressDialog.setMax(max);
            }
            if (message == null) {
                // A null message with negative progress marks a user cancel and adds a toast
                // before cleanup.
                if (progress < 0) {
                    ToastUtil.showToast(owner.context,
                            R.string.user_cancel_text);
                }
                owner.release();
                // Pending callbacks are cleared before the handler is nulled, so no queued update
                // runs after cleanup.
                owner.handler.removeCallbacksAndMessages(null);
                owner.handler = null;
                owner.progressDialog = null;
                owner.context = null;
            } else {
                owner.progressDialog.setMessage(owner.context.getString(R.string.clear_cache_tip_text,
                        message));
            }
        }
    }
}
