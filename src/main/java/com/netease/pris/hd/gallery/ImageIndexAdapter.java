/*
 * Supplies thumbnail views for a gallery from an ItemList. Each view is an ImageIndexView with a
 * fixed 128 by 98 dp size. A view first tries to show a cached image for the item's URI, and it
 * starts a real load only while the inherited flinging flag is false. The scroller clears that
 * flag through setFlinging when a fling ends.
 */
package com.netease.pris.hd.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.hd.R;
import com.netease.pris.hd.image.video.ItemList;
import com.netease.pris.hd.widget.ImageIndexView;

/**
 * Adapter for index view.
 */
public class ImageIndexAdapter extends ScanAdapter {
	private ItemList dataSource = null;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Pixels per dp, read once, used to turn the fixed dp sizes into pixels.
	 */
	private final float density;

	// for current start position
	private int offset;

	public ImageIndexAdapter(Context context, ItemList dataSource, int offset) {
		this.dataSource = dataSource;
		this.context = context;

		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.offset = offset;

		density = this.context.getResources().getDisplayMetrics().density;
	}

	public void release() {
		if (dataSource != null) {
			dataSource.clear();
			dataSource = null;
		}

		if (inflater != null) {
			inflater = null;
		}

		context = null;
	}

	/**
	 * Needs a non-null dataSource, so it cannot follow release(). The list is copied into the
	 * existing ItemList, not replaced.
	 */
	public void setData(ItemList list, int offset) {
		this.offset = offset;

		dataSource.clear();
		dataSource.addAll(list);

		notifyDataSetChanged();
	}

	public int getCount() {
		return dataSource == null ? 0 : dataSource.size();
	}

	public Object getItem(int position) {
		return dataSource == null ? null : (Object) dataSource.get(position);
	}

	/**
	 * The id is the position itself, so ids are not stable across setData.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageIndexView view;
		if (convertView == null) {
			view = (ImageIndexView) inflater.inflate(R.layout.image_index_view, null);
			// Rounds dp to pixels. For example, at density 2.0, 128 * 2 + 0.5 = 256.5 becomes 256,
			// and 98 * 2 + 0.5 becomes 196.
			GalleryLayoutParams lp = new GalleryLayoutParams(
					(int) (128 * density + 0.5f), (int) (98 * density + 0.5f));
			view.setLayoutParams(lp);
		} else {
			view = (ImageIndexView) convertView;
		}

		String uriString = dataSource.get(position).getUri().toString();

		if (!view.showCachedImage(uriString)) {
			// Nothing is loaded while the gallery is flinging; only a cached image is shown
			// then.
			if (!flinging) {
				// The last argument is the absolute index. For example, offset 10 and position 3
				// give 13.
				view.loadImage(uriString, 257, offset + position);
			}
		}

		return view;
	}
}
