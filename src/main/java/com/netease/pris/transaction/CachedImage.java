/*
 * Plain holder pairing a fetched bitmap with its URL, response info and an int state.
 */
package com.netease.pris.transaction;

import android.graphics.Bitmap;

import com.netease.cache2.HttpResponse2;

public class CachedImage {

	public int state;
	public Bitmap bitmap;
	public HttpResponse2 info;
	public String url;

}
