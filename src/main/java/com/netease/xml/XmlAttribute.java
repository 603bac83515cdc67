/*
 * Holds a name/value pair, converts the value to numbers leniently, and serializes itself as an
 * XML attribute. writeAttribute sends it to a UTF-8 stream and toString builds a string, and both
 * pass the value through escape. XmlElement extends this class and reuses name and value as its
 * tag name and direct text.
 */
package com.netease.xml;

import java.io.IOException;
import java.io.OutputStream;

public class XmlAttribute {
	protected String name;
	protected String value;

	public XmlAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		// Null-safe on both fields: two attributes with null names and equal values are equal.
		if (obj instanceof XmlAttribute) {
			XmlAttribute node = (XmlAttribute) obj;
			boolean res = false;
			if (name == null) {
				res = (node.getName() == null);
			} else {
				res = name.equals(node.getName());
			}
			// This side reads the value field directly, while the other side goes through
			// getValue, which XmlElement overrides to include its text children.
			return ((value == null ? (node.getValue() == null) : value.equals(node.getValue())))
					&& res;
		}
		return false;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Any parse failure returns defaultValue, as does a null value. For example "1.5" gives 1.5
	 * and "abc" gives the default.
	 */
	public double valueAsDouble(double defaultValue) {
		String value_ = getValue();
		if (value_ != null) {
			try {
				return Double.parseDouble(value_);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public float valueAsFloat(float defaultValue) {
		String value_ = getValue();
		if (value_ != null) {
			try {
				return Float.parseFloat(value_);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	/**
	 * Integer.parseInt rejects decimals, so "1.5" returns defaultValue here although valueAsDouble
	 * accepts it.
	 */
	public int valueAsInt(int defaultValue) {
		String value_ = getValue();
		if (value_ != null) {
			try {
				return Integer.parseInt(value_);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	public long valueAsLong(long defaultValue) {
		String value_ = getValue();
		if (value_ != null) {
			try {
				return Long.parseLong(value_);
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	/**
	 * Attributes with a null name or value are omitted entirely. Name a with value x<y writes two
	 * spaces then a="x&lt;y".
	 */
	void writeAttribute(OutputStream os) throws IOException {
		if (value == null || name == null) // skip empty things
			return;
		XmlUtils.writeString(os, XmlUtils.INDENT);
		os.write(name.getBytes("UTF-8"));
		XmlUtils.writeString(os, XmlUtils.ATTR_START);
		os.write(escape(value).getBytes("UTF-8"));
		XmlUtils.writeString(os, XmlUtils.QUOTE);
	}

	/**
	 * Replaces the five XML special characters with entities, so "a&b" becomes "a&amp;b". The
	 * value must not be null.
	 */
	public static String escape(String value) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			switch (value.charAt(i)) {
			case '\'':
				sb.append("&apos;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			default:
				sb.append(value.charAt(i));
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// A null name prints as "null" and a null value as empty quotes. writeAttribute skips both
		// cases instead.
		sb.append(XmlUtils.INDENT).append(name);
		sb.append('=').append('"').append(value == null ? "" : escape(value)).append('"');
		return sb.toString();
	}

}
