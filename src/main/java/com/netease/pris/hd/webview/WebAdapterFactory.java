/*
 * Picks, once per process, which web view class to build for the device's SDK version, then builds
 * instances of it through reflection. The static block reads the SDK version and stores the public
 * single-Context constructor of the matching class. createWebView calls that stored constructor
 * for each new view. For example, SDK 10 falls in the 9 to 13 range, so every call returns a
 * WebV9_V13.
 */
package com.netease.pris.hd.webview;

import android.content.Context;
import android.os.Build;

import com.netease.pris.util.DeviceInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 *
 * WebView工厂
 *
 */
public class WebAdapterFactory {

	/**
	 * 根据SDK版本选出的WebView构造函数
	 */
	private static Constructor webViewConstructor;

	/**
	 * sdkVersion
	 */
	private static int sdkVersion = Build.VERSION_CODES.DONUT;

	/**返回是否为低版本的WebView构造函数*/
	public static boolean isLegacyWebView() {
		// FROYO is API level 8, so levels 7 and below count as legacy.
		return sdkVersion < Build.VERSION_CODES.FROYO;
	}

	static {

		// Until this runs, sdkVersion holds the DONUT default.
		sdkVersion = DeviceInfo.getSdkVersion();

		try {
			// getConstructor finds only a public constructor whose single parameter is a Context.
			Class[] type = new Class[] { Context.class };
			// Below 8 WebV8Early, 8 WebV8, 9 through 13 WebV9_V13, 14 and 15 WebV14_V15, 16 and up
			// WebV16.
			if (sdkVersion < Build.VERSION_CODES.FROYO) {
				webViewConstructor = WebV8Early.class.getConstructor(type);
			} else if (sdkVersion == Build.VERSION_CODES.FROYO) {
				webViewConstructor = WebV8.class.getConstructor(type);
			} else if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD
					&& sdkVersion <= Build.VERSION_CODES.HONEYCOMB_MR2) {
				webViewConstructor = WebV9_V13.class.getConstructor(type);
			} else if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN
					&& sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				webViewConstructor = WebV14_V15.class.getConstructor(type);
			} else {
				webViewConstructor = WebV16.class.getConstructor(type);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <br>createWebView：根据SDK的版本构造相应的WebView<br>
	 * <br>Android2.2以下 -> WebV8Early<br>
	 * <br>Android2.2 -> WebV8<br>
	 * <br>Android2.3-3.2 -> WebV9_V13<br>
	 * <br>Android4.0 -> WebV14_V15<br>
	 * <br>Android4.1+ -> WebV16<br>
	 */
	public static WebAdapter createWebView(Context context) {

		// If the constructor throws or cannot be invoked, null is returned.
		Object web = null;
		try {
			// Any exception the constructor itself throws arrives wrapped in
			// InvocationTargetException. Each failure is printed and leaves web null.
			web = webViewConstructor.newInstance(new Object[] { context });
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// The cast needs the chosen class to extend WebAdapter.
		return (WebAdapter) web;
	}
}
