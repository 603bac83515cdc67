/*
 * Runs on the thread that owns the DeskLayer's handler and reacts to AnimationThread messages.
 * Message 0 only redraws the layer. Any other message makes every sprite target of every animation
 * thread visible, marks each thread as settled, and then redraws.
 */
package com.netease.pris.hd.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class DeskLayerHandler extends Handler {
    final DeskLayer owner;

    DeskLayerHandler(DeskLayer owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            owner.invalidate();
        } else {
            // 完成所有缩放
            for (int i = 0; i < owner.animationThreads.size(); i++) {
                AnimationThread thread = (AnimationThread) owner.animationThreads.get(i);
                for (int j = 0; j < thread.sprites.size(); j++) {
                    ((ZoomAnimator) thread.sprites.get(j)).target.setVisibility(View.VISIBLE);
                }
                thread.settled = true;
            }
            owner.invalidate();
        }
    }
}
