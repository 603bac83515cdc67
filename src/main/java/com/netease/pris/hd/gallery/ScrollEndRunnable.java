package com.netease.pris.hd.gallery;

/**
 * Clears the pending stop of a {@link MyGallery} and reports it.
 */
final class ScrollEndRunnable implements Runnable {

    final MyGallery gallery;

    ScrollEndRunnable(MyGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void run() {
        // The flag is cleared first, so stopFling runs with no stop pending.
        gallery.stopPending = false;
        gallery.stopFling();
    }
}
