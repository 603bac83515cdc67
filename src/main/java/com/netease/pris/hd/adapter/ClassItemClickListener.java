/*
 * Callback that OpenClassAdapter's tiles call with the ItemInfo of the tapped tile.
 */
package com.netease.pris.hd.adapter;

import com.netease.pris.hd.compose.ItemInfo;

public interface ClassItemClickListener {
    public void onItemClicked(ItemInfo item);
}
