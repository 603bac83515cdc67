/*
 * Abstract adapter base keeping a protected flinging flag that callers set and subclasses read.
 */
package com.netease.pris.hd.gallery;

import android.widget.BaseAdapter;

/**
 * Adapter with a flinging flag.
 */
public abstract class ScanAdapter extends BaseAdapter {

    protected boolean flinging;

    public void setFlinging(boolean flinging) {
        this.flinging = flinging;
    }

}
