/*
 * Shows each AtomEntry of a LinkedList as a WeiboItem row inflated from social_net; getItems and
 * getItemList both return that same list, so edits to it appear after notifyDataSetChanged. Every
 * bound row gets this adapter as its WeiboItemListener, and onItemAction passes the entry and row
 * on to the WeiboItemCallback set through setListener, dropping the action while none is set.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;
import com.netease.pris.hd.util.WeiboItem;
import com.netease.pris.hd.util.WeiboItemListener;

import java.util.LinkedList;

public class WeiboListAdapter extends BaseAdapter implements WeiboItemListener {

	Context context;
	LinkedList items;
	AtomEntry current;
	WeiboItemCallback listener;
	WeiboItem weiboView;
	LayoutInflater inflater;
	int selectedIndex = -1;

	public WeiboListAdapter(Context context, LinkedList items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(this.context);
	}

	public LinkedList getItems() {
		return items;
	}

	@Override
	public void onItemAction(AtomEntry rec, WeiboItem sub) {
		if (listener != null) {
			listener.onWeiboItem(rec, sub);
		}
	}

	public void setListener(WeiboItemCallback listener) {
		this.listener = listener;
	}

	public LinkedList getItemList() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int location) {
		// LinkedList.get walks the list from the nearer end for each lookup.
		return items.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is rebound, else a new one is inflated. current always holds the last
		// item bound.
		current = (AtomEntry) items.get(position);
		// A recycled view is cast to WeiboItem, so only social_net rows may come back as
		// convertView.
		weiboView = convertView != null ? (WeiboItem) convertView
				: (WeiboItem) inflater.inflate(R.layout.social_net, parent, false);
		weiboView.setItem(current);
		// Row actions come back through onItemAction to the callback.
		weiboView.setListener(this);
		weiboView.loadCover(current);
		weiboView.bindAccountState();
		weiboView.setCategory(current);
		weiboView.updateAddButton();

		return weiboView;
	}
}
