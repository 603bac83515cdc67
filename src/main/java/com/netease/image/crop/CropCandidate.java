/*
 * Named crop position, its picture-pixel rectangle and its accumulated face score.
 */
package com.netease.image.crop;

class CropCandidate {
	public CropCandidate(String position, int left, int top, int right, int bottom) {
		this.position = position;
		rect = new Rect2(left, top, right, bottom);
	}
	String position;
	float score;
	Rect2 rect;
}
