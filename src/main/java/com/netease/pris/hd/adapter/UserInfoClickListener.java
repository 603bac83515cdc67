/*
 * Click handler that opens ArticleUserInfoActivity for the entry author's email. It starts the
 * activity through ActivityStack with an IntentParams built around that activity's arguments.
 * Afterwards it closes the adapter's popup if one is present.
 */
package com.netease.pris.hd.adapter;

import android.view.View;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.IntentParams;
import com.netease.pris.hd.popu.ArticleUserInfoActivity;

final class UserInfoClickListener implements View.OnClickListener {

    final AtomEntry article;

    final CommentListAdapter adapter;

    UserInfoClickListener(CommentListAdapter adapter, AtomEntry article) {
        this.adapter = adapter;
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        // The author email is the only value taken from the entry.
        IntentParams params = new IntentParams(false, 0, ArticleUserInfoActivity.newArguments(
                article.getAuthorEmail()));
        ActivityStack.getInstance().startActivityWithFlags(ArticleUserInfoActivity.class, params);
        // popupWindow may be null; the activity is started before the popup is closed.
        if (adapter.popupWindow != null) {
            adapter.popupWindow.dismissPopup();
        }
    }

}
