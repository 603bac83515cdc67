/*
 * Runs the slide animation loop. Each what-0 message advances the Scroller, copies its position
 * into curPoint, requests a redraw and posts the next message to itself. Once the Scroller reports
 * it is finished, the listener's onAnimationEnd gets the direction and completed flag.
 */
package com.netease.pris.hd.book.view.animation;

import android.os.Handler;
import android.os.Message;

final class SlideHandler extends Handler
{
    final SlidePageAnimation animation;

    SlideHandler(SlidePageAnimation animation)
    {
        this.animation = animation;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 0)
        {
            if (animation.scroller.computeScrollOffset())
            {
                float newX = (float) (animation.scroller.getCurrX());
                float newY = (float) (animation.scroller.getCurrY());

                animation.curPoint.x = newX;
                animation.curPoint.y = newY;

                animation.listener.onPageUpdate();

                obtainMessage(0).sendToTarget();
            }
            else
            {
                animation.listener.onAnimationEnd(animation.direction, animation.completed);
            }
        }
    }
}
