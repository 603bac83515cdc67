/*
 * Face box read from JSON, missing fields becoming 0; toRect turns width and height into right and
 * bottom edges.
 */
package com.netease.image.crop;

import org.json.JSONObject;

class FaceRect {
	int x, y, width, height;
	public FaceRect(JSONObject obj) {
		x		= obj.optInt("x");
		y		= obj.optInt("y");
		width 	= obj.optInt("width");
		height 	= obj.optInt("height");
	}
	public Rect2 toRect() {
		return new Rect2(x, y, x+width, y+height);
	}
}
