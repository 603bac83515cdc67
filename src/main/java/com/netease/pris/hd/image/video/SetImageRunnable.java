/*
 * Runnable that holds the arguments of one setImage call, so the call can run later on whichever
 * thread executes it.
 */
package com.netease.pris.hd.image.video;

final class SetImageRunnable implements Runnable {

    final ImageViewTouchBase view;
    final ImageSource item;
    final boolean animate;
    final boolean recycle;

    SetImageRunnable(ImageViewTouchBase view, ImageSource item, boolean animate, boolean recycle) {
        this.view = view;
        this.item = item;
        this.animate = animate;
        this.recycle = recycle;
    }

    @Override
    public void run() {
        // The view, image source and both flags are fixed at construction, so each run repeats the
        // same call.
        view.setImage(item, animate, recycle);
    }

}
