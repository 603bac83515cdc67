/*
 * Decodes, scales, rotates, rounds and saves Android bitmaps with static helpers that share no
 * state. The decode methods read the image bounds, or estimate from file size, choose an
 * inSampleSize, and then decode. The transform methods draw or matrix-copy into a new bitmap. They
 * differ in ownership: toRoundedBitmap, rotateBitmap, scaleBitmapAndRecycle and shrinkBitmap may
 * recycle their input, while scaleBitmap and toRoundedBitmapSafe leave it to the caller. Several
 * catch OutOfMemoryError and return null, or in rotateBitmap the unrotated input.
 */
package com.netease.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.netease.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dip at
	 * density 2.75 gives 27.5 + 0.5 = 28.
	 */
	public static int dipToPx(Context context, float dip) {
		// Get the screen's density scale
		final float scale = context.getResources().getDisplayMetrics().density;
		// Multiply by the density scale and round
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * Decodes the image at the uri, subsampled so that it roughly fits in the
	 * skalewidth x skaleheight box.
	 */

	public static Bitmap decodeUriSampled(Context context, Uri imageUri,
			int skalewidth, int skaleheight) {
		// Returns null for a null uri or when either open fails. The stream is opened twice
		// because the bounds pass consumes the first one.
		Bitmap bitmap = null;

		if (imageUri != null) {
			InputStream is = null;
			try {
				is = context.getContentResolver().openInputStream(imageUri);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}

			// just the bounds.
			BitmapFactory.Options optsMetadata = new BitmapFactory.Options();

			optsMetadata.inJustDecodeBounds = true;

			// With inJustDecodeBounds set, only outWidth and outHeight are filled in; any bitmap
			// that does come back is recycled at once.
			Bitmap metadataBitmap = BitmapFactory.decodeStream(is, null,
					optsMetadata);
			if (metadataBitmap != null) {
				metadataBitmap.recycle();
			}
			optsMetadata.inJustDecodeBounds = false;

			try {
				// 关闭打开的输入流
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// skale/bitmap size ratio.
			float widthRatio = (float) optsMetadata.outWidth / skalewidth;
			// A ratio above 1 means the image is larger than the box on that side. A zero box side
			// makes the float division infinite, and the int cast below then yields
			// Integer.MAX_VALUE.
			float heightRatio = (float) optsMetadata.outHeight / skaleheight;
			optsMetadata.inSampleSize = 1;

			if ((widthRatio > 1) || (heightRatio > 1)) {
				// Takes the larger ratio so that both sides end up near or under the box.
				float minRatio = (widthRatio > heightRatio ? widthRatio
						: heightRatio);
				// Adding 0.9 rounds up unless the fraction is at most 0.1. A 1600x1200 image into
				// 400x400 gives ratios 4 and 3, so 4.9 truncates to 4; a ratio of 2.3 gives 3.
				optsMetadata.inSampleSize = (int) (minRatio + 0.9f);
			}

			// Now we set it.
			try {
				is = context.getContentResolver().openInputStream(imageUri);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}

			// Decodes from a fresh stream with the same options object, now with bounds-only off
			// and the sample size set.
			bitmap = BitmapFactory.decodeStream(is, null, optsMetadata);
			try {
				// 关闭打开的输入流
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * 将Bitmap处理为圆角图片，并回收原图
	 * 
	 * @param bitmap
	 *            原图片
	 * @return 输出图片
	 * */
	public static Bitmap toRoundedBitmap(Bitmap bitmap) {
		Bitmap output = null;
		try {
			if (null != bitmap) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				// The output is a new ARGB_8888 bitmap of the same size; the alpha channel lets
				// the cut corners stay transparent.
				output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
				Canvas canvas = new Canvas(output);

				final int color = 0xff424242;
				final Paint paint = new Paint();
				final Rect rect = new Rect(0, 0, bitmap.getWidth(),
						bitmap.getHeight());
				final RectF rectF = new RectF(rect);
				final float roundPx = 5;

				paint.setAntiAlias(true);
				// Clears to full transparency so the corners outside the rounded rect carry zero
				// alpha.
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(color);
				// The rounded rect, with a 5-pixel radius, becomes the mask; its colour is
				// replaced by the source in the next draw.
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

				// SRC_IN keeps source pixels only where the mask is opaque, which cuts the image
				// to the rounded shape.
				paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, paint);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			// Runs even when the copy failed, so the input is recycled in every case and must not
			// be used afterwards. On an OutOfMemoryError from createBitmap the result is null.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		return output;
	}

	/**
	 * Rotate a bitmap.
	 * 
	 * @param bitmap
	 *            The bitmap to rotate
	 * @param rotation
	 *            Degree to rotate
	 * @return The rotated bitmap
	 */
	static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		// A zero rotation or a null input returns the argument unchanged.
		if (rotation != 0 && null != bitmap) {
			Matrix matrix = new Matrix();
			// Rotates about the centre. createBitmap sizes the result to the rotated bounds, so 90
			// degrees swaps width and height.
			matrix.setRotate(rotation, (float) bitmap.getWidth() / 2,
					(float) bitmap.getHeight() / 2);
			try {

				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);

				// createBitmap can return the same instance, and recycling only a distinct input
				// keeps the returned bitmap usable. On OutOfMemoryError the unrotated input is
				// returned.
				if (bitmap != rotatedBitmap) {
					bitmap.recycle();
					bitmap = rotatedBitmap;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 图片缩放，保持长宽比。
	 * 
	 * @param bitmap
	 *            传入的图片
	 * @param newWidth
	 *            缩放对象的宽度。
	 * @param newHeight
	 *            缩放对象的高度 。
	 * @return 缩放后的图片
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		if (bitmap == null) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Bitmap result = null;

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// Picks the larger ratio, so the result covers the box on both sides and keeps its aspect
		// ratio: 200x100 into 100x100 gives ratios 0.5 and 1.0, scale 1.0, output 200x100.
		float scale = scaleWidth < scaleHeight ? scaleHeight : scaleWidth;

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale); // 长和宽放大缩小的比例

		// The input is not recycled; the caller owns both bitmaps unless createBitmap returned the
		// same instance.
		result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

		return result;
	}

	/**
	 * 图片大小限制
	 */
	private static float MAX_FILE_SIZE = 500 * 1024;

	/**
	 * 得到压缩后的图
	 * 
	 * @param filePath
	 *            String
	 * @return Bitmap
	 */
	public static Bitmap decodeFileLimitSize(String filePath) {
		// 建立 用于压缩的bitmap
		Bitmap tempResult = null;
		if (filePath != null) {
			File file = new File(filePath);
			// Missing paths and directories yield null.
			if (file.isFile() && file.exists()) {
				float fileSize = file.length();
				// The sample size is guessed from the file length alone, without reading bounds: a
				// 1331200-byte file gives s = 2.6, which + 0.5 below truncates to 3.
				float s = fileSize / MAX_FILE_SIZE;
				// 按文件大小估算采样率
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = false;
				opt.inSampleSize = 1;
				if (s > 1) {
					opt.inSampleSize = (int) (s + 0.5f);
				}
				// Only OutOfMemoryError is caught; it is logged and null is returned.
				try {
					tempResult = BitmapFactory.decodeFile(filePath, opt);
				} catch (OutOfMemoryError ex) {
					ex.printStackTrace();
					Logger.error("getBitmapFromFileLimitSize", "OutOfMemoryError");
				}
			}
		}

		return tempResult;
	}

	/**
	 * 根据参数读入文件
	 * 
	 * @param filePath
	 *            String
	 * @return Bitmap
	 */
	public static Bitmap decodeFileSampled(String filePath, int reqWidth,
			int reqHeight) {
		Bitmap bitmap = null;
		if (filePath != null) {
			try {
				// First decode with inJustDecodeBounds=true to check dimensions
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// The bounds pass fills in outWidth and outHeight; the sampling below is the same
				// as in decodeUriSampled.
				options.inJustDecodeBounds = true;

				bitmap = BitmapFactory.decodeFile(filePath, options);

				// Resetting to null means an OutOfMemoryError in the second decode returns null
				// rather than this recycled object.
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				// Calculate inSampleSize
				options.inJustDecodeBounds = false;

				// skale/bitmap size ratio.
				float widthRatio = (float) options.outWidth / reqWidth;
				float heightRatio = (float) options.outHeight / reqHeight;
				options.inSampleSize = 1;

				if ((widthRatio > 1) || (heightRatio > 1)) {
					float minRatio = (widthRatio > heightRatio ? widthRatio
							: heightRatio);
					options.inSampleSize = (int) (minRatio + 0.9f);
				}

				bitmap = BitmapFactory.decodeFile(filePath, options);

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}

		return bitmap;
	}

	/**
	 * save bitmap
	 */
	public static boolean saveBitmap(Bitmap bm, String filePathName,
			Bitmap.CompressFormat format) {
		// bm must be non-null, since only file and IO exceptions are caught here.
		boolean saved = false;

		FileOutputStream out;
		try {
			if (!new File(filePathName).exists()) {
				new File(filePathName).createNewFile();
			}
			out = new FileOutputStream(filePathName);
			// Quality is 100. The result reports whether compress succeeded, and IO failures leave
			// it false.
			saved = bm.compress(format, 100, out);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return saved;
	}

	/**
	 * 生成圆角图片，原图不回收
	 * 
	 * @param input
	 *            原图片
	 * @return 输出图片
	 */
	public static Bitmap toRoundedBitmapSafe(Bitmap input) {
		if (null == input) {
			return null;
		}

		// Draws the same rounded corners as toRoundedBitmap but leaves the input alive. On failure
		// it recycles the half-built output and returns null.
		Bitmap safe = null;

		try {
			int width = input.getWidth();
			int height = input.getHeight();
			safe = Bitmap.createBitmap(width, height, Config.ARGB_8888);
			Canvas canvas = new Canvas(safe);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, input.getWidth(), input
					.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = 5;

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);

			paint.setColor(color);

			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			canvas.drawBitmap(input, rect, rect, paint);
		} catch (RuntimeException e) {
			if (null != safe) {
				safe.recycle();
				safe = null;
			}
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if (null != safe) {
				safe.recycle();
				safe = null;
			}
		}

		return safe;

	}

	/**
	 * 图片缩放，保持长宽比，并回收原图。
	 * 
	 * @param input
	 *            传入的图片
	 * @param newWidth
	 *            缩放对象的宽度。
	 * @param newHeight
	 *            缩放对象的高度 。
	 * @return 缩放后的图片
	 */
	public static Bitmap scaleBitmapAndRecycle(Bitmap input, int newWidth,
			int newHeight) {
		if (input == null) {
			return null;
		}

		Bitmap result = null;

		int width = input.getWidth();
		int height = input.getHeight();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// Uses the same covering scale as scaleBitmap.
		float scale = scaleWidth < scaleHeight ? scaleHeight : scaleWidth;

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale); // 长和宽放大缩小的比例

		result = Bitmap.createBitmap(input, 0, 0, width, height, matrix, true);

		// Recycles the input only when createBitmap produced a new object, so the returned bitmap
		// is never already recycled.
		if (result != input) {
			input.recycle();
		}

		return result;
	}
	
	/**
	 * Fits the bitmap inside maxWidth x maxHeight without enlarging it. An input that already fits
	 * is returned itself and is not recycled.
	 */
	public static Bitmap shrinkBitmap(Bitmap input,int maxWidth,int maxHeight){
		if(null == input){
			return null;
		}
		
		int width = input.getWidth();
		int height = input.getHeight();
		//can not shrink.
		float scaleWidth = ((float)maxWidth)/ width;
		float scaleHeight = ((float)maxHeight)/height;
		if(scaleWidth >= 1 && scaleHeight >= 1){
			return input;
		}
		
		// The smaller ratio fits both sides: 800x600 into 400x400 gives 0.5 and about 0.667, so
		// scale 0.5 gives 400x300.
		float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap result = Bitmap.createBitmap(input, 0, 0, width, height, matrix, true);
		// Reached only when the scale is below 1, so the result is a new bitmap and the input can
		// be recycled.
		input.recycle();
		
		return result;
	}
}
