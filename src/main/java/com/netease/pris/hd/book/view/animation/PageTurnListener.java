/*
 * Callbacks an animation uses to request a redraw, report a finished turn and ask whether a flip
 * may start.
 */
package com.netease.pris.hd.book.view.animation;

public interface PageTurnListener {
    
    public void onAnimationEnd(int direction, boolean completed);

    public void onPageUpdate();
    
    public boolean canFlip();
}
