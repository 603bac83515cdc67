package com.netease.pris.hd.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * The page turn of the magazine pages: the current page (bitmap 0) and the next one (bitmap 1) as
 * two faces of a cube that turns with the finger. The turn is complete once the finger has gone
 * over half the width.
 */
public class CubeView extends View {

	private final Camera camera = new Camera();
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private List<Bitmap> bitmaps;
	private float startX = Float.NaN;
	/** -1 when the finger moves left, 1 when it moves right, 0 before it moves. */
	private int direction;
	/** Part of the turn done, 0 to 1. */
	private float progress;

	public CubeView(Context context) {
		super(context);
	}

	public void setBitmaps(List<Bitmap> bitmaps) {
		this.bitmaps = bitmaps;
		invalidate();
	}

	public boolean isTurnCompleted() {
		return progress > 0.5f;
	}

	/**
	 * Ends the turn: the faces are let go (the caller owns the bitmaps) and the next gesture
	 * starts anew.
	 */
	public void finishTurn() {
		bitmaps = null;
		startX = Float.NaN;
		direction = 0;
		progress = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		if (Float.isNaN(startX)) {
			startX = x;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getWidth() > 0) {
			float dx = x - startX;
			if (direction == 0 && dx != 0) {
				direction = dx < 0 ? -1 : 1;
			}
			progress = Math.max(0f, Math.min(1f, dx * direction / getWidth()));
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmaps == null || bitmaps.size() < 2) {
			return;
		}
		float w = getWidth();
		if (direction >= 0) {
			// the next page comes in from the left: the shared edge moves from 0 to w
			float edge = w * progress;
			drawFace(canvas, bitmaps.get(1), -90f * (1 - progress), edge - w, w);
			drawFace(canvas, bitmaps.get(0), 90f * progress, edge, 0);
		} else {
			// the next page comes in from the right: the shared edge moves from w to 0
			float edge = w * (1 - progress);
			drawFace(canvas, bitmaps.get(0), -90f * progress, edge - w, w);
			drawFace(canvas, bitmaps.get(1), 90f * (1 - progress), edge, 0);
		}
	}

	/**
	 * Draws a face turned by degrees about its vertical edge at pivotX, its left side at left.
	 */
	private void drawFace(Canvas canvas, Bitmap face, float degrees, float left, float pivotX) {
		float pivotY = getHeight() / 2f;
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(left + pivotX, pivotY);
		canvas.drawBitmap(face, matrix, paint);
	}
}
