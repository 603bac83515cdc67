/*
 * Slides one page over or off a page that stays still. For direction 1, currentBitmap moves in
 * from the left over a fixed nextBitmap; for direction 2, nextBitmap moves off to the left over a
 * fixed prevBitmap. Direction and the decision to complete follow the drag offset curPoint.x -
 * downPoint.x. On release, startAnimation scrolls that offset to ±width or back to 0, and
 * SlideHandler feeds each step into curPoint and asks for a redraw.
 */
package com.netease.pris.hd.book.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * SlidePageAnimation is a simple slide animation.<br>
 * <br>
 * 
 * SlidePageAnimation是一个简单的滑动动画。
 * 
 * @see com.netease.pris.hd.book.view.animation.PageAnimation
 */
public class SlidePageAnimation extends PageAnimation
{

    public static final String TAG = "SlidePageAnimation";

    Scroller scroller;

    private static final int MSG_SCROLL = 0;

    /**
     * SlideHandler reacts only to what 0, the same code as MSG_SCROLL.
     */
    Handler scrollHandler = new SlideHandler(this);

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.netease.pris.hd.book.view.animation.PageAnimation#PageAnimation(Context,
     * int, int)
     */
    public SlidePageAnimation(Context ctx, int width, int height)
    {
        super(ctx, width, height);
        scroller = new Scroller(ctx);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.netease.pris.hd.book.view.animation.PageAnimation#stopAnimation()
     */
    @Override
    public void stopAnimation()
    {
        // Removing pending MSG_SCROLL messages stops SlideHandler, which would otherwise report
        // the end when the Scroller ran out. The end is reported here instead.
        if (!scroller.isFinished())
        {
            scroller.abortAnimation();
            scrollHandler.removeMessages(MSG_SCROLL);
            listener.onAnimationEnd(direction, completed);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.netease.pris.hd.book.view.animation.PageAnimation#startAnimation(int)
     */
    @Override
    public void startAnimation(int duration)
    {

        // Each getDirection call recomputes direction from curPoint and downPoint and stores it.
        if (getDirection() == 1)
        {
            if (currentBitmap == null)
            {
                listener.onAnimationEnd(direction, false);
                return;
            }
        }
        else if (prevBitmap == null)
        {
            listener.onAnimationEnd(direction, false);
            return;
        }

        int dx;
        // Example: width 800, dragged 300 px left, offset -300. Completing scrolls dx = 300 - 800
        // = -500, to offset -800. Cancelling scrolls +300, back to 0.
        if (shouldAnimate())
        {
            completed = true;
            if (getDirection() == 1)
            {
                dx = width - (int) (curPoint.x - downPoint.x);
            }
            else
            {
                dx = (int) (downPoint.x - curPoint.x) - width;
            }

        }
        else
        {
            completed = false;
            dx = (int) (downPoint.x - curPoint.x);
        }

        // SlideHandler copies the Scroller's y, which stays 0 here, into curPoint.y on each step.
        scroller.startScroll((int) curPoint.x, 0, dx, 0, duration);
        scrollHandler.obtainMessage(MSG_SCROLL).sendToTarget();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.netease.pris.hd.book.view.animation.PageAnimation#drawPage(android
     * .graphics.Canvas)
     */
    @Override
    public void drawPage(Canvas canvas)
    {

        int dx = (int) (curPoint.x - downPoint.x);

        if (getDirection() == 1)
        {

            if (currentBitmap != null)
            {

                // nextBitmap stays put while currentBitmap slides over it from the left, covering
                // it fully at offset width.
                canvas.drawBitmap(nextBitmap, 0, 0, null);
                canvas.drawBitmap(currentBitmap, dx - width, 0, null);
            }
            else
            {
                canvas.drawBitmap(nextBitmap, 0, 0, null);
            }
        }
        else
        {
            if (prevBitmap != null)
            {
                // prevBitmap stays underneath while nextBitmap follows the finger, uncovering it
                // as it moves left.
                canvas.drawBitmap(prevBitmap, 0, 0, null);
                canvas.drawBitmap(nextBitmap, dx, 0, null);
            }
            else
            {
                canvas.drawBitmap(nextBitmap, 0, 0, null);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.netease.pris.hd.book.view.animation.PageAnimation#onTouchEvent(android
     * .view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            resetFlags();

            stopAnimation();
            setDownPoint(event.getX(), event.getY());
            setCurPoint(event.getX(), event.getY());

        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            if (!locked)
            {
                setCurPoint(event.getX(), event.getY());
                if (!startedDrag)
                {
                    startedDrag = listener.canFlip();
                }

                if (startedDrag)
                {
                    listener.onPageUpdate();
                }
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            if (!locked)
            {
                if (!startedDrag)
                {
                    // A tap on the left half puts curPoint 1 px right of downPoint, so
                    // getDirection gives 1. Otherwise curPoint moves 1 px left of its current x,
                    // which gives 2 while it still equals downPoint.x. forceTurn then makes the
                    // turn complete.
                    if (downPoint.x < this.width / 2)
                    {
                        curPoint.x = downPoint.x + 1;
                    }
                    else
                    {
                        curPoint.x = curPoint.x - 1;
                    }
                    startedDrag = listener.canFlip();
                    forceTurn = true;
                }
                if (startedDrag)
                {
                    startAnimation(1200);
                }
            }

            resetFlags();
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.netease.pris.hd.book.view.animation.PageAnimation#shouldAnimate()
     */
    @Override
    public boolean shouldAnimate()
    {
        // Example: width 1024 gives a 64 px threshold, so a 64 px drag cancels and 65 completes.
        return forceTurn || Math.abs(curPoint.x - downPoint.x) > width / 16;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.netease.pris.hd.book.view.animation.PageAnimation#getDirection()
     */
    @Override
    public int getDirection()
    {
        // 1 when dragged to the right, otherwise 2
        if (curPoint.x > downPoint.x)
        {
            direction = 1;
        }
        else
        {
            direction = 2;
        }

        // Stored in direction, so stopAnimation and SlideHandler report the latest value.
        return direction;
    }

}
