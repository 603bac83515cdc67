/*
 * Turns touches on a ScaledImageView into pans and pinch zooms. onTouchEvent wraps each event and
 * drives a small mode machine: a first finger down enters pan mode, a second finger more than 10
 * units away enters zoom mode, and any up or cancel returns to none. Moves in pan mode translate
 * the image by the finger's delta. Moves in zoom mode post a ZoomRunnable with the span ratio.
 * release must come after the last touch event, since moves use the view and handler it clears.
 */
package com.netease.pris.hd.touch;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.netease.pris.hd.widget.ScaledImageView;

public class ScaleGestureHandler {

	private final static int MODE_NONE = 0;
	private final static int MODE_DOWN = 1;
	private final static int MODE_ZOOM = 2;

	/**
	 * mode flag
	 */
	private int mode;

	/**
	 * ZoomRunnable reads this when it runs, so a later setListener affects zooms already posted.
	 */
	ZoomListener listener;

	/**
	 * down point's coordination
	 */
	private PointF lastPoint;

	/**
	 * pinch's center pointer
	 */
	PointF midPoint;

	/**
	 * the last span of pinch
	 */
	private float lastSpan;
	/**
	 * actually scale factor
	 */
	private float scaleFactor;

	/**
	 * Also read by ZoomRunnable when it runs.
	 */
	ScaledImageView imageView;

	private Handler handler;

	public ScaleGestureHandler(Context context, ScaledImageView view) {
		mode = MODE_NONE;
		lastPoint = new PointF();
		midPoint = new PointF();
		// handlePointerDown overwrites this before any ratio is taken.
		lastSpan = 1.0f;
		scaleFactor = 0.0f;
		imageView = view;
		// Created on the constructing thread, so zoom runnables run on that thread's looper.
		handler = new Handler();
	}

	private void computeMidpoint(PointF point, MotionEventWrapper event) {
		point.set((event.getPointerX(0) + event.getPointerX(1)) / 2,
				(event.getPointerY(0) + event.getPointerY(1)) / 2);
	}

	/**
	 * process touch down event
	 */
	private void handleDown(MotionEventWrapper event) {
		lastPoint.set(event.getX(), event.getY());
		mode = MODE_DOWN;
		// A new gesture discards the previous scale factor.
		scaleFactor = 0;
	}

	/**
	 * starts the pinch when a second finger goes down far enough from the
	 * first one
	 */
	private void handlePointerDown(MotionEventWrapper event) {
		// lastSpan is updated even when the pinch does not start; the mode then stays as it was,
		// so panning continues.
		lastSpan = calculateSpan(event);
		if (lastSpan > 10) {
			computeMidpoint(midPoint, event);
			mode = MODE_ZOOM;
		}
	}

	/**
	 * handle move event when down or pinch
	 */
	private void handleMove(MotionEventWrapper event) {
		if (mode == MODE_DOWN) {
			imageView.translateBy(event.getX() - lastPoint.x, event.getY()
					- lastPoint.y);
			// Moving the reference point keeps each translation incremental.
			lastPoint.set(event.getX(), event.getY());
		} else if (mode == MODE_ZOOM) {// pinch
			float span = calculateSpan(event);
			// Spans of 10 or less are skipped without updating lastSpan.
			if (span > 10) {
				// The ratio is taken against the previous move: span 120 after 100 gives 1.2, and
				// lastSpan becomes 120 so the next step is relative again.
				scaleFactor = (span / lastSpan);
				handler.post(new ZoomRunnable(this, scaleFactor));
				lastSpan = span;
			}
		}
	}

	/**
	 * calculate the distance between the first two pointers
	 */
	private float calculateSpan(MotionEventWrapper event) {
		float x = event.getPointerX(0) - event.getPointerX(1);
		float y = event.getPointerY(0) - event.getPointerY(1);
		// E.g. pointers at (0,0) and (30,40) give 50.
		return FloatMath.sqrt(x * x + y * y);
	}

	public void release() {
		imageView = null;
		handler = null;
	}

	public void setListener(ZoomListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		MotionEventWrapper event = MotionEventWrapper.obtain(ev);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN)
			handleDown(event);
		else if (action == MotionEventWrapper.actionPointerDown)
			handlePointerDown(event);
		else if (action == MotionEvent.ACTION_UP
				|| action == MotionEventWrapper.actionPointerUp
				|| action == MotionEvent.ACTION_CANCEL) {
			// After any finger lifts, moves do nothing until a new first-finger down, even if one
			// finger stays on the screen.
			mode = MODE_NONE;
		} else if (action == MotionEvent.ACTION_MOVE)
			handleMove(event);

		// Every event is consumed.
		return true;
	}

}
