/*
 * A node in an XML element tree: name is the tag, value is the element's direct text, and
 * attributes and children are LinkedLists created on first use. A child with an empty name acts as
 * a text node (MODE_NO_TAG) and is written as escaped text with no tags. Trees are built with
 * createChild, addChild, addText and addSaxAttributes, duplicated with copyFrom or clone, and
 * serialized with write or toString. Most list changes and walks lock the list itself.
 */
package com.netease.xml;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class XmlElement extends XmlAttribute implements Cloneable {
	/**
	 * These are per-instance ints, not constants. mode is set once, from the name given to the
	 * constructor, and setName does not change it.
	 */
	int MODE_NO_TAG = 1;
	int MODE_TAG = 2;

	int mode = MODE_TAG;
	List attributes;
	List children;

	public XmlElement(String name) {
		this(name, null);
	}

	public XmlElement(String name, String value) {
		super(name, value);
		// TextUtils.isEmpty is true for both null and "", so XmlElement(null, "hi") becomes a text
		// node.
		if (TextUtils.isEmpty(name)) {
			mode = MODE_NO_TAG;
		} else {
			mode = MODE_TAG;
		}
	}

	/**
	 * The name and value come from the constructor; copyFrom then rebuilds the attribute and child
	 * lists as deep copies.
	 */
	public XmlElement(XmlElement source) {
		this(source.getName(), source.getValue());
		copyFrom(source);
	}

	public static boolean equalElements(XmlElement left, XmlElement right) {
		// Only the value fields are compared; names, attributes and children are ignored. Two
		// nulls count as equal.
		return (left == null) ? (right == null) : left.hasSameValue(right);
	}

	private void writeStart(OutputStream os) throws IOException {
		// Writes the open tag, then the attributes, then the element's own text, then each child
		// in full. The own text therefore always comes before the children. For example, element a
		// with value x, attribute k=v and child b gives <a  k="v">x<b></b></a>.
		if (!isNoTag()) {
			XmlUtils.writeString(os, XmlUtils.TAG_START);
			// Encoded as UTF-8, as the XML declaration says.
			os.write(name.getBytes("UTF-8"));

			if (attributes != null) {
				synchronized (attributes) {
					Iterator ait = attributes.iterator();
					while (ait.hasNext()) {
						XmlAttribute a = (XmlAttribute) ait.next();
						a.writeAttribute(os);
					}
				}
			}

			XmlUtils.writeString(os, XmlUtils.TAG_END);
			if (!TextUtils.isEmpty(value))
				os.write(escape(value).getBytes("UTF-8"));

			if (children != null) {
				synchronized (children) {
					Iterator cit = children.iterator();
					while (cit.hasNext()) {
						XmlElement c = (XmlElement) cit.next();
						c.writeStart(os);
						c.writeEnd(os);
					}
				}
			}
		} else {
			// escape needs a non-null value, so a text node must carry text to be written.
			os.write(escape(value).getBytes("UTF-8"));
		}
	}

	private void writeEnd(OutputStream os) throws IOException {
		if (!isNoTag()) {
			XmlUtils.writeString(os, XmlUtils.END_TAG_START);
			os.write(name.getBytes("UTF-8"));
			XmlUtils.writeString(os, XmlUtils.TAG_END);
		}
	}

	public void init() {

	}

	/**
	 * The same pattern is used in getFloat, getInt and getLong: find the attribute by name and
	 * parse it. A missing attribute, a null argument or an unparseable value all give the default.
	 */
	public double getDouble(String attr, double defaultVale) {
		if (attributes == null || attr == null)
			return defaultVale;

		XmlAttribute node = getAttribute(attr);
		if (node != null) {
			try {
				return Double.parseDouble(node.getValue());
			} catch (Exception e) {
			}
		}
		return defaultVale;
	}

	public float getFloat(String attr, float defaultVale) {
		if (attributes == null || attr == null)
			return defaultVale;

		XmlAttribute node = getAttribute(attr);
		if (node != null) {
			try {
				return Float.parseFloat(node.getValue());
			} catch (Exception e) {
			}
		}
		return defaultVale;
	}

	public int getInt(String attr, int defaultVale) {
		if (attributes == null || attr == null)
			return defaultVale;

		XmlAttribute node = getAttribute(attr);
		if (node != null) {
			try {
				return Integer.parseInt(node.getValue());
			} catch (Exception e) {
			}
		}
		return defaultVale;
	}

	public long getLong(String attr, long defaultVale) {
		if (attributes == null || attr == null)
			return defaultVale;

		XmlAttribute node = getAttribute(attr);
		if (node != null) {
			try {
				return Long.parseLong(node.getValue());
			} catch (Exception e) {
			}
		}
		return defaultVale;
	}

	/**
	 * This reads the attribute named tagName, not a child element, and returns null when it is
	 * absent.
	 */
	public String getChildValue(String tagName) {
		return getAttributeValue(tagName, null);
	}

	/**
	 * Name and mode are kept; the value and both lists are dropped.
	 */
	public void clear() {
		setValue(null);

		if (attributes != null) {
			attributes.clear();
			attributes = null;
		}

		if (children != null) {
			children.clear();
			children = null;
		}
	}

	/**
	 * Replaces the value, attributes and children with copies of the source's; the name is not
	 * copied. A null list on the source leaves this list null.
	 */
	public void copyFrom(XmlElement source) {
		if (source == null || this == source)
			return;
		setValue(source.value);

		if (source.attributes != null) {
			if (attributes == null) {
				attributes = new LinkedList();
			}
			synchronized (attributes) {
				attributes.clear();
				Iterator attributesIt = source.attributes.iterator();
				while (attributesIt.hasNext()) {
					XmlAttribute sourcea = (XmlAttribute) attributesIt.next();

					// addAttribute locks attributes again; Java monitors are reentrant, so the
					// nested lock does not block.
					addAttribute(sourcea.getName(), sourcea.getValue());
				}
			}
		} else {
			attributes = null;
		}
		if (source.children != null) {
			if (children == null) {
				children = new LinkedList();
			}
			synchronized (children) {
				children.clear();
				Iterator it = source.children.iterator();
				while (it.hasNext()) {
					XmlElement sourcea = (XmlElement) it.next();
					// createChild has already appended the new child; copyFrom then fills in its
					// attributes and descendants recursively, which makes the copy deep.
					XmlElement elem = createChild(sourcea.getName(), sourcea.getValue());
					if (elem != null) {
						elem.copyFrom(sourcea);
					}
				}
			}
		} else {
			children = null;
		}
	}

	public void addAttributeNode(XmlAttribute ln) {
		if (attributes == null) {
			attributes = new LinkedList();
		}
		synchronized (attributes) {
			attributes.add(ln);
		}
	}

	public void addAttribute(String name, String value) {
		addAttributeNode(new XmlAttribute(name, value));
	}

	public void addSaxAttributes(Attributes attr, Map prefixes) {
		if (attr == null) {
			return;
		}
		// prefixes maps URI to prefix, as XmlSaxHandler stores it. An attribute whose URI maps to
		// "xs" with local name "type" becomes "xs:type". Attributes with no namespace or an
		// unmapped URI keep their local name.
		if (prefixes != null && prefixes.size() > 0) {
			for (int i = 0; i < attr.getLength(); i++) {
				String uri = attr.getURI(i);
				String prefix = null;
				if (uri != null && uri.length() > 0) {
					prefix = (String) prefixes.get(uri);
				}
				String qName = attr.getLocalName(i);
				if (prefix != null) {
					qName = prefix + ":" + qName;
				}
				addAttribute(qName, attr.getValue(i));
			}
		} else {
			for (int i = 0; i < attr.getLength(); i++) {
				addAttribute(attr.getLocalName(i), attr.getValue(i));
			}

		}
	}

	/**
	 * Returns false only when the name or value bytes fail to write. Failures in tag punctuation
	 * are printed and swallowed inside XmlUtils.writeString.
	 */
	public boolean write(OutputStream out) {
		try {
			writeStart(out);
			writeEnd(out);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * With children, this joins the text-node children in order and then appends the element's own
	 * value. A text child "a" and value "b" give "ab". Tagged children add nothing.
	 */
	@Override
	public String getValue() {
		String strValue;
		if (children != null) {
			StringBuffer sb = new StringBuffer();
			Iterator childrenIt = children.iterator();
			while (childrenIt.hasNext()) {
				XmlElement elem = (XmlElement) childrenIt.next();
				if (elem.isNoTag()) {
					if (elem.getValue() != null) {
						sb.append(elem.getValue());
					}
				}
			}
			if (value != null) {
				sb.append(value);
			}
			strValue = sb.toString();
		} else {
			strValue = super.getValue();
		}
		return strValue;
	}

	/**
	 * A linear scan where the first exact name match wins, so a duplicate added later through
	 * addAttribute is never returned.
	 */
	public XmlAttribute getAttribute(String attrName) {
		if (attributes == null || attrName == null)
			return null;
		synchronized (attributes) {
			for (Iterator it = attributes.iterator(); it.hasNext();) {
				XmlAttribute attr = (XmlAttribute) it.next();
				if (attr.getName().equals(attrName)) {
					return attr;
				}
			}
		}
		return null;
	}

	public void clearChildren() {
		if (children != null) {
			synchronized (children) {
				children.clear();
			}
			children = null;
		}
	}

	public void clearAttributes() {
		if (attributes != null) {
			attributes.clear();
			attributes = null;
		}
	}

	/**
	 * List.remove matches using XmlAttribute.equals (name and value), so the first equal child is
	 * removed, which may be a different object.
	 */
	public void removeChild(XmlElement value) {
		if (children != null && value != null) {
			synchronized (children) {
				children.remove(value);
			}
		}
	}

	/**
	 * An existing attribute is updated in place and keeps its position; otherwise a new one is
	 * appended.
	 */
	public void setAttribute(String attrName, String attrValue) {
		XmlAttribute attr = getAttribute(attrName);
		if (attr != null) {
			attr.setValue(attrValue);
		} else {
			addAttribute(attrName, attrValue);
		}
	}

	/**
	 * Compares the raw value fields only, ignoring text children.
	 */
	protected boolean hasSameValue(XmlElement other) {
		boolean ret = false;
		if (other != null) {
			if (value != null) {
				ret = value.equals(other.value);
			} else if (other.value == null) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Produces the same markup as writeStart/writeEnd, but as a String.
		if (!isNoTag()) {
			sb.append("<");
			sb.append(name);
			if (attributes != null) {
				synchronized (attributes) {
					Iterator attributesIt = attributes.iterator();
					while (attributesIt.hasNext()) {
						XmlAttribute attr = (XmlAttribute) attributesIt.next();
						sb.append(attr.toString());
					}
				}
			}
			sb.append(">");
			if (!TextUtils.isEmpty(value)) {
				sb.append(escape(value));
			}
			if (children != null) {
				synchronized (children) {
					Iterator it = children.iterator();
					while (it.hasNext()) {
						XmlElement child = (XmlElement) it.next();
						sb.append(child.toString());
					}
				}
			}
		} else {
			if (!TextUtils.isEmpty(value)) {
				sb.append(escape(value));
			}
		}

		if (!isNoTag()) {
			sb.append("</");
			sb.append(name);
			sb.append(">");
		}
		return sb.toString();
	}

	@Override
	public XmlElement clone() {
		// The name is copied and mode is recomputed from it. Children are cloned recursively and
		// attributes are rebuilt as new objects, each list keeping its order.
		XmlElement element = new XmlElement(getName(), value);
		if (children != null) {
			for (Iterator it = children.iterator(); it.hasNext();) {
				XmlElement child = (XmlElement) it.next();
				XmlElement childClone = child.clone();
				element.addChild(childClone);
			}
		}
		if (attributes != null) {
			for (Iterator it = attributes.iterator(); it.hasNext();) {
				XmlAttribute child = (XmlAttribute) it.next();
				element.addAttribute(child.getName(), child.getValue());
			}
		}
		return element;
	}

	public XmlElement addChild(XmlElement newelement) {
		if (newelement != null) {
			if (children == null) {
				children = new LinkedList();
			}
			synchronized (children) {
				children.add(newelement);
			}
		}
		return newelement;
	}

	public XmlElement createChild(String name, String value) {
		return addChild(new XmlElement(name, value));
	}

	public XmlElement getChild(String string) {
		if (children == null || string == null)
			return null;
		synchronized (children) {
			for (Iterator it = children.iterator(); it.hasNext();) {
				XmlElement child = (XmlElement) it.next();
				if (string.equals(child.getName())) {
					return child;
				}
			}
		}
		return null;
	}

	public String getAttributeValue(String attribute, String defaultValue) {
		if (attributes == null || attribute == null)
			return defaultValue;
		XmlAttribute node = getAttribute(attribute);
		if (node != null) {
			return node.getValue();
		}
		return defaultValue;
	}

	/**
	 * A null tag selects the text nodes (null or empty names). The method returns null rather than
	 * an empty list when nothing matches.
	 */
	public List getChildren(String string) {
		if (children == null) {
			return null;
		}
		List ret = new LinkedList();
		synchronized (children) {
			if (string == null) {
				for (Iterator it = this.children.iterator(); it.hasNext();) {
					XmlElement child = (XmlElement) it.next();
					if (child.getName() == null || child.getName().length() == 0) {
						ret.add(child);
					}
				}
			} else {
				for (Iterator it = children.iterator(); it.hasNext();) {
					XmlElement child = (XmlElement) it.next();
					if (string.equals(child.getName())) {
						ret.add(child);
					}
				}
			}
		}
		if (ret.size() > 0) {
			return ret;
		}
		return null;
	}

	public void addText(String newText) {
		if (!TextUtils.isEmpty(newText)) {
			// createChild already appends the new text node to children
			createChild(null, newText);
		}
	}

	public boolean hasTaggedChildren() {
		// Checks this element's mode, not the children's. It is true for any tagged element with
		// at least one child, even if every child is a text node.
		return children != null && children.size() > 0 && mode == MODE_TAG;
	}

	public XmlElement addEmptyChild(String string) {
		return createChild(string, null);
	}

	public boolean hasNoAttributes() {
		return attributes == null || attributes.size() <= 0;
	}

	public boolean isNoTag() {
		return mode == MODE_NO_TAG;
	}

	/**
	 * Returns the internal list itself, or null when nothing has been added.
	 */
	public List getAttributes() {
		return attributes;
	}

	public List getChildren() {
		return children;
	}

}
