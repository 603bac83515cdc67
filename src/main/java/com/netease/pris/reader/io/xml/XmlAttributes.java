package com.netease.pris.reader.io.xml;

import org.xml.sax.Attributes;

/**
 * The attributes of one start tag, looked up by their name as written.
 */
public class XmlAttributes {

	private final Attributes attributes;

	public XmlAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

	/**
	 * Values come back interned, so handlers may compare them with string constants by
	 * reference. Null when the attribute is absent.
	 */
	public String getValue(String name) {
		String value = attributes.getValue(name);
		return value != null ? value.intern() : null;
	}
}
