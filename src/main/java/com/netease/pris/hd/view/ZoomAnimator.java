/*
 * Moves a point from the start rectangle's top-left corner toward the end rectangle's top-left
 * corner. The constructor works out the direction on each axis and a step of one fifth of the
 * distance. animate(count) then moves currentX and currentY one step for counts below 5 and snaps
 * to the end corner from 5 on.
 */
package com.netease.pris.hd.view;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ZoomAnimator {
	
	Bitmap bitmap;
	
	View target;
	
	Rect startRect;
	
	Rect endRect;
	
	int currentX, currentY;
	
	int stepX, stepY;
	
	int startX, startY;
	
	int deltaX, deltaY;
	
	boolean movingRight, movingDown;
	
	public ZoomAnimator(View target, Bitmap bitmap, Rect start, Rect end) {
		this.target = target;
		this.bitmap = bitmap;
		this.startRect = start;
		this.endRect = end;
		computeSteps();
	}
	
	// the move from start to end is split into five steps
	private void computeSteps() {
		deltaX = Math.abs(endRect.left - startRect.left);
		deltaY = Math.abs(endRect.top - startRect.top);
		movingRight = endRect.left - startRect.left >= 0;
		movingDown = endRect.top - startRect.top >= 0;
		startX = startRect.left;
		startY = startRect.top;
		currentX = startX;
		currentY = startY;
		// Integer division drops the remainder: a distance of 103 gives a step of 20 and reaches
		// 100 after five steps, and the snap at count 5 covers the last 3.
		stepX = deltaX / 5;
		stepY = deltaY / 5;
	}
	
	public void animate(int count) {
		// Callers are expected to pass counts 0 to 4 for the five steps; a repeated count below 5
		// moves one step further each time.
		if (count < 5) {
			if (movingRight) {
				currentX += stepX;
			} else {
				currentX -= stepX;
			}
			if (movingDown) {
				currentY += stepY;
			} else {
				currentY -= stepY;
			}
		} else {
			currentX = endRect.left;
			currentY = endRect.top;
		}
	}
	
}
