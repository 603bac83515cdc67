/*
 * Applies an offline download progress update to the matching unit view on the main screen.
 * MainOfflineListener posts it to the UI thread.
 */
package com.netease.pris.hd.activity;

import android.view.View;
import android.widget.ProgressBar;

import com.netease.pris.hd.R;

final class DownloadProgressRunnable implements Runnable {
    final MainOfflineListener outer;

    final Object data;

    DownloadProgressRunnable(MainOfflineListener outer, Object data) {
        this.outer = outer;
        this.data = data;
    }

    public void run() {
        if (data != null && data instanceof String) {
            // The payload is read as "tag|progress". For example, "abc|40" finds the unit tagged
            // abc, hides its description, shows the download cover and moves its bar to 40.
            String[] parts = ((String) data).split("\\|");
            View v = outer.activity.findUnitByTag(parts[0]);
            if (v != null) {
                v.findViewById(R.id.desc_info).setVisibility(View.GONE);
                v.findViewById(R.id.xiazai_cover).setVisibility(View.VISIBLE);

                ProgressBar pb = (ProgressBar) v.findViewById(R.id.download_process_bar);
                int progress = Integer.parseInt(parts[1]);
                // Progress only moves forward: an update with a lower value than the bar already
                // shows is ignored.
                if (pb.getProgress() < progress)
                    pb.setProgress(progress);
                if (!pb.isShown())
                    pb.setVisibility(View.VISIBLE);
            }
        }

    }
}
