/*
 * Routes clicks in the recommend list by the clicked view's type. A book cell opens its
 * subscription details. A topic cell inflates a new recommend view bound to the topic's
 * subscription and adds it on top of the current one. Any other TextView asks for the next page.
 */
package com.netease.pris.mall.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.activity.util.Navigation;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.util.ResourceUtils;

final class BookRecommendClickListener implements View.OnClickListener
{
    final BookRecommendMoreViewHd moreView;

    BookRecommendClickListener(BookRecommendMoreViewHd moreView)
    {
        this.moreView = moreView;
    }

    @Override
    public void onClick(View view)
    {
        // The two cell types are tested before the TextView branch.
        if ((view instanceof BookItemCell)) {
            Subscribe subscribe = ((BookItemCell)view).getSubscribe();
            Navigation.openSubscribeDetails(this.moreView.context, subscribe, false);
        } else if ((view instanceof BookTopicCell)) {
            // "layout_inflater" is the service name for the system LayoutInflater; the new view
            // has no parent at inflation and is attached below.
            BookRecommendMoreViewHd topicView = (BookRecommendMoreViewHd)((LayoutInflater)this.moreView.context.getSystemService("layout_inflater")).inflate(ResourceUtils.getLayoutId(this.moreView.context, "bookstore_hd_recommend_more"), null, false);
            EntryViewHolder holder = (EntryViewHolder)view.getTag();
            // The nested view shares this view's pager controller and category; the topic comes
            // from the clicked cell's holder payload.
            topicView.bind(this.moreView.viewPagerController, this.moreView.recommendCategory, (Subscribe)holder.payload);
            this.moreView.addView(topicView);
        } else if ((view instanceof TextView)) {
            this.moreView.loadNextPage();
        }
    }
}
