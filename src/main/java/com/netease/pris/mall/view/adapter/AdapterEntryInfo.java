/*
 * Holds an adapter entry's position, row, column, key and selection flag; equality compares only
 * the keys, ignoring every other field.
 */
package com.netease.pris.mall.view.adapter;

public class AdapterEntryInfo {
    public int position, row, column;
    public String key;
    public boolean selected;
    public AdapterEntryInfo() {
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof AdapterEntryInfo))
            return false;
        AdapterEntryInfo i = (AdapterEntryInfo)o;
        return i.key.equals(key);
    }
}
