/*
 * Picks, once at class load, the constructor of the WebView subclass that matches the device SDK
 * level, then builds instances of it through reflection. The static block runs before any caller
 * can reach createWebView or isLegacyWebView, so sdkVersion holds DONUT only until DeviceInfo
 * overwrites it. Failures in lookup or construction are printed and not rethrown.
 */
package com.netease.pris.hd.view.webview;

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
public class WebViewFactory {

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
		// True for SDK levels below FROYO (8), the same range that selects the early class in the
		// static block.
		return sdkVersion < Build.VERSION_CODES.FROYO;
	}

	static {

		sdkVersion = DeviceInfo.getSdkVersion();

		try {
			Class[] type = new Class[] { Context.class };
			// The branches cover every level: below 8, exactly 8, 9 to 13, 14 to 15, and 16 and
			// up; for example, level 10 takes the third branch.
			if (sdkVersion < Build.VERSION_CODES.FROYO) {
				webViewConstructor = Class.forName(
						"com.netease.pris.hd.view.webview.WebViewV8Early")
						.getConstructor(type);
			} else if (sdkVersion == Build.VERSION_CODES.FROYO) {
				webViewConstructor = Class.forName(
						"com.netease.pris.hd.view.webview.WebViewV8")
						.getConstructor(type);
			} else if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD
					&& sdkVersion <= Build.VERSION_CODES.HONEYCOMB_MR2) {
				webViewConstructor = Class.forName(
						"com.netease.pris.hd.view.webview.WebViewV9_V13")
						.getConstructor(type);
			} else if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN
					&& sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				webViewConstructor = Class.forName(
						"com.netease.pris.hd.view.webview.WebViewV14_V15")
						.getConstructor(type);
			} else if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				webViewConstructor = Class.forName(
						"com.netease.pris.hd.view.webview.WebViewV16")
						.getConstructor(type);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <br>createWebView：根据SDK的版本构造相应的WebView<br>
	 * <br>Android2.2以下 -> WebViewV8Early<br>
	 * <br>Android2.2 -> WebViewV8<br>
	 * <br>Android2.3-3.2 -> WebViewV9_V13<br>
	 * <br>Android4.0 -> WebViewV14_V15<br>
	 * <br>Android4.1+ -> WebViewV16<br>
	 */
	public static WebViewAdapter createWebView(Context context) {

		Object web = null;
		try {
			Object[] args = new Object[] { context };
			// Each call makes a new instance with the given context as its single constructor
			// argument; on a caught reflection error the result is null.
			web = webViewConstructor.newInstance(args);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return (WebViewAdapter) web;
	}
}
