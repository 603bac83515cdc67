/*
 * Records an adapter item's position, grid cell, key and selection state; two items are equal
 * exactly when their keys match.
 */
package com.netease.pris.mall.view.adapter;

public class AdapterItemInfo {
    public int position, row, column;
    public String key;
    public boolean selected;

    public AdapterItemInfo() {
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof AdapterItemInfo))
            return false;
        AdapterItemInfo i = (AdapterItemInfo)o;
        return i.key.equals(key);
    }
}
