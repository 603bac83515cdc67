package com.netease.pris.hd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A timer bar drawn on a surface: it fills from left to right over the given duration, can be
 * paused and resumed, and tells its listener once full.
 */
public class CustomProgressView extends SurfaceView implements SurfaceHolder.Callback {

	private final Paint paint = new Paint();
	private CanvasDrawThread drawThread;
	private OnFinishListener finishListener;
	private long duration;
	/** Time run before the current start or resume, in ms. */
	private long elapsedBefore;
	/** Uptime of the last start or resume; 0 while paused or stopped. */
	private long runningSince;
	private boolean finished = true;

	public CustomProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		paint.setColor(Color.rgb(0x20, 0x60, 0xD0));
	}

	public void setOnFinishListener(OnFinishListener listener) {
		finishListener = listener;
	}

	/**
	 * Starts an empty bar that fills in durationMs.
	 */
	public synchronized void start(long durationMs) {
		duration = durationMs;
		elapsedBefore = 0;
		runningSince = SystemClock.uptimeMillis();
		finished = false;
	}

	public synchronized void pause() {
		if (runningSince != 0) {
			elapsedBefore += SystemClock.uptimeMillis() - runningSince;
			runningSince = 0;
		}
	}

	public synchronized void resume() {
		if (runningSince == 0 && !finished) {
			runningSince = SystemClock.uptimeMillis();
		}
	}

	/**
	 * The part of the duration run so far, 0 to 1.
	 */
	synchronized float getProgress() {
		long elapsed = elapsedBefore;
		if (runningSince != 0) {
			elapsed += SystemClock.uptimeMillis() - runningSince;
		}
		return duration <= 0 ? 1f : Math.min(1f, (float) elapsed / duration);
	}

	/**
	 * Draws one frame; called by the draw thread. Reports the finish once, on the UI thread.
	 */
	void doDraw(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		canvas.drawColor(Color.DKGRAY);
		float progress = finished ? 0f : getProgress();
		canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
		synchronized (this) {
			if (!finished && progress >= 1f) {
				finished = true;
				runningSince = 0;
				post(new Runnable() {
					public void run() {
						if (finishListener != null) {
							finishListener.onFinish();
						}
					}
				});
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		drawThread = new CanvasDrawThread(holder, this);
		drawThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (drawThread != null) {
			drawThread.setRunning(false);
			drawThread = null;
		}
	}
}
