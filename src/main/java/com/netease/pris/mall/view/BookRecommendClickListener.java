package com.netease.pris.mall.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.activity.util.Navigation;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.util.ResourceUtils;

/**
 * Click dispatch for the recommend-more view, chosen by the clicked view's type.
 */
final class BookRecommendClickListener implements View.OnClickListener
{
    final BookRecommendMoreViewHd moreView;

    BookRecommendClickListener(BookRecommendMoreViewHd paramBookRecommendMoreViewHd)
    {
        this.moreView = paramBookRecommendMoreViewHd;
    }

    @Override
    public void onClick(View paramView)
    {
        // The checks run in order, so the TextView branch only sees views that are neither cell
        // type.
        if ((paramView instanceof BookItemCell)) {
            Subscribe subscribe = ((BookItemCell)paramView).getSubscribe();
            Navigation.openSubscribeDetails(this.moreView.context, subscribe, false);
        } else if ((paramView instanceof BookTopicCell)) {
            // A topic opens another more-view, inflated from the same layout and added on top of
            // this one. It is bound to the Subscribe held in the cell's EntryViewHolder tag.
            BookRecommendMoreViewHd localBookRecommendMoreViewHd = (BookRecommendMoreViewHd)((LayoutInflater)this.moreView.context.getSystemService("layout_inflater")).inflate(ResourceUtils.getLayoutId(this.moreView.context, "bookstore_hd_recommend_more"), null, false);
            EntryViewHolder localEntryViewHolder = (EntryViewHolder)paramView.getTag();
            localBookRecommendMoreViewHd.bind(this.moreView.viewPagerController, this.moreView.recommendCategory, (Subscribe)localEntryViewHolder.payload);
            this.moreView.addView(localBookRecommendMoreViewHd);
        } else if ((paramView instanceof TextView)) {
            // Any other TextView requests the next page.
            this.moreView.loadNextPage();
        }
    }
}
