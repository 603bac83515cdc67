/*
 * Markup tokens and a UTF-8 write helper shared by XmlAttribute, XmlElement and XmlStreamWriter.
 * Each public constant aliases a private string.
 */
package com.netease.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class XmlUtils {
	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	private static final String OPEN_TAG = "<";
	private static final String OPEN_END_TAG = "</";
	private static final String CLOSE_TAG = ">";
	private static final String CLOSE_TAG_ALT = ">";
	private static final String SLASH_ALT = "/";
	private static final String SPACE_ALT = " ";
	private static final String INDENT_ALT = "  ";
	private static final String QUOTE_ALT = "\"";
	private static final String ATTR_VALUE_START = "=\"";

	public static final String XML_DECLARATION = XML_HEADER;
	public static final String TAG_START = OPEN_TAG;
	public static final String END_TAG_START = OPEN_END_TAG;
	public static final String TAG_END = CLOSE_TAG;
	public static final String TAG_CLOSE_ALT = CLOSE_TAG_ALT;
	public static final String SLASH = SLASH_ALT;
	public static final String SPACE = SPACE_ALT;
	/**
	 * Two spaces are written before each attribute, giving markup such as <a  k="v">.
	 */
	public static final String INDENT = INDENT_ALT;
	public static final String QUOTE = QUOTE_ALT;
	/**
	 * ATTR_START opens the quoted value and QUOTE closes it, so writeAttribute emits name="escaped
	 * value".
	 */
	public static final String ATTR_START = ATTR_VALUE_START;
	static final HashMap namespaceMap = new HashMap(); 

	/**
	 * Write errors are printed and swallowed, so callers never learn that output failed.
	 * Text is encoded as UTF-8, matching the XML declaration.
	 */
	public static void writeString(OutputStream os, String s) {
		try {
			// UTF-8 is a charset every Java platform must support, so the first catch is not
			// expected to run.
			os.write(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
