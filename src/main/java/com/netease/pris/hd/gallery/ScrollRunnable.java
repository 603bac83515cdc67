/*
 * Binds a MyGallery at construction so its centering step can be passed around as a Runnable.
 */
package com.netease.pris.hd.gallery;

/**
 * Calls {@link MyGallery#scrollToCenter()} when run.
 */
final class ScrollRunnable implements Runnable {

    final MyGallery gallery;

    ScrollRunnable(MyGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void run() {
        gallery.scrollToCenter();
    }
}
