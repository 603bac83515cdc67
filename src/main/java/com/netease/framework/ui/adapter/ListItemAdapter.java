/*
 * Base list adapter over a plain List. The count and items come straight from the list. getView
 * reuses a recycled view when one is given and otherwise asks the subclass to create one, and in
 * both cases the subclass then binds it.
 */
package com.netease.framework.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListItemAdapter extends BaseAdapter {

	protected List items;
	protected Context context;

	public ListItemAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	public abstract View createView(Context context, int position,
			ViewGroup parent);

	/**
	 * After release, the count is zero and getItem returns null because the list is cleared and
	 * dropped. The context is dropped too, so any later createView or bindView call receives a
	 * null context.
	 */
	public void release() {
		context = null;
		if (items != null) {
			items.clear();
			items = null;
		}

	}

	public abstract void bindView(View view, Context context, int position);

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null && position >= 0 && position < items.size() ? items
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (null == view) {
			view = createView(context, position, parent);
		}
		bindView(view, context, position);
		return view;
	}
}
