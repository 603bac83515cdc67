/*
 * Callback that receives entries added to or removed from the subscriptions.
 */
package com.netease.pris.hd.view;

import com.netease.pris.atom.AtomEntry;

public interface SubscribeItemListener
{
    void onItemAdded(AtomEntry entry);
    
    void onItemRemoved(AtomEntry entry);
}
