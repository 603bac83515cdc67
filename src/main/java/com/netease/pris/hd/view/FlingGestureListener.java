/*
 * Turns touch gestures on a three-page FlingGallery into page moves, reading and writing the
 * gallery's fields directly. onDown clears the pending flags. onScroll drags the pages after the
 * finger under a time-based speed cap. onFling queues the next or previous page when a horizontal
 * fling is both fast and long enough. A long press clears the direction and settles the gallery.
 */
package com.netease.pris.hd.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
    final FlingGallery owner;

    FlingGestureListener(FlingGallery owner) {
        super();
        this.owner = owner;
    }

    /**
     * True when the two events are more than touchSlop apart horizontally and the end point has
     * drifted no further vertically than horizontally from the gallery's recorded down point.
     */
    private boolean isHorizontalFling(MotionEvent start, MotionEvent end) {
        float endX = end.getX();
        float endY = end.getY();
        int xFromDown = (int) Math.abs(endX - this.owner.downX);
        int yFromDown = (int) Math.abs(endY - this.owner.downY);
        int xDelta = (int) Math.abs(end.getX() - start.getX());
        return xDelta > this.owner.touchSlop && yFromDown <= xFromDown;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // The owner's adapterListener may claim the double tap; otherwise the default handling
        // applies.
        boolean ret = this.owner.adapterListener != null && this.owner.adapterListener.check();
        if (!ret) {
            ret = super.onDoubleTap(e);
        }
        return ret;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false leaves the down event unconsumed.
        this.owner.pendingNext = false;
        this.owner.pendingDirection = 0;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean ret = false;
        if (isHorizontalFling(e1, e2)) {
            float xDelta = e2.getX() - e1.getX();
            float yDelta = e2.getY() - e1.getY();
            // A fling needs more than 600 px/s and more than 90 px of travel; leftward flings
            // queue the next page and rightward ones the previous.
            if (velocityX < 0.0f && (int) velocityX < -600) {
                if (xDelta < -90.0f) {
                    this.owner.queueNext();
                    ret = true;
                }
            } else if (velocityX > 0.0f && (int) velocityX > 600 && xDelta > 90.0f) {
                boolean handled = false;
                // On the first position, a touchListener that reports valid takes the rightward
                // fling instead of the previous page; either way the fling counts as handled.
                if (this.owner.getPosition() == 0 && this.owner.touchListener != null) {
                    handled = this.owner.touchListener.isValid();
                }
                if (!handled) {
                    this.owner.queuePrev();
                }
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        this.owner.pendingDirection = 0;
        this.owner.settle();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean ret = false;
        if (e2.getAction() == MotionEvent.ACTION_MOVE) {
            // While dataChanged is set, a scroll that is not horizontal, with no swipe already
            // under way, only marks pendingPrev and moves nothing.
            if (owner.dataChanged) {
                if (isHorizontalFling(e1, e2) || this.owner.pendingSwipe) {
                    this.owner.pendingSwipe = true;
                } else {
                    this.owner.pendingPrev = true;
                    this.owner.pendingNext = false;
                    return ret;
                }
            }

            // On the first move of a drag, the start time and the current page's scroll offset are
            // recorded as the base that later moves add to.
            if (!this.owner.pendingPrev) {
                this.owner.pendingNext = false;
                this.owner.pendingPrev = true;
                this.owner.pendingDirection = 0;
                this.owner.startTime = System.currentTimeMillis();
                this.owner.velocity = this.owner.pages[this.owner.slotIndex].getScrollOffset();
            }

            // Limit how far the page may follow the finger for the time elapsed
            float dSpeed = this.owner.width
                    / (this.owner.cacheSize / 1000.0f)
                    * ((System.currentTimeMillis() - this.owner.startTime) / 1000.0f);
            // For example, width 800 and cacheSize 500 allow 800/0.5*0.1 = 160 px after 100 ms,
            // and the finger delta is clamped to plus or minus that.
            float dx = e1.getX() - e2.getX();
            if (dx < -1 * dSpeed) {
                dx = -1 * dSpeed;
            } else if (dx > dSpeed) {
                dx = dSpeed;
            }

            int finalX = Math.round(this.owner.velocity + dx);

            // Without looping, the last page may be dragged at most 50 px further forward and the
            // first page at most 50 px back.
            if (!this.owner.loop) {
                if (this.owner.currentPosition == this.owner.getLastPosition() && dx > 0) {
                    if (finalX > 50) {
                        finalX = 50;
                    }
                } else if (this.owner.currentPosition == this.owner.getFirstPosition() && dx < 0 &&
                        finalX < -50) {
                    finalX = -50;
                }
            }

            if (finalX >= this.owner.width) {
                finalX = this.owner.width;
            } else if (finalX <= -1 * this.owner.width) {
                finalX = -1 * this.owner.width;
            }

            // On position 0 with a touchListener set, negative offsets are consumed without moving
            // any page.
            if (this.owner.touchListener != null && this.owner.getPosition() == 0 && finalX < 0) {
                return true;
            }

            // Moves every page except the one on the far side of the drag: the next page when dx
            // is negative and the previous page when it is positive. With dx at 0, no page moves.
            for (int i = 0; i < 3; ++i) {
                if (dx < 0 && i != this.owner.nextIndex(this.owner.slotIndex)
                        || dx > 0 && i != this.owner.prevIndex(this.owner.slotIndex)) {
                    this.owner.pages[i].scrollPage(finalX, 0, this.owner.slotIndex);
                }
            }

            ret = true;
        }

        return ret;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        this.owner.pendingDirection = 0;
        return false;
    }
}
