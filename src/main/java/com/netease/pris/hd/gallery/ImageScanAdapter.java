/*
 * Supplies full-page ImageScanView pages from an ItemList. Every bound page shows its cached
 * bitmap. Only the page set through setSelectedPosition starts a full load, and that request fires
 * once. The first time any position is bound, the adapter also prefetches its two neighbours, and
 * loadedPositions records which positions were handled. setData clears that record so prefetching
 * runs again for new data. pageOffset turns list positions into absolute page numbers for the
 * loader.
 */
package com.netease.pris.hd.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.imageloader.ImageLoader;
import com.netease.pris.hd.R;
import com.netease.pris.hd.image.video.ItemList;
import com.netease.pris.hd.widget.ImageScanView;

import java.util.LinkedList;

/**
 * Adapter for scan view.
 */
public class ImageScanAdapter extends BaseAdapter {
	private ItemList items = null;
	/**
	 * -1 means no page is waiting for a full load.
	 */
	private int selectedPosition = -1;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the positions whose neighbours were already prefetched, so each position prefetches
	 * only once per data set.
	 */
	private LinkedList loadedPositions;

	// for current start position
	private int pageOffset;

	public ImageScanAdapter(Context context, ItemList items, int startPage) {
		this.items = items;
		this.context = context;

		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		loadedPositions = new LinkedList();

		pageOffset = startPage;
	}

	public void release() {
		if (items != null) {
			items.clear();
			items = null;
		}

		if (inflater != null) {
			inflater = null;
		}

		if (loadedPositions != null) {
			loadedPositions.clear();
			loadedPositions = null;
		}

		context = null;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public void setData(ItemList list, int startPage) {
		pageOffset = startPage;

		// Cleared so that neighbour prefetching repeats for the new list.
		loadedPositions.clear();

		this.items.clear();
		this.items.addAll(list);

		notifyDataSetChanged();
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items == null ? null : (Object) items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageScanView view;
		if (convertView == null) {
			view = (ImageScanView) inflater.inflate(R.layout.image_scan_view, null);

			ScanLayoutParams lp = new ScanLayoutParams(-1, -1);
			view.setLayoutParams(lp);
		} else {
			view = (ImageScanView) convertView;
		}

		// set listener
		view.setListener(items.get(position));

		// load bitmap
		String uriString = items.get(position).getUri().toString();
		view.loadCachedBitmap(uriString);

		// This is a one-shot request: resetting to -1 stops later rebinds of the same position
		// from reloading it.
		if (selectedPosition == position) {
			// to load this item
			view.startLoad(items.get(position).getUri().toString(), 4, pageOffset + position);
			selectedPosition = -1;
		}

		// contains() autoboxes the int to Integer, which compares by value against the stored
		// Integers.
		if (!loadedPositions.contains(position)) {
			// to load the surrounding items
			loadedPositions.add(new Integer(position));

			// forward
			if (position + 1 < items.size()) {
				// Prefetches the next page. For example, position 5 with pageOffset 20 requests
				// key 26, if a sixth item exists.
				ImageLoader.getInstance().downloadImage(items.get(position + 1).getUri().toString(),
						-1, -1, 4, pageOffset + position + 1, null);
			}

			// backward
			if (position - 1 >= 0) {
				// Prefetches the previous page. For example, position 5 with pageOffset 20
				// requests key 24, and nothing is requested at position 0.
				ImageLoader.getInstance().downloadImage(items.get(position - 1).getUri().toString(),
						-1, -1, 4, pageOffset + position - 1, null);
			}
		}

		return view;
	}
}
