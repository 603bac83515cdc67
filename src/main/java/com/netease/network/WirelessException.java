package com.netease.network;

/**
 * Thrown when a request that may only use Wi-Fi finds a mobile network.
 */
public class WirelessException extends Exception {
	public WirelessException() {
		super("mobile network refused");
	}
}
