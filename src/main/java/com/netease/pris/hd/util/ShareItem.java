/*
 * Plain holder for shareable content: title, file path, URL, entry and bitmap.
 */
package com.netease.pris.hd.util;

import android.graphics.Bitmap;

import com.netease.pris.atom.AtomEntry;

public class ShareItem {
    public String title;

    public String filePath;

    public String url;

    public AtomEntry account;
    
    public Bitmap bitmap;
}
