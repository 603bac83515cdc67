/*
 * Feeds a gallery of cartoon pages from the view's pageList of page keys; in dual-page mode each
 * adapter position stands for two pages, with position p starting at key 2p. getView binds each
 * recycled frame to a key and asks the view's page renderer for its bitmap through a
 * PageImageCallback, while preloadNeighbors requests bitmaps for the positions beside the
 * gallery's selection.
 */
package com.netease.pris.hd.book.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.netease.pris.hd.R;
import com.netease.pris.hd.gallery.ScanLayoutParams;
import com.netease.pris.hd.widget.ImageScanView;
import com.netease.pris.hd.widget.ScaledImageView;

class CartoonPageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	final CartoonHdPageView cartoonView;
	public CartoonPageAdapter(CartoonHdPageView view) {
		super();
		this.cartoonView = view;
		inflater = (LayoutInflater) view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int indexOfItem(String key) {
		if (cartoonView.pageList != null) {
			for (int i = 0; i < cartoonView.pageList.size(); ++i) {
				if (cartoonView.pageList.get(i).equalsIgnoreCase(key)) {
					// Maps a key index back to a position: in dual mode key 5 is at position 2,
					// which starts at key 4. Matching ignores case, and -1 means not found.
					return cartoonView.isDualPageMode() ? i/2 : i;
				}
			}
		}
		return -1;
	}
	
	@Override
	public String getItem(int i) {
		String item = null;
		if (cartoonView.pageList != null && i >= 0 && i < cartoonView.pageList.size()) {
			// Only the first key of a pair is returned.
			int index = cartoonView.isDualPageMode() ? i*2 : i;
			item = cartoonView.pageList.get(index);
		}
		return item;
	}
	
	public void preloadNeighbors() {
		int index = cartoonView.gallery.getSelectedPosition();
		if (index > 0) {
			// No callback is passed with these requests, so they are not tied to any frame.
			String prevTask = cartoonView.pageAdapter.getItem(index - 1);
			cartoonView.pageRenderer.requestBitmap(prevTask, null);
		}
		
		if (index < cartoonView.pageAdapter.getCount() - 1) {
			String nextTask = cartoonView.pageAdapter.getItem(index + 1);
			cartoonView.pageRenderer.requestBitmap(nextTask, null);
		}
	}

	@Override
	public int getCount() {
		if (cartoonView.pageList == null) {
			return 0;
		}

		int count = cartoonView.pageList.size();
		if (cartoonView.isDualPageMode()) {
			// An odd page count leaves a last position holding a single page: 5 keys give 5/2 + 1
			// = 3 positions.
			count = count / 2 + (count % 2);
		}

		return count;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FrameLayout frame;
		ViewHolder holder;

		if (convertView == null) {
			frame = (FrameLayout) inflater.inflate(R.layout.cartoon_hd_page_view, null);
			frame.setLayoutParams(new ScanLayoutParams(-1, -1));

			holder = new ViewHolder(this);
			holder.imageView = (ScaledImageView) frame.findViewById(R.id.scan_image);
			holder.progressBar = (ProgressBar) frame.findViewById(R.id.scan_progress);
			frame.setTag(holder);
		} else {
			frame = (ImageScanView) convertView;
			holder = (ViewHolder) frame.getTag();
		}

		holder.progressBar.setVisibility(View.VISIBLE);
		if (cartoonView.isDualPageMode()) {
			holder.pageKey = cartoonView.pageList.get(position * 2);
		} else {
			holder.pageKey = cartoonView.pageList.get(position);
		}

		if (cartoonView.pageRenderer != null) {
			// A recycled frame may still have a request running for its old key; cancelling it
			// before the new request keeps a late result from filling the frame with the wrong
			// page.
			PageImageCallback oldTask = (PageImageCallback) holder.imageView.getTag();
			if (oldTask != null) {
				cartoonView.pageRenderer.cancelRequest(oldTask.pageKey, oldTask);
			}

			PageImageCallback newTask = new PageImageCallback(cartoonView,
					holder.pageKey, holder.imageView, holder.progressBar);
			holder.imageView.setTag(newTask);
			cartoonView.pageRenderer.requestBitmap(holder.pageKey, newTask);
		}
		return frame;
	}

}
