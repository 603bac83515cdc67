package com.netease.util;

import java.util.Vector;

/**
 * String helpers for replies: Base64, JSON values, splitting.
 */
public class BytesEncoder {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data);
	}

	/** A JSON string value with null and "null" as "". */
	public static String decode(String value) {
		return value == null || "null".equals(value) ? "" : value;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The parts of s between the delimiters (empty parts kept). */
	public static Vector<String> split(String s, String delimiter) {
		Vector<String> parts = new Vector<String>();
		int start = 0;
		for (int i; (i = s.indexOf(delimiter, start)) != -1; start = i + delimiter.length())
			parts.add(s.substring(start, i));
		parts.add(s.substring(start));
		return parts;
	}
}
