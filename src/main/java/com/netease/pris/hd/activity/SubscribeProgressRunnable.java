/*
 * Applies a subscription download progress update to the about view of the DownloadCallback's
 * activity when the payload's uid matches the subscription on screen.
 */
package com.netease.pris.hd.activity;

import android.view.View;
import android.widget.ProgressBar;

import com.netease.pris.hd.R;

final class SubscribeProgressRunnable implements Runnable {
    final DownloadCallback outer;

    final Object data;

    SubscribeProgressRunnable(DownloadCallback outer, Object data) {
        this.outer = outer;
        this.data = data;
    }

    public void run() {
        if (data != null && data instanceof String) {
            // The payload is read as "uid|progress". Updates for another uid, or with no
            // subscription set, are dropped.
            String[] parts = ((String) data).split("\\|");

            if (outer.activity.subscribe != null
                    && parts[0].equals(outer.activity.subscribe.getUid())) {
                // Button state 1 is applied on every matching update, before the bar is touched.
                outer.activity.updateButtons(outer.activity.aboutView, (byte) 1);
                ProgressBar pb = (ProgressBar) outer.activity.aboutView
                        .findViewById(R.id.download_process_bar);
                int progress = Integer.parseInt(parts[1]);
                // The bar never moves backwards; a lower value is ignored.
                if (pb.getProgress() < progress)
                    pb.setProgress(progress);
                if (!pb.isShown())
                    pb.setVisibility(View.VISIBLE);
            }
        }

    }
}
