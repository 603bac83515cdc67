/*
 * Turns pages with no animation: drawing and animation are no-ops, and on release the listener is
 * told at once that the turn completed. Direction is read from where curPoint ends relative to the
 * press point.
 */
package com.netease.pris.hd.book.view.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

public class NoneAnimation extends PageAnimation {
    
    public NoneAnimation(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    public boolean shouldAnimate() {
        return false;
    }

    @Override
    public void stopAnimation() {

    }

    @Override
    public void drawPage(Canvas canvas) {

    }

    @Override
    public void startAnimation(int animationSpeed) {

    }
    
    @Override
    public int getDirection() {
        // Equal x counts as DIRECTION_PREV.
        if (curPoint.x > downPoint.x)
            direction = DIRECTION_NEXT;
        else
            direction = DIRECTION_PREV;
        return direction;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            resetFlags();
            stopAnimation();
            setDownPoint(event.getX(), event.getY());
            setCurPoint(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!locked) {
                setCurPoint(event.getX(), event.getY());
                startedDrag = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) { 
            if (!locked) {
                // A tap moves curPoint one pixel from the press point, to the right for the left
                // half and to the left otherwise, so getDirection yields NEXT for a left-half tap
                // and PREV for a right-half one.
                if (!startedDrag) {
                    if (downPoint.x < this.width/2)
                        curPoint.x = downPoint.x+1;
                    else
                        curPoint.x = downPoint.x-1;
                    forceTurn = true;
                }
                listener.onAnimationEnd(getDirection(), true);
            }
            resetFlags();
        }
        return true;
    }
}
