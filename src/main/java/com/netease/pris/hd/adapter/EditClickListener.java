/*
 * Click handler that asks SubscribeManager for an edit using the entry's EEdit link and its id. It
 * records the returned request id on the adapter and then closes the adapter's popup if one
 * exists.
 */
package com.netease.pris.hd.adapter;

import android.view.View;

import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;

final class EditClickListener implements View.OnClickListener {

    final AtomEntry article;

    final CommentListAdapter adapter;

    EditClickListener(CommentListAdapter adapter, AtomEntry article) {
        this.adapter = adapter;
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        // CommentCallback compares incoming ids against this field, so only the response to the
        // latest request is acted on.
        adapter.editRequestId = SubscribeManager.getInstance().requestEdit(
                article.getLinkHref(ApiAction.EEdit), article.getId());

        // popupWindow may be null; the request is sent either way.
        if (adapter.popupWindow != null) {
            adapter.popupWindow.dismissPopup();
        }
    }

}
