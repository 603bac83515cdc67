package com.netease.framework.ui.adapter;

import android.database.Cursor;

/**
 * When driven by CursorLoadTask this runs on the UI thread, and cursor may be null.
 */
public interface CursorCallback {
    void onCursorLoaded(Cursor cursor);
}
