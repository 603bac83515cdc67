/*
 * Callback for an action on a WeiboItem, receiving its AtomEntry.
 */
package com.netease.pris.hd.util;

import com.netease.pris.atom.AtomEntry;

public interface WeiboItemListener {

	void onItemAction(AtomEntry ae, WeiboItem wi);
}
