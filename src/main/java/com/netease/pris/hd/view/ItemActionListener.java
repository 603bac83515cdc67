/*
 * Callback interface for selection, removal and change events on AtomEntry items.
 */
package com.netease.pris.hd.view;

import com.netease.pris.atom.AtomEntry;

public interface ItemActionListener {
    void onItemSelected(AtomEntry item);
    void onItemRemoved(AtomEntry item);
    void onItemChanged(AtomEntry item);
}
