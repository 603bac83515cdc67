package com.netease.pris.hd.adapter;

import com.netease.pris.atom.AtomEntry;

/**
 * 列表项点击事件相应接口
 * 
 */
public interface ItemClickListener {
    /**
     * 列表项被点击
     * 
     * @param entry 被点击项目
     */
    public void onItemSelected(AtomEntry entry);
}
