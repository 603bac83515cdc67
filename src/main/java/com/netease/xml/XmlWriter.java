/*
 * The contract XmlStreamWriter implements: keep a list of top-level elements and a current element
 * that text, attributes and children attach to, then emit them all with writeAll.
 */
package com.netease.xml;

public interface XmlWriter {
	public void writeAll();

	public boolean addText(String text);

	public boolean addAttribute(String key, String value);

	public boolean addElement(XmlElement element);

	public XmlElement addChild(String key, String value);

	public boolean setCurrent(XmlElement element);

	public XmlElement startElement(String key, String value);

	public boolean addEmptyElement(String key, String value);
}
