/*
 * Runs a drawing loop on its own thread for a SurfaceHolder. While running stays true, each pass
 * locks the holder's canvas, lets the CustomProgressView draw into it under a lock on the holder,
 * posts the canvas, then sleeps frameDelay milliseconds (15 by default, so at most about 66 passes
 * a second).
 */
package com.netease.pris.hd.widget;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class CanvasDrawThread extends Thread {

    SurfaceHolder surfaceHolder;
    private CustomProgressView progressView;
    public int frameDelay = 15;
    /**
     * Volatile so that a setRunning call from another thread reaches the loop. It starts true, so
     * the loop runs as soon as the thread starts; setRunning(false) ends it after the current
     * pass.
     */
    private volatile boolean running = false;


    public CanvasDrawThread(SurfaceHolder surfaceHolder,
            CustomProgressView progressView) {
        super();
        this.surfaceHolder = surfaceHolder;
        this.progressView = progressView;
        this.running = true;
    }

    public void setRunning(boolean run) {
        this.running = run;
    }

    @Override
    public void run() {
        Canvas canvas;
        while (running) {
            canvas = null;
            try {
                canvas = surfaceHolder.lockCanvas(null);
                synchronized (surfaceHolder) {
                    progressView.doDraw(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block runs even when doDraw throws, so a locked canvas is always
                // posted back. Only a canvas that lockCanvas actually returned is posted.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
            try {
                Thread.sleep(frameDelay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
