/*
 * Callback that receives an entry together with the ItemView an action was triggered on.
 */
package com.netease.pris.hd.adapter;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.util.ItemView;

public interface ItemActionListener {
    /**
     * 执行页面操作
     */
    public void onItemAction(AtomEntry entry,ItemView item);
}
