package com.netease.pris.hd.gallery;

import android.widget.BaseAdapter;

/**
 * Adapter with a selectable flag.
 */
public abstract class ScanAdapter extends BaseAdapter {

    /**
     * Only stored here; setting it neither notifies observers nor refreshes views.
     */
    protected boolean selectable;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

}
