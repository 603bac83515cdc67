/*
 * Animates a zoom by calling zoomTo on each run and re-posting itself to the view's handler until
 * the duration has elapsed. The scale grows linearly with elapsed time around a fixed centre
 * point.
 */
package com.netease.pris.hd.image.video;

final class ZoomRunnable implements Runnable {

    final ImageViewTouchBase view;
    final float durationMs;
    final long startTime;
    final float startScale;
    final float deltaScale;
    final float centerX;
    final float centerY;
    


    ZoomRunnable(ImageViewTouchBase view, float durationMs, long startTime, float startScale, float deltaScale,
                        float centerX, float centerY) {
        this.view = view;
        this.durationMs = durationMs;
        this.startTime = startTime;
        this.startScale = startScale;
        this.deltaScale = deltaScale;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void run() {
        final long now = System.currentTimeMillis();

        // Elapsed time is clamped to durationMs, so a late final frame still lands exactly on
        // startScale + deltaScale * durationMs.
        final float currentMs = Math.min(durationMs, now - startTime);
        // deltaScale is the change per millisecond. Example: start 1, delta 0.005 and duration 200
        // give 1.5 at 100 ms and end at 2.0.
        final float target = startScale + (deltaScale * currentMs);
        view.zoomTo(target, centerX, centerY);

        // Stops re-posting once the clamped time reaches the duration, so the final zoomTo is the
        // exact end scale.
        if (currentMs < durationMs) {
            view.handler.post(this);
        }
    }
}
