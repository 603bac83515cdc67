/*
 * Click listener that captures a comment row's view, entry and position. When clicked, it forwards
 * them to the adapter's showCommentMenu.
 */
package com.netease.pris.hd.adapter;

import android.view.View;

import com.netease.pris.atom.AtomEntry;

final class ItemActionClickListener implements View.OnClickListener {

    final CommentListAdapter adapter;

    final View view;

    final AtomEntry article;

    final int position;

    ItemActionClickListener(CommentListAdapter adapter, View view, AtomEntry article, int position) {
        this.adapter = adapter;
        this.view = view;
        this.article = article;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The stored row view is passed, not the clicked view v.
        adapter.showCommentMenu(view,  article, position);
    }

}
