package com.netease.pris.util;

public class AppConstants {
	/** Debug-only code paths and logs. */
	public static final boolean DEBUG = false;
}
