package com.netease.pris.util;

import android.content.Context;
import android.os.Build;

/**
 * Device and build facts sent in request headers and statistics.
 */
public class DeviceInfo {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The "mid" parameter: the OS version. */
	public static String getMid() {
		return getOsVersion();
	}

	/** "<model>_<os version>", the system field of the X-User-Agent header. */
	public static String getSystemInfo() {
		return Build.MODEL + "_" + Build.VERSION.RELEASE;
	}

	public static String getVersionName(Context context) {
		return Utils.getAppVersionName(context);
	}

	/** Devices whose web view cannot run the login page open it in the stock browser. */
	public static boolean useSystemBrowser() {
		return PhoneUtil.isZteModel();
	}
}
