package com.netease.http.multipart;

import java.io.FileNotFoundException;
import java.io.InputStream;

import android.content.Context;
import android.content.res.Resources;

/**
 * A bundled resource named "android_res://<resource id>", to upload as a file.
 */
public class ResourcePartSource {
	private static final String SCHEME = "android_res://";
	private final Context context;
	private final int resId;

	public ResourcePartSource(Context context, String uri) throws FileNotFoundException {
		this.context = context;
		try {
			resId = Integer.parseInt(uri.substring(SCHEME.length()));
		} catch (RuntimeException e) {
			throw new FileNotFoundException(uri);
		}
	}

	public String getFileName() {
		// e.g. id 42 gives "42.png".
		return resId + ".png";
	}

	public InputStream createInputStream() throws FileNotFoundException {
		try {
			// Each call opens a new stream, which the caller must close. A missing id is reported
			// as FileNotFoundException.
			return context.getResources().openRawResource(resId);
		} catch (Resources.NotFoundException e) {
			throw new FileNotFoundException(e.getMessage());
		}
	}
}
