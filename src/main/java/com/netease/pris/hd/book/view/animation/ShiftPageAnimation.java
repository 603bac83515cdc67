/*
 * Pushes the pages sideways together: the incoming page is drawn one view width from the outgoing
 * one, and both move with the finger. onTouchEvent records downPoint and curPoint. getDirection
 * derives direction from their order on each call, and shouldAnimate judges the drag distance. On
 * release, startAnimation scrolls curPoint.x to a full width past downPoint or back to it, with
 * scrollHandler sent the first message. drawPage places both bitmaps from the offset curPoint.x -
 * downPoint.x.
 */
package com.netease.pris.hd.book.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * ShiftPageAnimation is a simple slide animation.<br>
 * <br>
 * 
 * ShiftPageAnimation是一个简单的滑动动画。
 * 
 * @see com.netease.pris.hd.book.view.animation.PageAnimation
 */
public class ShiftPageAnimation extends PageAnimation
{

    public static final String TAG = "ShiftPageAnimation";

    Scroller scroller;

    private static final int MSG_SCROLL = 0;

    Handler scrollHandler = new PageScrollHandler(this);

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.netease.pris.hd.book.view.animation.PageAnimation#PageAnimation(Context,
     * int, int)
     */
    public ShiftPageAnimation(Context ctx, int width, int height)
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
        // Aborting the scroller and removing pending MSG_SCROLL messages stops further frames. The
        // end is then reported here with direction and completed as they stand.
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

        // getDirection both returns and stores direction, so the listener calls below see the
        // value just derived.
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
        // The offset is curPoint.x - downPoint.x. Completing moves it to +width for direction 1 or
        // -width for direction 2; cancelling moves it back to 0. Example: width 800, dragged 100
        // px right: completing scrolls dx = 700, cancelling dx = -100.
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

        // Only x is animated; the Scroller's y stays 0.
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

        // Both bitmaps move by the finger's offset from downPoint.
        int dx = (int) (curPoint.x - downPoint.x);

        if (getDirection() == 1)
        {
            if (currentBitmap != null)
            {

                // currentBitmap trails nextBitmap by one width, entering from the left. At offset
                // width it sits at 0 and nextBitmap is off screen.
                canvas.drawBitmap(currentBitmap, dx - width, 0, null);
                canvas.drawBitmap(nextBitmap, dx, 0, null);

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
                // prevBitmap follows nextBitmap one width to the right, entering from the right
                // edge.
                canvas.drawBitmap(nextBitmap, dx, 0, null);
                canvas.drawBitmap(prevBitmap, dx + width, 0, null);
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

                // curPoint follows every move, even before canFlip agrees. The listener is asked
                // again on each move until it does.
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
                    // A tap nudges curPoint 1 px toward the centre of the view, so getDirection
                    // gives 1 for the left half and 2 for the right. forceTurn makes the turn
                    // complete.
                    if (downPoint.x < this.width / 2)
                    {
                        curPoint.x = downPoint.x + 1;
                    }
                    else
                    {
                        curPoint.x = downPoint.x - 1;
                    }

                    startedDrag = listener.canFlip();
                    forceTurn = true;
                }

                if (startedDrag)
                {

                    startAnimation(800);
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
        // The threshold uses integer division: width 800 gives 50 px, so a 50 px drag cancels and
        // 51 completes.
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

        // The result is also kept in the direction field, which stopAnimation and the listener
        // calls read.
        return direction;
    }

}
