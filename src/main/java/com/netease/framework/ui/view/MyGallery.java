/*
 * A Gallery that advances on a timer and moves one item per fling. The timer is
 * GalleryAutoScrollTask, posted on the view every autoScrollInterval ms; setting a positive
 * interval, any touch and a visible window turn it on, while detaching or hiding the window turns
 * it off. It also records the last down-touch coordinates, and initGallery removes spacing,
 * unselected dimming, click sounds and fading edges.
 */
package com.netease.framework.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class MyGallery extends Gallery {
    /**
     * 自动滚动间隔 毫秒为单位
     */
    int autoScrollInterval;

    public MyGallery(final Context context) {
        super(context);
        initGallery();
    }

    public MyGallery(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initGallery();
    }

    public MyGallery(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initGallery();
    }

    @Override
    protected boolean getChildStaticTransformation(final View child, final Transformation t) {
        // Returning false applies no per-child static transformation.
        return false;
    }

    /**
     * Shared with GalleryAutoScrollTask, which reads this field to remove and repost itself.
     */
    Runnable autoScrollTask = new GalleryAutoScrollTask(this);

    private void initGallery() {
        setSpacing(0);
        setUnselectedAlpha(1);
        setSoundEffectsEnabled(false);
        setFadingEdgeLength(0);
    }

    private void scrollLeft() {
        onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
    }

    private void scrollRight() {
        onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    }

    /** Nudge the gallery forward 10 pixels, then move to the next item. */
    final void nudgeScroll() {
        // Both synthetic events are recycled after onScroll to return them to the MotionEvent
        // pool.
        final MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
        final MotionEvent e2 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 0, 0);
        onScroll(e, e2, 10, 0);
        e.recycle();
        e2.recycle();

        scrollRight();
    }

    public void setAutoScrollInterval(final int timeMillisecond) {
        autoScrollInterval = timeMillisecond;
        // Zero or negative intervals disable auto-scroll; setAutoScrollEnabled checks the interval
        // too, so later enabling does nothing until a positive value is set.
        if (autoScrollInterval > 0) {
            setAutoScrollEnabled(true);
        } else {
            setAutoScrollEnabled(false);
        }

    }

    public void setAutoScrollEnabled(final boolean enabled) {
        // Any pending post is removed first, so repeated enabling never stacks runs.
        removeCallbacks(autoScrollTask);
        if (enabled && autoScrollInterval > 0) {
            postDelayed(autoScrollTask, autoScrollInterval);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setAutoScrollEnabled(false);
    }

    private int[] lastTouchPosition = new int[2];

    public int[] getLastTouchPosition() {
        return lastTouchPosition;
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        // Only the down position is stored; the getter returns this live array, so callers see
        // later updates.
        lastTouchPosition[0] = (int) e.getX();
        lastTouchPosition[1] = (int) e.getY();
        return super.onDown(e);
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
            final float velocityY) {
        // Direction comes only from x: a rightward fling sends d-pad left, anything else,
        // including equal x, sends d-pad right; velocity is ignored, so each fling moves one step.
        if (e2.getX() > e1.getX()) {
            scrollLeft();
        } else {
            scrollRight();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Every touch event, including moves and ups, restarts the countdown, so auto-scroll waits
        // a full interval after the last touch.
        setAutoScrollEnabled(true);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {

        super.onWindowVisibilityChanged(visibility);

        // isShown also requires every ancestor to be visible, so a visible window with a hidden
        // parent keeps auto-scroll off.
        if (visibility == View.VISIBLE && isShown()) {
            setAutoScrollEnabled(true);
        } else {
            setAutoScrollEnabled(false);
        }
    }
}
