/*
 * Handles a click on a BookRecommendView item. The clicked view's EntryViewHolder payload gives
 * the item info. A selected item is passed to addSubView. Otherwise the subscription at that
 * position, row and column is looked up and either shown as a BookTopicList added to the view or
 * opened in the details screen.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.activity.util.Navigation;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.AdapterItemInfo;
import com.netease.pris.util.ResourceUtils;

final class RecommendItemClickListener implements View.OnClickListener {
	final BookRecommendView owner;
	RecommendItemClickListener(BookRecommendView bookrecommendview) {
		owner = bookrecommendview;
	}
	@Override
	public void onClick(View view) {
		//获取点击项的信息
		EntryViewHolder entryviewholder = (EntryViewHolder)view.getTag();
		AdapterItemInfo adapteriteminfo = (AdapterItemInfo)entryviewholder.payload;
		// Clicks do nothing until the adapter exists.
		if(owner.adapter != null) {
			// A selected item only calls addSubView with its position. Others look up the
			// subscription by position, row and column.
			if (adapteriteminfo.selected) {
			    //更新view
				owner.addSubView(adapteriteminfo.position, null);
			} else {
				//获取订阅信息
				Subscribe subscribe = (Subscribe)owner.adapter.getSubscribe(adapteriteminfo.position, adapteriteminfo.row, 
						adapteriteminfo.column);
				// getSubscribe can return null, and then the click does nothing.
				if(subscribe != null) {
					// A displayable subscription opens inline as a topic list with its title and
					// content, bound to the pager data, the category and the subscription's link.
					if(subscribe.isDisplayable()) {
						BookTopicList leftview = (BookTopicList)((LayoutInflater)owner.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE)).inflate(
										ResourceUtils.getLayoutId(owner.context, "book_topic_list"), null);
						leftview.addTopicHeader(subscribe.getTitle(), subscribe.getContent());
						leftview.bindCategory(owner.pagerData, owner.category, subscribe.getLink());
						owner.addView(leftview);
					} else {
					    //进入详细信息页面。
						Navigation.openSubscribeDetails(owner.context, subscribe, false);
					}
				}
			}
		}
	}
}
