/*
 * Handles a tap on a feed entry in the owner's account list. For a feed type the owner reports as
 * bound, it either opens a search view for the two reader types or shows a toast. For an unbound
 * type it hands the type to the owner's onNoBindWeibo. All views, the context, the inflater and
 * the containers it uses are reached through owner.view.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.widget.LinearLayout;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.hd.R;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.transaction.RequestManager;

final class AccountItemClickListener implements View.OnClickListener {
    final WeiboFetchCallback owner;

    AccountItemClickListener(WeiboFetchCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The tapped view carries its AtomEntry as its tag, so any view wired to this listener
        // must have one set, or the cast fails.
        AtomEntry entry = (AtomEntry) v.getTag();
        if (owner.view.isBound(entry.getCustomizationType())) {

            // Only the two reader feed types open a preview; any other bound type falls through to
            // the not-preview toast.
            if (entry.getCustomizationType() == FeedType.GoogleReader ||
                entry.getCustomizationType() == FeedType.YoudaoReader) {
                // Show the custom view.
                InfoCustomSelfSearchView searchView = (InfoCustomSelfSearchView) owner.view.inflater.inflate(
                        R.layout.info_custom_self_search_layout, null);

                // Exactly one of the two checks below matches, because the enclosing condition
                // admits only these two types, so index and name are always overwritten before
                // use.
                int index = 0;
                String name = "";
                if (entry.getCustomizationType() == FeedType.GoogleReader) {
                    index = WeiboAccount.GOOGLE_READER_TYPE_CODE;
                    name = "GoogleReader账户  ";
                }
                if (entry.getCustomizationType() == FeedType.YoudaoReader) {
                    index = WeiboAccount.YOUDAO_READER_TYPE_CODE;
                    name = "有道阅读账户  ";
                }

                // The current user account, or the default, is the key the account store is
                // searched under together with the reader type code.
                String id = RequestManager.getInstance()
                        .getUserAccountOrDefault();

                // Load account name
                name = name + WeiboAccountStore.loadAccountByType(
                        owner.view.context,
                        id,
                        index).getName();

                // The search view is given the pager, the same custom container it is then added
                // to, the entry and the combined label.
                searchView.showWithSource(
                        owner.view.pager,
                        owner.view.customView,
                        entry, name);
                // The search view is added to fill the owner's custom container completely.
                owner.view.customView.addView(searchView,
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                ToastUtil.showToast(owner.view.context, owner.view.context
                        .getResources().getString(R.string.not_preview));
            }
        } else {
            // An unbound feed type never reaches the preview path; the owner decides what to show
            // for it.
            owner.view.onNoBindWeibo(entry.getCustomizationType());
        }
    }
}
