/*
 * Static helpers that run XmlParser over a list, a BookEntry or a raw stream. parseSource opens
 * the entry's stream and goes through parseStream, which calls handler.startDocument, parses, and
 * then calls endDocument. IO failures are logged and reported as false, or as an empty map, rather
 * than thrown.
 */
package com.netease.pris.xml.parse;

import com.netease.logging.Logger;
import com.netease.pris.reader.io.file.BookEntry;
import com.netease.pris.reader.io.xml.XmlHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class XmlProcessor {
	
	/**
	 * Any IOException from the parser yields an empty map in place of a partial result.
	 */
	public static Map parseMap(List source) {
		try {
			return XmlParser.parseMap(source);
		} catch (IOException ex) {
			return Collections.emptyMap();
		}
	}
	
	public static boolean parseSource(XmlHandler handler, BookEntry source) {
		// 64 * 1024 = 65536 bytes of parser buffer.
		final int bufferSize = 64 * 1024;
		return parseSourceWithBuffer(handler, source, bufferSize);
	}

	public static boolean parseSourceWithBuffer(XmlHandler handler, BookEntry source,
			final int bufferSize) {
		InputStream stream = null;
		try{
			stream = source.openStream();
		} catch (IOException e) {
			Logger.d("ZLXMLProcessor", "get stream error = " + e.getMessage());
			stream = null;
		}
		
		// An entry that cannot be opened gives false without touching the handler.
		if(stream == null) return false;
		
		boolean result = parseStream(handler, stream, bufferSize);
		
		// Errors while closing are ignored, so the parse result stands.
		try {
			stream.close();
		} catch (IOException e) {
		}
		
		return result;
	}
	
	public static boolean parseStream(XmlHandler handler, InputStream stream,
			final int bufferSize) {
		XmlParser parser = null;
		try{
			parser = new XmlParser(handler, stream, bufferSize);
			
			handler.startDocument();
			parser.parse();
			// endDocument runs only after a parse that completes without error; a failed parse
			// skips it and returns false.
			handler.endDocument();

			return true;
		}catch (IOException e) {
			Logger.d("ZLXMLProcessor", "parse error = " + e.getMessage());
			return false;
		}finally{
			// The parser is closed whether parsing succeeded or failed.
			if(parser != null){
				parser.close();
			}
		}
	}
}
