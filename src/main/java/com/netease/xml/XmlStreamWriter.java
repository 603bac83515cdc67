/*
 * Collects top-level elements in order and serializes them after the XML declaration. The
 * declaration goes to the stream as soon as the writer is built; elements are buffered until
 * writeAll. current is the element most recently started or set: the add methods attach to it and
 * return false, or null, when it is unset. toString renders the declaration and all elements
 * without touching the stream.
 */
package com.netease.xml;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class XmlStreamWriter implements XmlWriter {

	private XmlElement current = null;
	private List elements = new ArrayList();
	private OutputStream out;

	public XmlStreamWriter(OutputStream os) {
		out = os;
		// Written at construction, so the declaration comes before anything writeAll emits.
		// Calling writeAll twice repeats the elements but not the declaration.
		XmlUtils.writeString(os, XmlUtils.XML_DECLARATION);
	}

	public void writeAll() {
		int size = elements.size();
		XmlElement element;
		// The boolean returned by write is ignored, so a failed element does not stop the loop.
		for (int idx = 0; idx < size; idx++) {
			element = (XmlElement) elements.get(idx);
			element.write(out);
		}
	}

	/**
	 * The element becomes a child of current, not a new top-level entry.
	 */
	public boolean addElement(XmlElement element) {
		boolean retVal = false;
		if (current != null) {
			current.addChild(element);
			retVal = true;
		}
		return retVal;
	}

	public boolean addText(String text) {
		boolean retVal = false;
		if (current != null) {
			XmlElement element = new XmlElement(null, text);
			current.addChild(element);
			retVal = true;
		}
		return retVal;
	}

	public boolean addAttribute(String key, String value) {
		boolean retVal = false;
		if (current != null) {
			current.addAttribute(key, value);
			retVal = true;
		}
		return retVal;
	}

	public XmlElement addChild(String key, String value) {
		XmlElement e = null;

		if (current != null) {
			e = current.createChild(key, value);
		}
		return e;
	}

	public boolean setCurrent(XmlElement element) {
		this.current = element;
		// The element is appended even if it is already listed, so setting the same element twice
		// writes it twice.
		elements.add(this.current);
		return true;
	}

	public XmlElement startElement(String key, String value) {
		this.current = new XmlElement(key, value);
		elements.add(this.current);
		return this.current;
	}

	/**
	 * Adds a top-level element and clears current, so add calls fail until startElement or
	 * setCurrent runs again. The value is still kept and written.
	 */
	public boolean addEmptyElement(String key, String value) {
		current = null;
		XmlElement element = new XmlElement(key, value);
		elements.add(element);
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(XmlUtils.XML_DECLARATION);
		int size = elements.size();
		XmlElement element;
		for (int idx = 0; idx < size; idx++) {
			element = (XmlElement) elements.get(idx);
			sb.append(element.toString());
		}
		return sb.toString();
	}
}
