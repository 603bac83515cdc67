package com.netease.pris.epub.parse;

import android.graphics.Bitmap;

/**
 * Receives what the OPF handlers find about a book.
 */
public interface BookInfo {
	void setDescription(String description);

	void setCoverBitmap(Bitmap bitmap);
}
