/*
 * Base handler with empty document and prefix callbacks, leaving the element and text callbacks to
 * subclasses. It also adds helpers that run XmlParser with itself as the handler.
 */
package com.netease.xml;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.xml.sax.Attributes;

public abstract class XmlContentHandlerAdapter implements XmlContentHandler {

	@Override
	public void startDocument() {

	}

	@Override
	public void setPrefixes(Map prefixes) {

	}

	@Override
	public abstract boolean startElement(String uri, String prefix,
			String localName, Attributes attributes);

	/**
	 * XmlSaxHandler calls this as (uri, prefix, localName), so the parameter named name receives
	 * the prefix and the one named prefix receives the local name.
	 */
	@Override
	public abstract boolean endElement(String uri, String name, String prefix);

	@Override
	public abstract void characters(char[] ch, int arg1, int arg2);

	@Override
	public void endDocument() {

	}

	public boolean parseFile(File f) {
		return XmlParser.parseFile(this, f);
	}

	public boolean parseStream(InputStream is) {
		// Uses the same 64 KiB buffer that XmlParser.parseFile uses.
		int bufferSize = 64 * 1024; // 64k
		return XmlParser.parseStream(this, is, bufferSize);
	}
}
