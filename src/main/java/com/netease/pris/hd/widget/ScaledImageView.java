/*
 * Shows a bitmap in MATRIX mode through baseMatrix, a fit-to-view transform recomputed on each
 * layout, followed by supplementMatrix, which holds the user's zoom and pan. scaleBy, translateBy,
 * zoomAt, setBitmap and onLayout each end in clampTranslation. That method recentres the image or
 * pulls it back so no gap opens along an overflowing axis, reapplies the combined matrix, and
 * refreshes the edge and overflow flags that callers read. Touches are handed to a
 * ScaleGestureHandler built with this view.
 */
package com.netease.pris.hd.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.netease.pris.hd.touch.ScaleGestureHandler;

public class ScaledImageView extends ImageView {

	private Bitmap bitmap;
	private Matrix baseMatrix = new Matrix();
	private Matrix supplementMatrix = new Matrix();
	/**
	 * getDisplayMatrix refills this one instance on every call, so a returned matrix is
	 * overwritten by the next call.
	 */
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];

	private boolean atLeftEdge = true;
	private boolean atRightEdge = true;
	private boolean horizontalOverflow;
	private boolean verticalOverflow;

	/**
	 * This holds 2 until the first layout, after which onLayout replaces it with computeMaxScale.
	 */
	private float maxScale = 2;

	private ScaleGestureHandler gestureHandler;

	public ScaledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		gestureHandler = new ScaleGestureHandler(getContext(), this);
	}

	public ScaledImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		gestureHandler = new ScaleGestureHandler(getContext(), this);
	}

	private void calcFitMatrix(Bitmap bm, Matrix result, boolean frameAtCenter) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float bitmapWidth = bm.getWidth();
		float bitmapHeight = bm.getHeight();

		result.reset();
		// Each axis scale is capped at 3. frameAtCenter picks the larger scale, filling the view;
		// otherwise the smaller scale fits the whole bitmap. For an 800x600 view and a 1600x900
		// bitmap, fitting takes 0.5, giving 800x450 with dy = 75.
		float widthScale = Math.min(viewWidth / bitmapWidth, 3.0f);
		float heightScale = Math.min(viewHeight / bitmapHeight, 3.0f);

		float scale;
		if (frameAtCenter) {
			scale = Math.max(widthScale, heightScale);
		} else {
			scale = Math.min(widthScale, heightScale);
		}
		result.postScale(scale, scale);

		float widthNew = bitmapWidth * scale;
		float heightNew = bitmapHeight * scale;
		float dx = viewWidth - widthNew;
		float dy = viewHeight - heightNew;
		dx /= 2;
		dy /= 2;
		result.postTranslate(dx, dy);
	}

	private void updateEdgeFlags() {
		Matrix displayMatrix = getDisplayMatrix();

		RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

		displayMatrix.mapRect(bounds);

		// Edge tests use exact float equality, which holds after clampTranslation has pinned the
		// left side to 0 or the right side to the view width. An image narrower than the view
		// counts as touching neither edge.
		if (bounds.width() >= getWidth()) {
			horizontalOverflow = true;
			// left
			if (bounds.left == 0) {
				atLeftEdge = true;
			} else {
				atLeftEdge = false;
			}
			// right
			if (bounds.right == getWidth()) {
				atRightEdge = true;
			} else {
				atRightEdge = false;
			}
		} else {
			horizontalOverflow = false;
			atLeftEdge = atRightEdge = false;
		}

		if (bounds.height() >= getHeight()) {
			verticalOverflow = true;
		} else {
			verticalOverflow = false;
		}
	}

	public float computeMaxScale() {
		if (bitmap == null)
			return 1.0f;
		// A 2000x1000 bitmap in an 800x600 view gives 4 * max(2.5, 1.67) = 10. A bitmap smaller
		// than the view gets a limit below 4.
		float dw = (float) bitmap.getWidth() / (float) getWidth();
		float dh = (float) bitmap.getHeight() / (float) getHeight();
		return 4 * Math.max(dw, dh) ;
	}
	
	protected float getMatrixScaleX(Matrix matrix) {
		// The scale factor is read from the X entry only; this class applies only uniform scaling
		// and translation.
		return getMatrixValue(matrix, Matrix.MSCALE_X);
	}
	
	protected float getMatrixValue(Matrix matrix, int whichValue) {
		matrix.getValues(matrixValues);
		return matrixValues[whichValue];
	}

	/**
	 * Scales the bitmap by the given factor.
	 */
	public void scaleBy(float scale) {
		// Like zoomAt, this applies baseMatrix followed by supplementMatrix, then clamps.
		supplementMatrix.postScale(scale, scale);
		setImageMatrix(getDisplayMatrix());
		clampTranslation(true, true);
	}
	
	public void translateBy(float dx, float dy){
		// The image matrix is not set here directly; clampTranslation applies it, and only when a
		// bitmap is present.
		supplementMatrix.postTranslate(dx, dy);
		clampTranslation(true, true);
	}

	public void zoomAt(float scale, float px, float py) {
		// scale is a target for the total user zoom: it is capped at maxScale, and anything below
		// 1 returns to 1. With current zoom 1.5 and maxScale 2, asking for 3 applies 2 / 1.5 =
		// 1.33 about (px, py), and asking for 0.8 applies 1 / 1.5.
		if (scale > maxScale) {
			scale = maxScale;
		}
		float currentScale = getScale();
		float s = scale / currentScale;
		if (scale < 1.0f) {
			s = 1.0f / currentScale;
		}

		supplementMatrix.postScale(s, s, px, py);
		setImageMatrix(getDisplayMatrix());
		clampTranslation(true, true);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// User zoom and pan are cleared. baseMatrix keeps the previous fit until the next layout
		// recomputes it.
		supplementMatrix.reset();
		setImageBitmap(this.bitmap);
		// A bitmap of the same size brings no new layout, so the reset is drawn here.
		clampTranslation(true, true);
	}

	
	
	protected void clampTranslation(boolean horizontal, boolean vertical) {
		float dx = 0, dy = 0;
		// For each axis asked for, an image smaller than the view is centred; otherwise a gap at
		// the top or left is closed first, then one at the bottom or right. For view width 800 and
		// image width 1200, left at 100 gives dx = -100, and left at -500 (right at 700) gives dx
		// = 100. Without a bitmap nothing happens.
		if (bitmap != null) {

			Matrix displayMatrix = getDisplayMatrix();

			RectF bounds = new RectF(0, 0, bitmap.getWidth(),
					bitmap.getHeight());

			displayMatrix.mapRect(bounds);

			float height = bounds.height();
			float width = bounds.width();

			if (vertical) {
				int viewHeight = getHeight();
				if (height < viewHeight) {
					dy = (viewHeight - height) / 2 - bounds.top;
				} else if (bounds.top > 0) {
					dy = -bounds.top;
				} else if (bounds.bottom < viewHeight) {
					dy = getHeight() - bounds.bottom;
				}
			}

			if (horizontal) {
				int viewWidth = getWidth();
				if (width < viewWidth) {
					dx = (viewWidth - width) / 2 - bounds.left;
				} else if (bounds.left > 0) {
					dx = -bounds.left;
				} else if (bounds.right < viewWidth) {
					dx = viewWidth - bounds.right;
				}
			}

			supplementMatrix.postTranslate(dx, dy);

			setImageMatrix(getDisplayMatrix());

			updateEdgeFlags();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The limit follows the current bitmap and view size each time layout runs.
		maxScale = computeMaxScale();

		baseMatrix.reset();

		if (bitmap != null) {
			// A bitmap that fits keeps an identity base and is shown at natural size, then centred
			// by the clamp below; only a larger bitmap is scaled down to fit whole.
			if (bitmap.getWidth() > getWidth()
					|| bitmap.getHeight() > getHeight()) {
				calcFitMatrix(bitmap, baseMatrix, false);
				setImageMatrix(getDisplayMatrix());
			}
		}
		clampTranslation(true, true);
	}

	public Bitmap getBitmap() {
		return this.bitmap;
	}

	public Matrix getDisplayMatrix() {
		displayMatrix.set(baseMatrix);
		// postConcat applies supplementMatrix after baseMatrix, so user pivots and translations
		// are in view coordinates.
		displayMatrix.postConcat(supplementMatrix);
		return displayMatrix;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureHandler.onTouchEvent(event);
	}

	public float getScale() {
		// This is the user zoom relative to the fitted image, not the total on-screen scale.
		return getMatrixScaleX(supplementMatrix);
	}

	public boolean isAtLeftEdge() {
		return atLeftEdge;
	}

	public boolean isAtRightEdge() {
		return atRightEdge;
	}

	public float getMaxScale() {
		return maxScale;
	}
	
	public boolean isHorizontalOverflow() {
		return horizontalOverflow;
	}
	
	public boolean isVerticalOverflow() {
		return verticalOverflow;
	}

}
