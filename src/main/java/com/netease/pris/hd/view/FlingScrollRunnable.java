/*
 * Runs one animation frame of the gallery's fling. While the scroller is running, it advances the
 * scroller, scrolls the pages and reposts itself after FRAME_INTERVAL. Once the scroller finishes,
 * it calls updateViews and clears animating.
 */
package com.netease.pris.hd.view;

import android.widget.Scroller;

final class FlingScrollRunnable implements Runnable
{
    final FlingGallery gallery;
    FlingScrollRunnable(FlingGallery gallery)
    {
        this.gallery = gallery;
    }
    public void run()
    {
        final Scroller scroller = this.gallery.scroller;
        if (!scroller.isFinished())
        {
            scroller.computeScrollOffset();
            // Of the three pages, the one at nextIndex is skipped when deltaX is positive and the
            // one at prevIndex when it is negative; with deltaX 0, no page moves this frame.
            for (int i = 0; i < 3; ++i)
            {
                if ((this.gallery.deltaX > 0)
                    && (i != this.gallery
                        .nextIndex(this.gallery.currentIndex))
                    || (this.gallery.deltaX < 0)
                    && (i != this.gallery
                        .prevIndex(this.gallery.currentIndex)))
                {
                    this.gallery.pages[i].scrollPage(scroller.getCurrX(), 0,
                        this.gallery.currentIndex);
                }
            }
            this.gallery.handler.postDelayed(this, FlingGallery.FRAME_INTERVAL);
        }
        else
        {
            this.gallery.updateViews();
            this.gallery.animating = false;
        }
    }
}
