/*
 * Single query: return true to intercept a scroll in the given direction.
 */
package com.netease.pris.hd.view;

public interface ScrollInterceptor {
	public boolean shouldIntercept(float direction);
}
