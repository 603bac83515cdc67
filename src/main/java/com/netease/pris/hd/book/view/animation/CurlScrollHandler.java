/*
 * Steps a CurlAnimation's fling one frame per message. Each message with what 0 advances its
 * Scroller, copies the position into curPoint, asks the listener to redraw and posts itself again;
 * once the scroll is done, it reports the end with the animation's direction and completed flag.
 */
package com.netease.pris.hd.book.view.animation;

import android.os.Handler;
import android.os.Message;

final class CurlScrollHandler extends Handler {
    
    final CurlAnimation animation;
    
    CurlScrollHandler(CurlAnimation animation) {
        super();
        this.animation = animation;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            if (animation.scroller.computeScrollOffset()) {
                final float x = animation.scroller.getCurrX();
                final float y = animation.scroller.getCurrY();

                animation.curPoint.x = x;
                
                // Skip the update while x sits right on the page edge
                if (animation.curPoint.x > (animation.width-0.09f) && animation.curPoint.x < (animation.width+0.09f))
                    sendMessage(obtainMessage(0));
                else {
                    animation.curPoint.y = y;
                    // y is clamped 0.09 inside the page so it never equals cornerY.
                    if (animation.curPoint.y < 0.09f) {
                        animation.curPoint.y = 0.09f;
                    }
                    if (animation.curPoint.y > animation.height-0.09f)
                        animation.curPoint.y = animation.height-0.09f;
                    animation.listener.onPageUpdate();
                    sendMessage(obtainMessage(0));
                }
            } else {
                animation.listener.onAnimationEnd(animation.direction, animation.completed);
            }
        }
    }
}
