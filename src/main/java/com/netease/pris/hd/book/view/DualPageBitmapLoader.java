/*
 * Loads cartoon page bitmaps for the cartoon view and, in dual-page mode, joins each page with the
 * view's next page into one bitmap. loadBitmap fetches both sources through findBitmap,
 * mergeDualPages draws them into a new RGB_565 bitmap, and each source that is not returned is
 * recycled.
 */
package com.netease.pris.hd.book.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.netease.pris.reader.io.file.BookEntry;
import com.netease.pris.reader.page.CartoonImageManager;

class DualPageBitmapLoader extends CartoonImageManager {

	final CartoonHdPageView cartoonView;
	public DualPageBitmapLoader(CartoonHdPageView cartoonView, Context context, int width, int height) {
		super(context, width, height);
		this.cartoonView = cartoonView;
	}
	
	// Joins two pages side by side (mode 3) or one above the other (mode 4).
	private Bitmap mergeDualPages(Bitmap bmp1, Bitmap bmp2) {
		// A missing first page yields null; a missing second page yields the first page unchanged.
		if (bmp1 == null) {
			return null;
		} else if (bmp1 == null || bmp2 == null) {
			return bmp1 != null ? bmp1 : bmp2;
		}
		
		// The output takes its size from the first page and each source is scaled into its half:
		// two 600x800 pages give 1200x800 in MODE_SCROLL or 600x1600 in MODE_FLIP.
		int width = bmp1.getWidth();
		int height = bmp1.getHeight();
		if (cartoonView.orientation == CartoonHdPageView.MODE_SCROLL) {
			width *= 2;
		} else if (cartoonView.orientation == CartoonHdPageView.MODE_FLIP) {
			height *= 2;
		} else {
			return bmp1 != null ? bmp1 : bmp2;
		}
		
		Bitmap bitmap = null;
		// Allocation is tried up to three times, with a garbage collection and a 100 ms pause
		// after each failure; if all fail, the first page is returned alone.
		int tries = 3;
		while (tries > 0) {
			tries--;
			try {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				if (bitmap != null) {
					break;
				}
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			}
			
			System.gc();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if (bitmap == null) {
			return bmp1 != null ? bmp1 : bmp2;
		}
		
		Canvas canvas = new Canvas(bitmap);
		if (cartoonView.orientation == CartoonHdPageView.MODE_SCROLL) {
			Rect areaTrg = new Rect(0, 0, width / 2, height);
			canvas.drawBitmap(bmp1, null, areaTrg, null);
			areaTrg.left = width / 2;
			areaTrg.right = width;
			canvas.drawBitmap(bmp2, null, areaTrg, null);
		} else if (cartoonView.orientation == CartoonHdPageView.MODE_FLIP) {
			Rect areaTrg = new Rect(0, 0, width, height / 2);
			canvas.drawBitmap(bmp1, null, areaTrg, null);
			areaTrg.top = height / 2;
			areaTrg.bottom = height;
			canvas.drawBitmap(bmp2, null, areaTrg, null);
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		return bitmap;
	}
	

	@Override
	protected BookEntry findSmallVersion(BookEntry entry) {
		return null;
	}

	@Override
	protected Bitmap loadBitmap(String key) {
		Bitmap bitmap = findBitmap(key);
		Bitmap bmpNext = null;
		
		if (cartoonView.isDualPageMode()) {
			String nextKey = cartoonView.getNextPage(key);
			if (nextKey != null) {
				bmpNext = findBitmap(nextKey);
			}
		}

		Bitmap dst = mergeDualPages(bitmap, bmpNext);
		// Merged sources are freed at once; a source returned as the result is kept.
		if (bitmap != null && bitmap != dst) {
			bitmap.recycle();
		}
		if (bmpNext != null && bmpNext != dst) {
			bmpNext.recycle();
		}
		return dst;
	}
	
}
