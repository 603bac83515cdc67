/*
 * Integer rectangle given by its edges, with right and bottom exclusive in contains. intersect
 * clips this rectangle to the overlap and reports whether there was one; rectangles that only
 * touch do not overlap and are left unchanged.
 */
package com.netease.image.crop;

class Rect2 {
	public Rect2(int l, int t, int r, int b) {
		left = l; top = t; right = r; bottom = b;
	}
	int left;
	int top;
	int right;
	int bottom;
	public int area() {
		return (right - left) * (bottom - top);
	}
	public boolean contains(int x, int y) {
		return (x >= left && x < right && y >= top && y < bottom);
	}
	public boolean containsBox(int l, int t, int r, int b) {
		return (left <= l && top <= t && right >= r && bottom >= b);
	}
	public boolean containsRect(Rect2 rc) {
		return (left <= rc.left && top <= rc.top && right >= rc.right && bottom >= rc.bottom);
	}

	public boolean intersect(int l, int t, int r, int b) {
		boolean changed = false;
		// checks whether two rects intersect and clips this rect to the intersection
		if (left < r && l < right &&
				top < b && t < bottom) {

			if (left < l) {
				left = l;
			}
			if (top < t) {
				top = t;
			}
			if (right > r) {
				right = r;
			}
			if (bottom > b) {
				bottom = b;
			}
			changed = true;
		}
		return changed;
	}

	public boolean intersectRect(Rect2 rc) {
		return intersect(rc.left, rc.top, rc.right, rc.bottom);
	}
}
