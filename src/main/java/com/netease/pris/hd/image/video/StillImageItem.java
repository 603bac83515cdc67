/*
 * Holds a picture's Uri, caption and owning list, and decodes the bitmap from the Uri's file path
 * on every call without keeping it.
 */
package com.netease.pris.hd.image.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * A picture of an ImageItemList: its address and caption.
 */
public class StillImageItem implements ImageItem {
    private final ItemList owner;
    private final Uri uri;
    private final String title;

    public StillImageItem(ItemList owner, Uri uri, String title) {
        this.owner = owner;
        this.uri = uri;
        this.title = title;
    }

    /**
     * Decodes the whole file, then scales it to exactly width by height without keeping its aspect
     * ratio; null when the file cannot be decoded.
     */
    public Bitmap getThumbnail(int width, int height) {
        Bitmap full = getFullBitmap();
        return full == null ? null : Bitmap.createScaledBitmap(full, width, height, true);
    }

    public Uri getUri() {
        return uri;
    }

    public Bitmap getFullBitmap() {
        return BitmapFactory.decodeFile(getDataPath());
    }

    public ItemList getOwner() {
        return owner;
    }

    public String getDataPath() {
        return uri.getPath();
    }

    /**
     * Always 0 here: a still item has neither rotation nor length.
     */
    public int getRotation() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public CharSequence getTitle() {
        return title;
    }
}
