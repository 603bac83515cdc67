/*
 * Frames a ScaledImageView with a waiting text and a progress bar. A bitmap arrives either from
 * ImageLoader's local file through loadCachedBitmap, or through startLoad, whose ImageScanCallback
 * and StringBuilder are shared by every call. The loaded flag, set in this class only by
 * loadCachedBitmap, stops both paths once a bitmap has been decoded. zoom, scrollBy and the scale
 * and edge getters forward to the ScaledImageView.
 */
package com.netease.pris.hd.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.hd.R;
import com.netease.pris.hd.image.video.ImageItem;
import com.netease.pris.util.BitmapUtils;

public class ImageScanView extends FrameLayout {

	private boolean loaded;

	ProgressBar progressBar;

	ScaledImageView imageView;

	TextView waitText;

	/**
	 * The ImageItem is only stored and returned here; no method in this class calls it.
	 */
	private ImageItem listener;

	public ImageScanView(Context context) {
		super(context);
	}

	public ImageScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initViews() {
		imageView = (ScaledImageView) findViewById(R.id.scan_image);
		waitText = (TextView) findViewById(R.id.wait_bg);
		progressBar = (ProgressBar) findViewById(R.id.scan_progress);
	}

	public ImageItem getListener() {
		return listener;
	}

	public void zoom(float scale) {
		// Zooms about the frame's centre. zoomAt treats scale as a target for the user zoom rather
		// than a multiplier.
		imageView.zoomAt(scale, getWidth() / 2, getHeight() / 2);
		
	}

	public void scrollBy(float dx, float dy) {
		// This float overload is distinct from View.scrollBy(int, int): it pans the image instead
		// of scrolling this frame, and does nothing before inflation sets imageView.
		if (imageView != null) {
			imageView.translateBy(dx, dy);
		}
	}

	public void setListener(ImageItem listener) {
		this.listener = listener;
	}

	public void loadCachedBitmap(String url) {
		// Decodes only when no bitmap is shown, ImageLoader has a local file and nothing has
		// loaded yet. A failed decode leaves loaded false, so a later call can try again.
		if (imageView.getBitmap() == null) {
			final String filePath = ImageLoader.getInstance()
					.getLocalPath(url);
			if (filePath != null && !loaded) {
				Bitmap bm = BitmapUtils.decodeFileSafely(filePath);
				if (bm != null) {
					loaded = true;
					imageView.setBitmap(bm);
					waitText.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * One callback and one builder serve every startLoad call. The builder is emptied before each
	 * request.
	 */
	ImageCallback loadCallback = new ImageScanCallback(this);
	
	final StringBuilder builder = new StringBuilder();
	
	public void startLoad(String url, int width, int height) {
		// Skipped once loaded is set. Otherwise the url is requested with the given width and
		// height passed through to ImageLoader.
		if (!loaded) {
			builder.setLength(0);
			ImageLoader.getInstance().loadImageFull(builder, 0, url, loadCallback,
					-1, -1, width, height, false);
		}
	}

	public ScaledImageView getImageView() {
		return imageView;
	}

	public float getScale() {
		// This is the user zoom over the fitted image, 1 when unzoomed.
		return imageView.getScale();
	}
	
	
	public boolean isAtLeftEdge() {
		return imageView.isAtLeftEdge();
	}

	public boolean isAtRightEdge() {
		return imageView.isAtRightEdge();
	}
	
	public boolean isHorizontalOverflow() {
		return imageView.isHorizontalOverflow();
	}
	
	public boolean isVerticalOverflow() {
		return imageView.isVerticalOverflow();
	}
	
	public float getMaxScale() {
		return imageView.getMaxScale();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
