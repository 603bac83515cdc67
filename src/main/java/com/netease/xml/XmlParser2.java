package com.netease.xml;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

/**
 * Parses a stream with the platform's namespace-aware SAX parser and hands the element and text
 * events to an XmlContentHandler (the document events are the caller's: see XmlParser).
 */
public class XmlParser2 {
	XmlContentHandler handler;
	InputStream input;

	public XmlParser2(XmlContentHandler handler, InputStream is, int buflen) {
		this.handler = handler;
		this.input = new BufferedInputStream(is, buflen);
	}

	/** A malformed document ends the parse where it breaks; the events so far stand. */
	public void parse() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(input, new XmlSaxHandler(handler) {
				@Override
				public void startDocument() {
				}

				@Override
				public void endDocument() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		handler = null;
		input = null;
	}
}
