/*
 * Turns GestureDetector callbacks into ScanGallery actions by reading and writing the gallery's
 * package-level fields directly. onDown records the touched position and pressed view, which the
 * tap and long-press handlers reuse later. Dragging moves the children with the finger, while a
 * fling moves the selection by one item and centers it. onDown sets downPending and onScroll
 * clears it, so only the first scroll after a touch posts the delayed reset when smooth scrolling
 * is off.
 */
package com.netease.pris.hd.gallery;

import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gesture handling for {@link ScanGallery}.
 */
class ScanGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ScanGallery gallery;

    ScanGestureListener(ScanGallery gallery) {
        this.gallery = gallery;
    }


    /**
     * First check if the double tap has been
     * consumed, if true means double tap event
     * is consumed, unless continue calling super method
     * {@link GestureDetector.SimpleOnGestureListener#onDoubleTap(MotionEvent)}
     *
     * @return true if event is consumed, otherwise false
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Without a listener the tap is never consumed here and falls through to the default,
        // which returns false.
        boolean handled = gallery.doubleTapListener != null ? gallery.doubleTapListener.consumeDoubleTap() : false;
        return handled ? true : super.onDoubleTap(e);
    }

    /**
     * Stops the running scroll and presses the touched item.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // A negative result is treated as no item under the finger, and the tap and long-press
        // handlers check for it.
        gallery.touchPosition = gallery.pointToPosition((int) e.getX(), (int) e.getY());
        gallery.flinger.stop(false);
        if (gallery.touchPosition >= 0) {
            // Only the visible range is attached, so the child index is the position minus
            // firstPosition; position 7 with firstPosition 5 is child 2.
            gallery.pressedView = gallery.getChildAt(gallery.touchPosition - gallery.firstPosition);
            gallery.pressedView.setPressed(true);
        }
        // Marks that no scroll has happened since this touch began; onScroll reads and clears it.
        gallery.downPending = true;
        return true;
    }

    /**
     * Moves the selection one item in the fling direction and centers it.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //do nothing when animating or intercepted
        if (gallery.animating || gallery.interceptFling(e1, e2,
                velocityX, velocityY)) {
            return true;
        }

        gallery.animating = true;
        // A positive velocityX means the finger moved right, toward the previous item, so 800
        // gives DIR_LEFT.
        gallery.flingDirection = velocityX > 0 ? ScanGallery.DIR_LEFT : ScanGallery.DIR_RIGHT;
        if (!gallery.smoothScroll) {
            // With smooth scrolling off, this drops any queued delayedScroll and marks a stop as
            // pending, which makes ScanGallery.stopFling skip its work until the flag is cleared.
            gallery.removeCallbacks(gallery.delayedScroll);

            if (!gallery.stopPending) {
                gallery.stopPending = true;
            }
        }

        boolean towardNext = gallery.flingDirection == ScanGallery.DIR_RIGHT;
        if (towardNext) {
            // moveSelection(false) selects firstPosition + 1 before centerView scrolls that child
            // toward the middle, clamped at the right end of the data.
            if (gallery.getChildAt(1) != null) {
                gallery.moveSelection(false);
                gallery.centerView(gallery.getChildAt(1));
            } else {
                // Nothing will animate, so animating is reset here, or later flings would keep
                // returning early.
                gallery.animating = false;
            }
        } else {
            if (gallery.getChildAt(0) != null) {
                gallery.moveSelection(true);
                gallery.centerView(gallery.getChildAt(0));
            } else {
                gallery.animating = false;
            }
        }
        return true;
    }

    /**
     * Shows the context menu for the touched item.
     *
     * @see View#performLongClick()
     */
    @Override
    public void onLongPress(MotionEvent e) {
        long ordinaryId;
        if (gallery.touchPosition >= 0) {
            gallery.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            ordinaryId = gallery.getItemIdAtPosition(gallery.touchPosition);
            gallery.showItemContextMenu(gallery.pressedView, gallery.touchPosition, ordinaryId);
        }
    }

    /**
     * Tracks the moving finger and scrolls the children with it.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        gallery.animating = false;
        // distanceX is the last x minus the current x, so a positive value means the finger moved
        // left, toward the next item; settleScroll later uses this direction.
        gallery.flingDirection = distanceX > 0 ? ScanGallery.DIR_RIGHT : ScanGallery.DIR_LEFT;

        if (gallery.interceptScroll(e1, e2, distanceX, distanceY)) {
            return true;
        }

        // Runs only when the interceptor did not take the scroll, and keeps the parent from
        // stealing the drag.
        gallery.getParent().requestDisallowInterceptTouchEvent(true);

        if (!gallery.smoothScroll) {
            if (gallery.downPending) {
                if (!gallery.stopPending) {
                    gallery.stopPending = true;
                }

                // The 250 ms delay equals RESET_DELAY_MS.
                gallery.postDelayed(gallery.delayedScroll, 250L);
            }
        } else {
            if (gallery.stopPending) {
                gallery.stopPending = false;
            }

        }

        //distanceX is positive when the finger moves left, the children move the other way
        gallery.scrollBy((int) distanceX * -1);
        gallery.downPending = false;
        return true;
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap is not a swipe, so the direction is cleared before any click or selection
        // handling.
        gallery.flingDirection = ScanGallery.DIR_NONE;
        if (gallery.touchPosition >= 0) {

            // With clickAlways false, only a tap on the already selected item fires
            // performItemClick; tapping 3 while 2 is selected just selects 3.
            boolean needListener = gallery.clickAlways || gallery.touchPosition == gallery.selectedPosition;
            if (needListener) {
                gallery.performItemClick(gallery.pressedView, gallery.touchPosition,
                        gallery.adapter.getItemId(gallery.touchPosition));
            }

            if (gallery.selectedPosition != gallery.touchPosition) {
                View oldSelectedView = gallery.getSelectedView();
                if (oldSelectedView != null) {
                    oldSelectedView.setSelected(false);
                }
                gallery.updateSelectionAt(gallery.touchPosition);
                gallery.setNextSelectedPosition(gallery.touchPosition);
                gallery.checkSelectionChanged();
            }

            // The listener hears of every tap on an item, whether or not performItemClick ran.
            if (gallery.itemClickListener != null) {
                gallery.itemClickListener.onItemTapped();
            }
            return true;
        }
        return false;
    }
}
