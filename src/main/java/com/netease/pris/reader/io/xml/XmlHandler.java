package com.netease.pris.reader.io.xml;

import com.netease.pris.reader.io.file.BookEntry;
import com.netease.pris.xml.parse.XmlProcessor;

import java.util.Map;

/**
 * Receives the events of an XML document. Element names are passed as written, with their
 * prefix; a true return from startElement or endElement stops the parse.
 */
public abstract class XmlHandler {

	public boolean read(BookEntry entry) {
		return XmlProcessor.parseSource(this, entry);
	}

	public boolean startElement(String localName, XmlAttributes attrs) {
		return false;
	}

	public boolean endElement(String localName) {
		return false;
	}

	public void characters(char[] data, int start, int length) {
	}

	/**
	 * Called with the prefix to namespace URI map whenever a tag declares namespaces, when
	 * processNamespaces is true.
	 */
	public void namespaceMapChanged(Map namespaces) {
	}

	public boolean processNamespaces() {
		return false;
	}

	public boolean dontCacheAttributeValues() {
		return false;
	}

	public void startDocument() {
	}

	public void endDocument() {
	}
}
