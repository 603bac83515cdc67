/*
 * Holds a packet body as a table from integer keys to byte arrays. Every typed put stores the
 * decimal text of the value encoded as UTF-8, and every typed get decodes that text and parses it
 * back. Numeric getters return -1 when the key is absent, so an absent key looks the same as a
 * stored -1.
 */
package com.netease.pris.push.link;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PacketBody {

	Hashtable table = new Hashtable();

	public PacketBody() {
	}

	public Enumeration keys() {
		return this.table.keys();
	}

	public void putByte(int key, byte value) {
		putString(key, String.valueOf(value));
	}

	public void putInt(int key, int value) {
		putString(key, String.valueOf(value));
	}

	public void putLong(int key, long value) {
		putString(key, String.valueOf(value));
	}

	public void putString(int key, String value) {
		try {
			// A null string is stored as an empty byte array, so getString later returns "" for
			// this key, not null.
			if (value == null) {
				value = "";
			}

			byte[] data = value.getBytes("utf-8");
			putBytes(key, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void putShort(int key, short value) {
		putString(key, String.valueOf(value));
	}

	public void putBoolean(int key, boolean value) {
		// true is stored as the text "1" and false as "0"; read it back with getByte and compare
		// the result to 1.
		byte vv = (byte) (value ? 1 : 0);
		putByte(key, vv);
	}

	protected void putBytes(int key, byte[] value) {
		Integer tempKey = new Integer(key);
		this.table.put(tempKey, value);
	}

	public boolean hasKey(int key) {
		return this.table.containsKey(new Integer(key));
	}

	public int size() {
		return this.table.size();
	}

	public int getInt(int key) {
		try {
			String sdata = getString(key);
			// For example, putInt(5, 1010) stores the bytes of "1010" and getInt(5) parses them
			// back to 1010; text that is not a decimal int makes parseInt throw
			// NumberFormatException, which this method does not catch.
			int value = -1;
			if (sdata != null) {
				value = Integer.parseInt(sdata);
			}
			return value;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public long getLong(int key) {
		try {
			String sdata = getString(key);

			long value = -1L;
			if (sdata != null) {
				value = Long.parseLong(sdata);
			}
			return value;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return -1L;
	}

	public int getShort(int key) {
		try {
			String sdata = getString(key);

			short value = -1;
			if (sdata != null) {
				value = Short.parseShort(sdata);
			}
			return value;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public byte getByte(int key) {
		try {
			String sdata = getString(key);
			byte value = -1;
			if (sdata != null) {
				value = Byte.parseByte(sdata);
			}
			return value;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public String getString(int key) throws UnsupportedEncodingException {
		Integer tempKey = new Integer(key);
		String value = null;
		// Returns null only when the key is absent; otherwise it decodes a new String from the
		// stored bytes.
		if (this.table.containsKey(tempKey)) {
			byte[] data = (byte[]) this.table.get(tempKey);
			value = new String(data, "utf-8");
		}
		return value;
	}

	protected byte[] getBytes(int key) {
		Integer tempKey = new Integer(key);
		return (byte[]) this.table.get(tempKey);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Enumeration iter = keys();
		sb.append("key:");

		// Lists only the keys, each followed by a dash, e.g. "key:2-1-"; a Hashtable gives no
		// fixed order.
		while (iter.hasMoreElements()) {
			Integer key = (Integer) iter.nextElement();
			sb.append(key.intValue() + "-");
		}
		return sb.toString();
	}
}
