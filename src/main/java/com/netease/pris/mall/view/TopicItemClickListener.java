/*
 * Handles clicks in BookRecommendMoreView by the clicked view's type. A BookItemCell opens its
 * subscription's details page. A BookTopicCell inflates a new BookRecommendMoreView, binds it to
 * the same pager and category plus the topic from the cell's view-holder payload, and adds it to
 * the owner. Any other view is ignored.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.activity.util.Navigation;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.util.ResourceUtils;

final class TopicItemClickListener implements View.OnClickListener {
	final BookRecommendMoreView owner;
	TopicItemClickListener(BookRecommendMoreView booksmoreview) {
		owner = booksmoreview;
	}
	@Override
	public void onClick(View view) {
		//两种情况的点击,view为BookItemCell
		if(view instanceof BookItemCell) {
			//获取订阅信息，跳转到详细信息界面来显示
			Subscribe subscribe = ((BookItemCell)view).getSubscribe();
			Navigation.openSubscribeDetails(owner.context, subscribe, false);
		}else if(view instanceof BookTopicCell) {//view为BookTopicCell
		    //实例化一个新的BookRecommendMoreView
			BookRecommendMoreView booksmoreview = (BookRecommendMoreView)((LayoutInflater)owner.context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
							ResourceUtils.getLayoutId(owner.context, "bookstore_recommend_more"), null, false);
			//获取BookTopicCell的viewholder，其payload为Subscribe
			EntryViewHolder entryviewholder = (EntryViewHolder)view.getTag();
			//将当前的viewPager、栏目和点击的专题交给新的view
			booksmoreview.bindCategory(owner.viewPager, owner.category, (Subscribe)entryviewholder.payload);
			// Each topic click adds one more nested view, whose own topic cells can open further
			// ones.
			owner.addView(booksmoreview);
		}
	}
}
