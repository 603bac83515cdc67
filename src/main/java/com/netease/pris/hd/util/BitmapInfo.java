/*
 * Plain holder pairing a bitmap with its entry and title text.
 */
package com.netease.pris.hd.util;

import android.graphics.Bitmap;

import com.netease.pris.atom.AtomEntry;

/**
 * 类说明:存放bitmap和bitmap相关的信息
 */
public class BitmapInfo {
    public Bitmap bitmap;

    public AtomEntry account;

    public String title;
}
