/*
 * Callbacks for a progress value with its current offset, and for the final progress.
 */
package com.netease.pris.hd.widget;

public interface OnProgressListener {
    void onProgressChanged(int progress, float currentOffset);

    void onProgressDone(int progress);
}
