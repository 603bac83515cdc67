/*
 * Runnable that discards anything still queued on the owner view's work handler and then builds a
 * new InfoCategorysAdapter over the view's cursor and subscribed ids. It attaches that adapter to
 * the list view, working through fields of owner.view directly.
 */
package com.netease.pris.mall.view;

import com.netease.pris.mall.view.adapter.InfoCategorysAdapter;
import com.netease.pris.mall.view.adapter.OnItemClickListener;
import com.netease.pris.mall.view.adapter.OnItemLongClickListener;
import com.netease.pris.util.ResourceUtils;

final class AdapterSetupTask2 implements Runnable {
    final InfoCategorysReloadTask owner;
    
    AdapterSetupTask2(InfoCategorysReloadTask owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        
        // Passing null removes every pending callback and message, so work posted earlier cannot
        // run against the adapter that is about to be replaced.
        if (null!=owner.view.workHandler) {
            owner.view.workHandler.removeCallbacksAndMessages(null);
        }
        
        // The footer is added before setAdapter and removed right after. Adding a footer first
        // makes ListView wrap the adapter, so footers can still be added and removed later.
        owner.view.listView.addFooterView(owner.view.footerView);
        owner.view.adapter = new InfoCategorysAdapter(owner.view.subscribedIds,owner.view.getContext(),
                ResourceUtils.getLayoutId(owner.view.context, "mall_list_item_bg_layout"),
                ResourceUtils.getLayoutId(owner.view.context, "info_category_item"),
                1, owner.view.cursor); 
        // The view itself must implement both listener interfaces, or these casts fail.
        owner.view.adapter.setActionListener((OnItemLongClickListener) owner.view);
        owner.view.adapter.setClickListener((OnItemClickListener) owner.view);
        owner.view.listView.setAdapter(owner.view.adapter);
        owner.view.listView.removeFooterView(owner.view.footerView);
    }
    
    
}
