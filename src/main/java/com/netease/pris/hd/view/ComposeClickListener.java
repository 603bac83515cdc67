/*
 * Callback interface that receives the ItemInfo of a clicked compose item.
 */
package com.netease.pris.hd.view;

import com.netease.pris.hd.compose.ItemInfo;

public interface ComposeClickListener {
	public void onComposeClick(ItemInfo info);
}
