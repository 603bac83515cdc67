package com.netease.imageloader;

import android.graphics.Bitmap;

/**
 * Callback to receive notification of image loading results.
 * 
 */
public interface ImageCallback {

	/**
	 * In ImageLoader the url argument is the String form of a hash code, or "" for an empty url.
	 * The bitmap is null on failure.
	 */
	public abstract void onImageLoaded(String url, Bitmap bitmap);

	/**
	 * check the callback is a valid receiver
	 */
	public abstract boolean matchesTag(String url, int hashcode);

}
