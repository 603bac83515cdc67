/*
 * Click handler shared by recommend-list cells that dispatches on the clicked view's type and
 * reads the payload of its EntryViewHolder tag. A book cell opens the subscription's detail
 * screen. A topic cell calls addSubView with position 0 and its subscription. A plain TextView
 * calls addSubView with its entry position and no subscription.
 */
package com.netease.pris.mall.view;

import android.view.View;
import android.widget.TextView;

import com.netease.activity.util.Navigation;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.AdapterEntryInfo;

final class RecommendClickListener implements View.OnClickListener {
    final BookRecommendViewHd recommendView;
    
    RecommendClickListener(BookRecommendViewHd recommendView) {
        this.recommendView = recommendView;
    }
    
    @Override
    public void onClick(View view) {
        // Views of any other type are ignored.
        if (view instanceof BookItemCell) {
            BookItemCell itemCell = (BookItemCell)view;
            EntryViewHolder holder = (EntryViewHolder) itemCell.getTag();
            Subscribe ss = (Subscribe) holder.payload;
            Navigation.openSubscribeDetails(recommendView.context, ss, false);
        } 
        else if (view instanceof BookTopicCell) {
            BookTopicCell topicCell = (BookTopicCell)view;
            EntryViewHolder holder = (EntryViewHolder)topicCell.getTag();
            Subscribe ss = (Subscribe)holder.payload;
            recommendView.addSubView(0, ss);
        }
        else if (view instanceof TextView) {
            EntryViewHolder holder = (EntryViewHolder)view.getTag();
            AdapterEntryInfo entry = (AdapterEntryInfo)holder.payload;
            recommendView.addSubView(entry.position, null);
        }
    }
}
