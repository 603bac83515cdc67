/*
 * Single-method callback for reporting that work has finished.
 */
package com.netease.pris.hd.image.video;

public interface Callback {
    /** On completion. */
    void onComplete();
}
