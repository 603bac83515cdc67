/*
 * Entry points that drive a parse: open the file if needed, call startDocument on the handler, run
 * XmlParser2 over the stream, then call endDocument and release the parser. The result is false
 * only when the file cannot be opened.
 */
package com.netease.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XmlParser {
	public static boolean parseFile(XmlContentHandler h, final File f) {
		return parseFileWithBuffer(h, f, 64 * 1024);
	}

	public static boolean parseStream(XmlContentHandler h, InputStream is,
			int buflen) {
		XmlParser2 xp = new XmlParser2(h, is, buflen);
		h.startDocument();
		xp.parse();
		h.endDocument();
		if (xp != null)
			xp.release();
		// The result is true whatever happened during parse.
		return true;
	}

	public static boolean parseFileWithBuffer(XmlContentHandler handler,
			File file, int buflen) {
		InputStream is = null;

		// A missing or unreadable file throws an IOException (FileNotFoundException), which leads
		// to the false return below.
		try {
			is = new FileInputStream(file);
		} catch (IOException e) {
		}
		if (is == null) {
			return false;
		}
		boolean ok = parseStream(handler, is, buflen);
		// The stream is closed after parsing; errors while closing are ignored and do not change
		// the result.
		try {
			is.close();
		} catch (IOException e1) {
		}
		return ok;
	}

}
