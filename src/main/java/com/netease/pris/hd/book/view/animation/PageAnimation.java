/*
 * Holds the state shared by page-turn animations: page size, press and current touch points, the
 * three page bitmaps, direction, flags and the listener. Subclasses implement drawing, starting,
 * stopping and the completion rule. The flags span one gesture: resetFlags on press clears them,
 * and lock makes the shown subclasses' touch handlers ignore moves and release until the next
 * reset.
 */
package com.netease.pris.hd.book.view.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

public abstract class PageAnimation {

    public static final int STATE_IDLE = 0;
    public static final int STATE_FLIP = 1;
    public static final int STATE_SLIDE = 2;
    public static final int STATE_CANCEL = 3;
    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_NEXT = 1;
    public static final int DIRECTION_PREV = 2;
    
    /**
     * Subclasses call it without a null check, so it must be set before touch events or animations
     * start.
     */
    protected PageTurnListener listener;
    protected Context context;
    
    protected int width;
    protected int height;
    
    /**
     * True once a drag is accepted for the current gesture.
     */
    protected boolean startedDrag;
    
    protected boolean locked;
    
    /**
     * Set for a tap so that shouldAnimate reports a completed turn.
     */
    protected boolean forceTurn;
    
    /**
     * CurlAnimation picks its background color from this.
     */
    protected boolean nightMode;

    /**
     * One of DIRECTION_NONE, DIRECTION_NEXT or DIRECTION_PREV.
     */
    protected int direction;
    
    /**
     * Whether the running turn lands on the new page; passed to onAnimationEnd.
     */
    protected boolean completed;

    /**
     * curPoint is the point drawn and animated; downPoint stays at the press position.
     */
    protected PointF downPoint = new PointF();
    protected PointF curPoint = new PointF();
    
    protected Bitmap currentBitmap = null;
    protected Bitmap nextBitmap = null;
    protected Bitmap prevBitmap = null;
    
    protected PageAnimation(Context context, int w, int h) {
        this.context = context;
        this.width = w;
        this.height = h;
        direction = DIRECTION_NONE;
        completed = false;
        startedDrag = false;
        locked = false;
        forceTurn = false;
        nightMode = false;
    }
    
    public abstract void stopAnimation();
    
    public void setDownPoint(float x, float y){
        this.downPoint.x = x;
        this.downPoint.y = y;
    }
    
    public abstract void startAnimation(int animationSpeed);
    
    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }
    
    /**
     * If currentBitmap or prevBitmap is null, CurlAnimation reports the turn as not completed.
     */
    public void setBitmaps(Bitmap current, Bitmap next, Bitmap prev) {
        currentBitmap = current;
        nextBitmap = next;
        prevBitmap = prev;
    }
    
    public abstract void drawPage(Canvas canvas);

    public void setListener(PageTurnListener listener) {
        this.listener = listener;
    }
    
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
    
    public void setCurPoint(float x, float y) {
        curPoint.x = x;
        curPoint.y = y;
    }

    public abstract boolean shouldAnimate();
    
    public int getDirection() {
        return direction;
    }
    
    /**
     * Also clears locked, so a lock lasts only until the next press or release.
     */
    public void resetFlags() {
        startedDrag = false;
        locked = false;
        forceTurn = false;
    }
    
    public void lock() {
        locked = true;
    }
}
