/*
 * Static view and bitmap helpers. They render a view off-screen into a bitmap, read display
 * metrics through the application context, switch an activity to full screen, and recycle a bitmap
 * only if it is not already recycled.
 */
package com.netease.pris.hd.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ViewBitmapUtil {

	private static final String TAG = "AndroidUtil";

	public static Bitmap snapshotView(View v, int width, int height) {
		// EXACTLY specs plus a layout at the origin let a view that is not attached draw at the
		// given size. RGB_565 uses 2 bytes per pixel and drops alpha, so a 100x100 snapshot takes
		// 20000 bytes.
		v.measure(View.MeasureSpec.makeMeasureSpec(width,
				View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
				height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap
				.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		Context appContext = context.getApplicationContext();
		Resources resources = appContext.getResources();
		return resources.getDisplayMetrics();
	}

	public static void setFullScreen(Activity activity) {
		activity.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void recycleBitmap(Bitmap bmp) {

		if (bmp != null) {
			if (!bmp.isRecycled()) {
				bmp.recycle();
				Log.d(TAG, "=======recycleBmp ======");
			}
		}
	}

}
