package com.netease.pris.util;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * String and device-id helpers.
 */
public class StringUtils {
	private static final String PREFS = "device_uuid";

	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static int dipToPx(Context context, float dip) {
		return BitmapUtils.dipToPx(context, dip);
	}

	/** A number, or 0 when the text is no number. */
	public static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** "a,r,g,b" (decimal) to {a, r, g, b}. */
	public static int[] parseArgb(String s) {
		String[] parts = s.split(",");
		int[] argb = new int[4];
		for (int i = 0; i < argb.length && i < parts.length; i++)
			argb[i] = (int) toLong(parts[i]);
		return argb;
	}

	/** Bytes as "12.3K", "4.5M" or "1.2G". */
	public static String formatSize(long bytes) {
		if (bytes < 1024)
			return bytes + "B";
		String units = "KMGT";
		double size = bytes / 1024.0;
		int unit = 0;
		while (size >= 1024 && unit < units.length() - 1) {
			size /= 1024;
			unit++;
		}
		return String.format("%.1f%c", size, units.charAt(unit));
	}

	/** True at the first count and then every step counts after it. */
	public static boolean isCountReached(int count, int first, int step) {
		return count >= first && (count - first) % step == 0;
	}

	/** The machine id: the md5 of the device's unique id. */
	public static String getMid(Context context) {
		return Codec.md5(PhoneUtil.getUniqueId(context));
	}

	/** A random id made on first use and kept for the install. */
	public static synchronized String getDeviceUuid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uuid = prefs.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	/** Whether the md5 of the stream (read to its end, then closed) is the given hex digest. */
	public static boolean matchesMd5(InputStream in, String md5) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				digest.update(buf, 0, n);
			String hex = String.format("%032x", new BigInteger(1, digest.digest()));
			return hex.equalsIgnoreCase(md5);
		} catch (IOException e) {
			return false;
		} catch (NoSuchAlgorithmException e) {
			return false;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
