package com.netease.network;

/**
 * An HTTP proxy: host and port.
 */
public class ProxyInfo {
	public final String host;
	public final int port;

	public ProxyInfo(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
