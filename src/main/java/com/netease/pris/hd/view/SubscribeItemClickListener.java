/*
 * Handles taps in the list of subscribable sources. If the current account (or the default one)
 * already has an account of the entry's customization type, a not-preview toast is shown.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.widget.AdapterView;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.transaction.RequestManager;

final class SubscribeItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final AppendRessWeiboView owner;

    SubscribeItemClickListener(AppendRessWeiboView ressview) {
        owner = ressview;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        AtomEntry entry = (AtomEntry) owner.adapter.getItems().get(position);
        int mSourceType = entry.getCustomizationType();
        if (WeiboAccountStore.hasAccountOfType(
                owner.context4,
                RequestManager.getInstance().getUserAccountOrDefault(),
                mSourceType)) {
            ToastUtil.showToast(owner.context4, owner.context4.getResources()
                    .getString(R.string.not_preview));
        } else if (entry.isSubscribable() && owner.requestBind(owner.context4, entry.getCustomizationType()))
        {
            
        }
    }
}
