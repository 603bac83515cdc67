/*
 * Main-thread handler that works off the gallery's queue of pending fling steps, one step per
 * MSG_UPDATE message. Each message pops the oldest value and moves the gallery one page: back for
 * a positive value, forward otherwise. When the queue is empty, or the gallery sits at its first
 * or last position, scrolling is set to false.
 */
package com.netease.pris.hd.view;

import android.os.Handler;
import android.os.Message;

final class FlingGalleryHandler extends Handler
{
    final FlingGallery gallery;
    FlingGalleryHandler(FlingGallery gallery)
    {
        this.gallery = gallery;
    }
    @Override
    public void handleMessage(final Message msg)
    {
        switch (msg.what)
        {
        case FlingGallery.MSG_UPDATE:
            // The list's lock is held across the check, the move and removeFirst, so they act as
            // one step for other code that locks the same list.
            synchronized (this.gallery.pendingActions)
            {
                if (this.gallery.pendingActions.size() > 0)
                {
                    // At either end, every queued step is dropped, whatever its direction.
                    if (this.gallery.currentPosition == this.gallery
                        .getLastPosition()
                        || this.gallery.currentPosition == this.gallery
                            .getFirstPosition())
                    {
                        this.gallery.pendingActions.clear();
                        this.gallery.scrolling = false;
                    }
                    else
                    {
                        if (((Integer) this.gallery.pendingActions.getFirst()).intValue() > 0)
                        {
                            this.gallery.showPrev();
                        }
                        else
                        {
                            this.gallery.showNext();
                        }
                        this.gallery.pendingActions.removeFirst();
                    }
                }
                else
                {
                    this.gallery.scrolling = false;
                }
            }
            break;
        }
        super.handleMessage(msg);
    }
}
