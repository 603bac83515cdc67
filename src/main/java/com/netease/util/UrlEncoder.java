package com.netease.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Percent-encoding as RFC 3986 (and OAuth) wants it: "%20" for a space, "~" left as is.
 */
public class UrlEncoder {

	public static String encode(String s, String enc) {
		try {
			return URLEncoder.encode(s, enc).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
