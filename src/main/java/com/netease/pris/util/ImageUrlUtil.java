package com.netease.pris.util;

import org.json.JSONObject;

import com.netease.image.crop.ImageUrlBuilder;

/**
 * Image URLs at the sizes the screens show: the image server crops to the size asked for.
 */
public class ImageUrlUtil {
	private static final int BOOK_WIDTH = 150, BOOK_HEIGHT = 200;
	private static final int SMALL = 60, MEDIUM = 120, LARGE = 240;

	/** The url as the server crops it to width x height (with no face data, the default crop). */
	public static String getImageUrl(String url, int width, int height) {
		return url == null ? null : ImageUrlBuilder.buildImageUrl(url, width, height, new JSONObject());
	}

	/** An image at its own size. */
	public static String getImageUrl(String url) {
		return url;
	}

	public static String getBookImageUrl(String url) {
		return getImageUrl(url, BOOK_WIDTH, BOOK_HEIGHT);
	}

	public static String getSmallImageUrl(String url) {
		return getImageUrl(url, SMALL, SMALL);
	}

	public static String getMediumImageUrl(String url) {
		return getImageUrl(url, MEDIUM, MEDIUM);
	}

	public static String getLargeImageUrl(String url) {
		return getImageUrl(url, LARGE, LARGE);
	}
}
