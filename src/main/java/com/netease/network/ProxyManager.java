package com.netease.network;

import android.content.Context;

/**
 * The device's HTTP proxy setting, read as android.net.Proxy reads it: the system properties
 * http.proxyHost and http.proxyPort (port 80 when unset).
 */
public class ProxyManager {
	private static ProxyManager instance;

	public static synchronized ProxyManager getInstance(Context context) {
		if (instance == null)
			instance = new ProxyManager();
		return instance;
	}

	/** The proxy, or null when none is set. */
	public ProxyInfo getProxy() {
		String host = System.getProperty("http.proxyHost");
		if (host == null || host.length() == 0)
			return null;
		try {
			return new ProxyInfo(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		} catch (NumberFormatException e) {
			return new ProxyInfo(host, 80);
		}
	}
}
