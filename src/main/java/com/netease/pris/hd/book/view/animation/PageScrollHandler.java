/*
 * Steps a ShiftPageAnimation's Scroller one frame per message. While scrolling, it copies the
 * position into curPoint unclamped, asks the listener to redraw and reposts itself; when the
 * scroll is done, it reports onAnimationEnd with the animation's direction and completed flag.
 */
package com.netease.pris.hd.book.view.animation;

import android.os.Handler;
import android.os.Message;

final class PageScrollHandler extends Handler {
    
    final ShiftPageAnimation animation;
    
    PageScrollHandler(ShiftPageAnimation animation) {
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
                animation.curPoint.y = y;
                animation.listener.onPageUpdate();
                    
                sendMessage(obtainMessage(0));
            } else {
                animation.listener.onAnimationEnd(animation.direction, animation.completed);
            }
        }
    }
}
