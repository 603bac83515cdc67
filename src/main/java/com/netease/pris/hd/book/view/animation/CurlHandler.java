/*
 * Animates the curl page turn one frame per message. Each what-0 message advances the animation's
 * Scroller, copies its position into curPoint, asks the listener to redraw and posts the next
 * message. When the Scroller has finished, the listener gets onAnimationEnd with the animation's
 * direction and completed flag.
 */
package com.netease.pris.hd.book.view.animation;

import android.os.Handler;
import android.os.Message;

final class CurlHandler extends Handler
{
    final DoubleCurlPageAnimation animation;

    CurlHandler(DoubleCurlPageAnimation animation)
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

                // Keeps y 0.09 inside the page, the same margins that onTouchEvent applies. If y
                // equalled cornerY, cornerY - midY would be zero, and calcPoints divides by it.
                if (animation.curPoint.y < 0.09f)
                {
                    animation.curPoint.y = 0.09f;
                }
                if (animation.curPoint.y > animation.height - 0.09f)
                {
                    animation.curPoint.y = animation.height - 0.09f;
                }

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
