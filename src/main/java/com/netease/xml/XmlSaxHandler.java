/*
 * Adapts SAX DefaultHandler events to an XmlContentHandler. It keeps a URI-to-prefix map filled by
 * startPrefixMapping and passes the looked-up prefix in place of qName on element start and end.
 * The same map object is handed to the handler through setPrefixes after each new mapping.
 * endPrefixMapping leaves the map unchanged.
 */
package com.netease.xml;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlSaxHandler extends DefaultHandler {
	static final String TAG = "XMLHandler";
	XmlContentHandler handler;
	Map prefixes = new HashMap();

	public XmlSaxHandler(XmlContentHandler h) {
		super();
		handler = h;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		handler.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		handler.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// A URI with no mapping, such as the empty namespace, gives a null prefix.
		String prefix = (String) prefixes.get(uri);
		handler.endElement(uri, prefix, localName);
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
		super.endPrefixMapping( prefix );
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		handler.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// DefaultHandler's startElement does nothing, so passing localName as qName has no effect.
		super.startElement(uri, localName, localName, attributes);
		String prefix = (String) prefixes.get(uri);
		handler.startElement(uri, prefix, localName, attributes);
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {
		try {
			super.startPrefixMapping(prefix, uri);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Keyed by URI, so a second prefix declared for the same URI replaces the first.
		prefixes.put(uri, prefix);
		handler.setPrefixes(prefixes);
	}

}
