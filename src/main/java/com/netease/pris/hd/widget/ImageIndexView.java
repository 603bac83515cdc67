/*
 * Holds an image and a progress bar, looked up after inflation, and fills the image either at once
 * from BitmapCache or by handing the url to ImageLoader with an ImageLoadCallback. Each loadImage
 * call gets its own StringBuilder, which it shares with that call's callback. requestLoad only
 * sends a cancel request for the given index and id to ImageLoader.
 */
package com.netease.pris.hd.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.netease.imageloader.ImageLoader;
import com.netease.pris.hd.R;
import com.netease.pris.hd.util.BitmapCache;

public class ImageIndexView extends FrameLayout {

	ProgressBar progressBar;

	ImageView imageView;

	private StringBuilder currentBuilder;

	public ImageIndexView(Context context) {
		super(context);
	}

	public ImageIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initViews() {
		// Child lookups need the inflated hierarchy, so this runs from onFinishInflate; both
		// fields stay null for an instance that was never inflated with these children.
		imageView = (ImageView) findViewById(R.id.index_image);
		progressBar = (ProgressBar) findViewById(R.id.index_progress);
	}

	public void requestLoad(int id, int imageIndex) {
		// imageIndex is passed before id, the reverse of this method's parameter order.
		ImageLoader.getInstance().sendCancelRequest(imageIndex, id);
	}

	public void loadImage(String url, int id, int imageIndex) {

		// Emptying the previous request's builder keeps its callback from matching its url.
		if (currentBuilder != null) {
			currentBuilder.setLength(0);
		}
		final StringBuilder builder = new StringBuilder();
		currentBuilder = builder;

		ImageLoadCallback callback = new ImageLoadCallback(
				this, builder, url);

		ImageLoader.getInstance().loadImageWithFlags(builder, 0, url, callback,
				-1, -1, id, imageIndex);

	}

	public boolean isProgressVisible() {
		// INVISIBLE counts as visible here; only GONE returns false.
		return progressBar.getVisibility() != View.GONE;
	}

	public boolean showCachedImage(String url) {
		// Returns true only on a cache hit, after which the progress bar is hidden. A miss leaves
		// the view untouched so the caller can fall back to loadImage.
		Bitmap bitmap = BitmapCache.getInstance().getBitmap(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			progressBar.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
