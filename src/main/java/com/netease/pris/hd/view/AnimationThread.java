/*
 * Drives a fixed five-frame zoom animation on a worker thread. Each loop iteration calls
 * animate(frame) on every registered ZoomAnimator, then posts to the handler: what 0 means
 * "redraw" and what 1 means "last frame done". After the final frame the loop ends by clearing
 * running. Sprites should be added before start(), though the loop re-reads the Vector's size on
 * every pass.
 */
package com.netease.pris.hd.view;

import android.os.Handler;

import java.util.Vector;

/**
 * 多个ZoomAnimator被一个AnimationThread管理着，这些ZoomAnimator必须与AnimationThread同时执行
 */
public class AnimationThread extends Thread {
    public static final int MAX_FRAMES = 5;
    /**
     * 是动画执行完，也不一定说明ZoomAnimator完成了动画的整个过程， 但是说明这帧动画完成了。
     */
    public boolean settled = false;
    public Vector sprites = new Vector();

    /**
     * 第一帧开始计算
     */
    int frame = 1;
    public boolean running = true;
    private static final int FRAME_DELAY_MS = 50;

    Handler handler;

    public AnimationThread(Handler handler) {
        this.handler = handler;
    }

    public void addSprite(ZoomAnimator s) {
        sprites.add(s);
    }

    @Override
    public void run() {
        // Trace: frame goes 1,2,3,4 with message 0 after each, then frame 5 sends message 1 and
        // stops, so there are five animate rounds about 50 ms apart; clearing running from outside
        // ends the loop after the current pass.
        while (running) {
            for (int i = 0; i < sprites.size(); i++) {
                ZoomAnimator sprite = (ZoomAnimator) sprites.get(i);
                sprite.animate(frame);
            }
            if (frame < MAX_FRAMES) {
                handler.sendEmptyMessage(0);
                frame++;
            } else {
                handler.sendEmptyMessage(1);
                running = false;
            }

            try {
                Thread.sleep(FRAME_DELAY_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
