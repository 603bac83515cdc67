package com.netease.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dates as the Atom feeds write them (RFC 3339).
 */
public class DateUtil {

	/** A new format on each call, as SimpleDateFormat is not thread-safe. */
	public static DateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
	}
}
