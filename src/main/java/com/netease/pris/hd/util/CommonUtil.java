/*
 * Static helpers with no link between them. They convert between dip and px, scale and crop
 * Bitmaps, format dates relative to local midnight, probe the camera once and cache the result,
 * read manifest meta-data and the brightness setting, and reset a directory through shell
 * commands. The scale and crop routines turn OutOfMemoryError into null. The cached camera state
 * is the only shared state, so the methods can be called in any order.
 */
package com.netease.pris.hd.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.provider.Settings;

import com.netease.pris.hd.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class CommonUtil {

	public static String TAG = "Util";

	public static int dipToPx(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3 dip at density 1.5 is 4.5, plus 0.5
		// gives 5.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int pxToDip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 15 px at density 1.5 gives 10, plus 0.5 gives 10.5, which
		// casts to 10.
		return (int) (pxValue / scale + 0.5f);
	}

	public static Bitmap scaleBitmapToWidth(Bitmap oldBm, int newWidth) {
		Bitmap newBm = null;
		if (oldBm == null)
			return newBm;
		try {
			int width = oldBm.getWidth();
			int height = oldBm.getHeight();
			// One factor for both axes keeps the aspect ratio: a 200x300 bitmap scaled to width
			// 100 uses 0.5 and becomes 100x150.
			float scaleWidth = ((float) newWidth) / width;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleWidth);
			newBm = Bitmap.createBitmap(oldBm, 0, 0, width, height, matrix,
					true);

		} catch (OutOfMemoryError ooe) {

			// A failed allocation is reported as null, so callers must handle a missing result;
			// the source bitmap is not recycled either way.
			ooe.printStackTrace();
			return null;
		}
		return newBm;
	}

	public static String getMetaDataString(Context context, String key) {
		PackageManager packageManager = context.getPackageManager();

		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (applicationInfo != null && applicationInfo.metaData != null) {
				// Returns null when the application info or its meta-data bundle is missing, or
				// when the key is absent from the bundle.
				return applicationInfo.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 格式化时间，和今天相比，删掉相同的信息
	 * 
	 * @param inDate
	 *            ,要格式化的时间
	 * @return 格式化过的时间
	 */
	public static String formatDateTime(Date inDate, Context context) {
		if (inDate == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		Calendar nowCalendar = Calendar.getInstance();
		// 把当前时间的当天的零点
		nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
		nowCalendar.set(Calendar.MINUTE, 0);
		nowCalendar.set(Calendar.SECOND, 0);
		nowCalendar.set(Calendar.MILLISECOND, 0);

		long inDateTime = inDate.getTime();
		// nowZero is the start of today in the default time zone. Anything at or after it counts
		// as today, and the 24 hours before it count as yesterday.
		long nowZero = nowCalendar.getTimeInMillis();

		if (inDateTime >= nowZero) {
			// 今天
			sb.append(context.getString(R.string.today));
		} else if (inDateTime >= nowZero - 1000 * 60 * 60 * 24) {
			// 昨天
			sb.append(context.getString(R.string.yesterday));
		} else {
			// The deprecated Date getters give a zero-based month and a year offset from 1900,
			// hence the +1 and +1900 adjustments.
			int inMonth = inDate.getMonth();
			int inDay = inDate.getDate();
			int inYear = inDate.getYear() + 1900;
			int nowYear = nowCalendar.get(Calendar.YEAR);

			// The year and its label appear only when the date falls in a different year from now.
			if (inYear != nowYear) {
				sb.append(inYear);
				sb.append(context.getString(R.string.year));
				sb.append(" ");
			}

			// Month and day are zero-padded to two digits, so the 3rd month and 5th day print as
			// 03 and 05 between the month and day labels.
			if (inMonth + 1 < 10) {
				sb.append("0");
				sb.append(inMonth + 1);
			} else {
				sb.append(inMonth + 1);
			}
			sb.append(context.getString(R.string.month));
			if (inDay < 10) {
				sb.append("0");
				sb.append(inDay);
			} else {
				sb.append(inDay);
			}
			sb.append(context.getString(R.string.day));
		}

		int inHour = inDate.getHours();
		int inMin = inDate.getMinutes();

		// The time is appended only when it is not exactly 00:00, so a midnight entry shows just
		// its day part; 9:05 appends " 09:05".
		if (inHour != 0 || inMin != 0) {

			sb.append(" ");
			if (inHour < 10) {
				sb.append("0");
				sb.append(inHour);
			} else {
				sb.append(inHour);
			}
			sb.append(":");

			if (inMin < 10) {
				sb.append("0");
				sb.append(inMin);
			} else {
				sb.append(inMin);
			}
		}

		return sb.toString();
	}

	private static final int CAMERA_UNKNOWN = 0;
	private static final int CAMERA_UNAVAILABLE = -1;
	private static final int CAMERA_AVAILABLE = 1;
	/**
	 * Cached probe result shared by all calls: 0 means not yet probed, -1 unavailable, 1
	 * available. Once set, it is never reset.
	 */
	private static int cameraState = CAMERA_UNKNOWN;

	public static boolean isCameraAvailable() {
		boolean isAvailable = true;

		if (cameraState == CAMERA_UNKNOWN) {
			try {

				// Opening the camera is the probe itself, and the handle is released straight
				// away. Any exception from open is cached as unavailable.
				Camera camera = android.hardware.Camera.open();
				if (camera != null) {
					cameraState = CAMERA_AVAILABLE;
					camera.release();
				} else {
					cameraState = CAMERA_UNAVAILABLE;

				}
			} catch (Exception e) {
				cameraState = CAMERA_UNAVAILABLE;
				e.printStackTrace();
			}

			// After a probe the state is never unknown, so the result mirrors the cached state.
			switch (cameraState) {
			case CAMERA_UNAVAILABLE:
				isAvailable = false;
				break;
			case CAMERA_AVAILABLE:
				isAvailable = true;
				break;
			default:
				break;
			}

		} else if (cameraState == CAMERA_UNAVAILABLE) {
			isAvailable = false;
		}

		return isAvailable;

	}

	/**
	 * 纵向裁剪Bitmap，从原图高度三分之一处附近截取
	 * 
	 * @param oldBm
	 *            原始的Bitmap
	 * @param height
	 *            新Bitmap的高度
	 * @return 新Bitmap，原图高度小于height时返回原图
	 */
	public static Bitmap cropBitmapVertically(Bitmap oldBm, int height) {
		Bitmap newBm = oldBm;
		if (oldBm == null)
			return newBm;
		try {
			int width = oldBm.getWidth();
			int oldHeight = oldBm.getHeight();
			// A source shorter than the requested height is returned unchanged, so callers may get
			// the same object back.
			if (oldHeight >= height) {
				// The window is centred on the one-third height line when there is room. For
				// height 300 from a 900-tall image the line is at 300, so the crop starts at
				// y=150; if half the window exceeds the line, the crop starts at the top.
				int y = oldHeight / 3;
				int offset = height / 2;
				if (offset > y) {
					y = 0;
				} else {
					y -= offset;
				}
				// Unlike the horizontal crop, the source is not recycled here, so the caller still
				// owns both bitmaps.
				newBm = Bitmap.createBitmap(oldBm, 0, y, width, height);
			}
		} catch (OutOfMemoryError ooe) {

			ooe.printStackTrace();
			return null;
		}
		return newBm;
	}

	/**
	 * 横向居中裁剪Bitmap，裁剪后回收原图
	 * 
	 * @param oldBm
	 *            原始的Bitmap
	 * @param width
	 *            新Bitmap的宽度
	 * @return 新Bitmap，原图宽度小于width时返回原图
	 */
	public static Bitmap cropBitmapHorizontally(Bitmap oldBm, int width) {
		Bitmap newBm = oldBm;
		if (oldBm == null)
			return newBm;
		try {
			int oldWidth = oldBm.getWidth();
			int height = oldBm.getHeight();
			if (oldWidth >= width) {
				// Centred crop: a 500-wide source cut to 300 starts at x = 250 - 150 = 100.
				int x = oldWidth / 2 - width / 2;

				newBm = Bitmap.createBitmap(oldBm, x, 0, width, height);
				// createBitmap can return the source itself when the region covers it all, and
				// recycling only a distinct result keeps the returned bitmap usable. After a crop,
				// callers must not use oldBm.
				if (newBm != oldBm) {
					oldBm.recycle();
				}
			}
		} catch (OutOfMemoryError ooe) {

			ooe.printStackTrace();
			return null;
		}
		return newBm;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean fileExists(String filePath) {
		if (filePath == null) {
			return false;
		}

		File file = new File(filePath);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isSameDay(Date date1, Date date2) {
		// Compares local calendar fields; null on either side yields false rather than an
		// exception.
		if (date1 != null && date2 != null) {
			return (date1.getYear() == date2.getYear())
					&& (date1.getMonth() == date2.getMonth())
					&& (date1.getDate() == date2.getDate());
		} else {
			return false;
		}
	}

	/**
	 * @description 获取屏幕亮度
	 * 
	 * @return 错误返回 0
	 */
	public static int getScreenBrightness(Context context) {
		// 0 is also the fallback when the setting can't be read, so it can't be told apart from a
		// real brightness of 0.
		int value = 0;
		ContentResolver cr = context.getContentResolver();
		try {
			value = Settings.System.getInt(cr,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 按高度等比缩放Bitmap
	 * 
	 * @param oldBm
	 *            原始的Bitmap
	 * @param newHeight
	 *            新Bitmap的高度
	 * @return 新Bitmap
	 */
	public static Bitmap scaleBitmapToHeight(Bitmap oldBm, int newHeight) {
		Bitmap newBm = null;
		if (oldBm == null)
			return newBm;
		try {
			int width = oldBm.getWidth();
			int height = oldBm.getHeight();
			// A factor taken from the height scales both axes: 400x800 to height 200 uses 0.25 and
			// yields 100x200.
			float scaleWidth = ((float) newHeight) / height;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleWidth);
			newBm = Bitmap.createBitmap(oldBm, 0, 0, width, height, matrix,
					true);

		} catch (OutOfMemoryError ooe) {

			ooe.printStackTrace();
			return null;
		}
		return newBm;
	}

	public static String getAppVersion(Context context) {
		// Reads the manifest meta-data entry named VERSION; null when absent.
		return CommonUtil.getMetaDataString(context, "VERSION");
	}

	/**
	 * 格式化时间，和今天相比，删掉相同的信息
	 * 
	 * @param inDate
	 *            ,要格式化的时间
	 * @return 格式化过的时间
	 */
	public static String formatDate(Date inDate, Context context) {
		if (inDate == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		Calendar nowCalendar = Calendar.getInstance();
		// 把当前时间的当天的零点
		nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
		nowCalendar.set(Calendar.MINUTE, 0);
		nowCalendar.set(Calendar.SECOND, 0);
		nowCalendar.set(Calendar.MILLISECOND, 0);

		long inDateTime = inDate.getTime();
		long nowZero = nowCalendar.getTimeInMillis();

		// Same today/yesterday split as formatDateTime, but with dash separators and no time part:
		// an older date from this year prints like 03-05, and one from another year is prefixed
		// with its year and a dash.
		if (inDateTime >= nowZero) {
			// 今天
			sb.append(context.getString(R.string.today));
		} else if (inDateTime >= nowZero - 1000 * 60 * 60 * 24) {
			// 昨天
			sb.append(context.getString(R.string.yesterday));
		} else {
			int inMonth = inDate.getMonth();
			int inDay = inDate.getDate();
			int inYear = inDate.getYear() + 1900;
			int nowYear = nowCalendar.get(Calendar.YEAR);

			if (inYear != nowYear) {
				sb.append(inYear);
				sb.append("-");
			}

			if (inMonth + 1 < 10) {
				sb.append("0");
				sb.append(inMonth + 1);
			} else {
				sb.append(inMonth + 1);
			}
			sb.append("-");
			if (inDay < 10) {
				sb.append("0");
				sb.append(inDay);
			} else {
				sb.append(inDay);
			}
		}

		return sb.toString();
	}

	/**
	 * 将目标文件夹的所有内容删除并新建
	 * 
	 * @param destFile
	 * @return
	 */
	public static boolean clearDirectory(String destFile) {
		// Resets the directory by renaming it aside, creating a fresh empty one at the original
		// path, then deleting the renamed copy without waiting for rm to finish.
		String destFileTemp = destFile + "_tmp";

		try {
			// waitFor on mv and mkdir orders the steps so the new directory is made only after the
			// rename. Exit codes are not checked, so true means only that the commands ran without
			// throwing.
			Runtime.getRuntime().exec(new String[] { "mv", destFile,
					destFileTemp }).waitFor();
			Runtime.getRuntime().exec(new String[] { "mkdir", destFile })
					.waitFor();
			/* ignore deleting process */
			Runtime.getRuntime().exec(
					new String[] { "rm", "-r", destFileTemp });
		} catch (Exception e) {
			e.printStackTrace();
			// False only when launching or waiting on a command throws, such as an IOException or
			// an interrupt.
			return false;
		}

		return true;
	}
}
