/*
 * Advances a MyGallery by one item per run, returning to the first item after the last, and
 * reposts itself after autoScrollInterval.
 */
package com.netease.framework.ui.view;

final class GalleryAutoScrollTask implements Runnable {
    final MyGallery gallery;

    GalleryAutoScrollTask(MyGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void run() {
        int count = this.gallery.getCount();
        // With zero or one item nothing is reposted, so the cycle stops until setAutoScrollEnabled
        // posts it again.
        if (count > 1) {
            int lastIndex = count - 1;
            if (this.gallery.getSelectedItemPosition() < lastIndex) {
                this.gallery.nudgeScroll();
            } else {
                this.gallery.setSelection(0);
            }
            // Removing first leaves a single pending post of the shared task.
            this.gallery.removeCallbacks(this.gallery.autoScrollTask);
            this.gallery.postDelayed(this.gallery.autoScrollTask, this.gallery.autoScrollInterval);
        }
    }
}
