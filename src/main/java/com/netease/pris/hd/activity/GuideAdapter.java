/*
 * Feeds a Gallery with guide pages: two update images in updateMode, otherwise six help images. In
 * updateMode with a non-empty activity.items list, one extra last page shows a recommend layout.
 * Page size is computed lazily by updateSize from the first image's bitmap and the visible window.
 * It retries through activity.delayedTask after 500 ms while the bottom dot bar has no height yet.
 * Calling notifyDataSetChanged resets the size, so the next getView recomputes it.
 */
package com.netease.pris.hd.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.pris.hd.R;
import com.netease.pris.util.Utils;

class GuideAdapter extends BaseAdapter {

	int[] pageImages;
	private Context context;
	private int itemWidth;
	private int itemHeight;

	private final String tag = "GuidAdapter";

	final AboutGuidActivity activity;

	public GuideAdapter(AboutGuidActivity activity,Context context) {
		this.activity = activity;

		this.context = context;

		if (activity.updateMode) {
			pageImages = new int[] { R.drawable.help_update_1,
					R.drawable.help_update_2 };
		} else {
			pageImages = new int[] { R.drawable.help_page1, R.drawable.help_page2,
					R.drawable.help_page3, R.drawable.help_page4,
					R.drawable.help_page5, R.drawable.help_page6};
		}
	}

	private View getRecommendView(int position) {
		// Only the one position past the image pages gets this view; other positions return null.
		if (activity.updateMode && activity.items.size() > 0
				&& position >= pageImages.length) {
			updateSize();

			String title = activity.getString(R.string.update_version_text,
					Utils.getShortVersionName(context));
			View view = activity.inflater.inflate(
					R.layout.user_guide_recommend, null, false);
			TextView textView = (TextView) view.findViewById(R.id.textView);
			textView.setText(title);

			ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
			layoutParams.width = itemWidth;
			textView.setLayoutParams(layoutParams);

			view.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, itemHeight));

			final Button button = (Button) view
					.findViewById(R.id.operation_btn);

			final CheckBox checkbox = (CheckBox) view
					.findViewById(R.id.tell_checkbox);

			checkbox.setChecked(true);

			// The listener gets the adapter, the checkbox (preset to checked) and the formatted
			// title.
			button.setOnClickListener(new WallpaperSaveClickListener(this,
					checkbox, title));

			return view;
		}
		return null;
	}

	private View getPageView(int position, View convertView) {
		ImageView imageView = null;

		if (position >= 0 && position < pageImages.length) {
			// A recycled view is reused only if it is an ImageView, because the recommend page
			// uses a different layout.
			if ((convertView == null) || !(convertView instanceof ImageView)) {
				imageView = new ImageView(context);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(pageImages[position]);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			updateSize();
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT, itemHeight));
		}
		return imageView;
	}
	
	private void updateSize() {
		// Runs only while a size is unset, so the bitmap decode happens once per reset.
		if (itemWidth <= 0 || itemHeight <= 0) {
			int bottomHeight = activity.dotIndex.getHeight();

			if (bottomHeight <= 0) {
				// Removing first keeps repeated calls from stacking several pending retries.
				activity.dotIndex.removeCallbacks(activity.delayedTask);
				// 底部栏尚未完成布局，500毫秒后重试
				activity.dotIndex.postDelayed(activity.delayedTask, 500);
			} else {
				// The full first page image is decoded only to read its width and height.
				Bitmap sizeBitmap = BitmapFactory.decodeResource(
						context.getResources(), pageImages[0]);
				int bitmapWidth = sizeBitmap.getWidth();
				int bitmapHeight = sizeBitmap.getHeight();

				Rect outRect = new Rect();
				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(
						outRect);
				int width = outRect.width();
				int height = outRect.height();

				// Example: a 800x1200 bitmap in a 600-wide frame gives itemWidth 580 and
				// itemHeight 580*1200/800 = 870; with a frame height of 900 and a bottom bar of
				// 60, 870 > 840 clamps it to 835.
				if (bitmapWidth > width) {
					itemWidth = width - 20;
				} else {
					itemWidth = bitmapWidth;
				}
				itemHeight = itemWidth * bitmapHeight / bitmapWidth;

				if (itemHeight > height - bottomHeight) {
					itemHeight = height - bottomHeight - 5;
				}
				// Calls super directly because this class's override would zero the sizes just
				// computed.
				super.notifyDataSetChanged();
			}

		}

	}

	public int getCount() {
		// One extra count for the recommend page, under the same condition getRecommendView
		// checks.
		return activity.updateMode && activity.items.size() > 0 ? pageImages.length + 1
				: pageImages.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position >= 0 && position < pageImages.length) {
			return getPageView(position, convertView);
		}
		return getRecommendView(position);
	}

	@Override
	public void notifyDataSetChanged() {
		// Zeroing the sizes makes the next updateSize recompute them.
		itemWidth = 0;
		itemHeight = 0;
		super.notifyDataSetChanged();
	}
}
