/*
 * Reading is a cursor, pos, that only moves forward over the array. Every primitive read calls
 * need first, so a truncated frame throws EOFException before pos moves. Longs, raw byte runs,
 * strings, headers and bodies are built from those primitive reads and advance pos by exactly what
 * they consume.
 */
package com.netease.pris.push.link;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;

/**
 * Reads the fields of a link frame in the order LinkFrame writes them, all little-endian: shorts,
 * ints, longs, strings (a short byte count, -1 for null, then UTF-8) and PacketBody maps.
 */
public class PacketReader {
	private final byte[] data;

	private int pos;

	/**
	 * The array is kept as given, and getBytes hands back the same array.
	 */
	public PacketReader(byte[] data) {
		this.data = data;
	}

	public byte[] getBytes() {
		return data;
	}

	public int position() {
		return pos;
	}

	public int size() {
		return data.length;
	}

	/**
	 * Reads at an absolute offset and leaves pos where it is.
	 */
	public byte[] copyBytes(int offset, int length) {
		byte[] out = new byte[length];
		System.arraycopy(data, offset, out, 0, length);
		return out;
	}

	private void need(int count) throws EOFException {
		if (pos + count > data.length) {
			throw new EOFException("frame ends at " + data.length + ", need " + (pos + count));
		}
	}

	public byte readByte() throws EOFException {
		need(1);
		return data[pos++];
	}

	public short readShort() throws EOFException {
		need(2);
		// Low byte first, with each byte masked against sign extension: bytes 0x34 0x12 give
		// 0x1234, and 0xFF 0xFF casts to -1.
		int v = (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8);
		pos += 2;
		return (short) v;
	}

	public int readInt() throws EOFException {
		need(4);
		int v = (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8)
				| ((data[pos + 2] & 0xFF) << 16) | ((data[pos + 3] & 0xFF) << 24);
		pos += 4;
		return v;
	}

	public long readLong() throws EOFException {
		// Both halves are masked to unsigned first; without that, a negative low word would fill
		// the high 32 bits with ones.
		long low = readInt() & 0xFFFFFFFFL;
		long high = readInt() & 0xFFFFFFFFL;
		return low | (high << 32);
	}

	byte[] readRaw() throws EOFException {
		// The count is read unsigned, so 0xFFFF can mark null as LinkFrame.putRaw writes it, while
		// an empty array has count 0.
		int len = readShort() & 0xFFFF;
		if (len == 0xFFFF) {
			return null;
		}
		need(len);
		byte[] out = copyBytes(pos, len);
		pos += len;
		return out;
	}

	public String readString() throws EOFException, UnsupportedEncodingException {
		byte[] raw = readRaw();
		return raw == null ? null : new String(raw, "utf-8");
	}

	public PacketHeader readHeader() throws EOFException, UnsupportedEncodingException {
		short sid = readShort();
		short cid = readShort();
		short serial = readShort();
		PacketHeader header = PacketHeader.create(sid, cid, serial);
		header.result = readShort();
		header.tag = readByte();
		header.key = readString();
		header.forward = readByte();
		header.destination = readString();
		return header;
	}

	public PacketBody readBody() throws EOFException {
		PacketBody body = new PacketBody();
		int count = readShort();
		for (int i = 0; i < count; i++) {
			int key = readShort();
			body.putBytes(key, readRaw());
		}
		return body;
	}
}
