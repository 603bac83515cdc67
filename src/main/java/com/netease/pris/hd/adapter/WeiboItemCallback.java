/*
 * Callback that receives an atom entry together with a WeiboItem.
 */
package com.netease.pris.hd.adapter;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.util.WeiboItem;

public interface WeiboItemCallback {
	 public void onWeiboItem(AtomEntry entry, WeiboItem weiboItem);
}
