/*
 * Contract for one image or video entry: thumbnail and full-bitmap access, its Uri, data path,
 * rotation, duration, title and owning list, plus shared size limits and flags.
 */
package com.netease.pris.hd.image.video;

import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageItem {
    int THUMB_SIZE_LARGE = 320;
    int THUMB_SIZE_SMALL = 96;
    /**
     * 512 * 384 = 196608 pixels, the upper pixel-count bound; MIN_PIXEL_COUNT is 128 * 128 =
     * 16384.
     */
    int MAX_PIXEL_COUNT = 512 * 384;
    int MIN_PIXEL_COUNT = 128 * 128;

    int INVALID_ID = -1;

    boolean DEFAULT_VISIBLE = true;

    boolean DEFAULT_HIDDEN = false;

    boolean CAN_ROTATE = true;

    boolean CAN_RECYCLE = false;


    Bitmap getThumbnail(int width, int height);
    Uri getUri();
    Bitmap getFullBitmap();
    ItemList getOwner();
    String getDataPath();
    int getRotation();
    int getDuration();

    CharSequence getTitle();
}
