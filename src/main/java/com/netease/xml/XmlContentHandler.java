/*
 * Callback contract that XmlSaxHandler forwards SAX events to. The second argument of startElement
 * and endElement actually receives the namespace prefix looked up from the element's URI.
 */
package com.netease.xml;

import java.util.Map;

import org.xml.sax.Attributes;

public interface XmlContentHandler {
	public void startDocument() ;

	public void setPrefixes(final Map prefixes);
	
	public void characters(char[] ch, int start, int length) ;

	public void endDocument() ;

	public boolean endElement(String uri, String qName, String localName) ;

	public boolean startElement(String uri, String qName, String localName,
			Attributes attributes) ;
}
