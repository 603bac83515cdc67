/*
 * Callback for an action on an item, receiving its AtomEntry and ItemView.
 */
package com.netease.pris.hd.util;

import com.netease.pris.atom.AtomEntry;

public interface ItemViewListener {

	void onItemAction(AtomEntry ae, ItemView ii);
}
