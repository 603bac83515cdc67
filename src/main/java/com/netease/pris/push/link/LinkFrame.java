package com.netease.pris.push.link;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * One frame of the push link: a PacketHeader and a body of values. On the wire a frame is a
 * 4-byte little-endian total length (counting itself), the header (sid, cid, serial, result as
 * shorts, tag, key, forward, destination) and the body (see PacketReader for the encodings).
 * Written values go to the body in order; read values come from it in order.
 */
public class LinkFrame {
	private PacketHeader header;

	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	private PacketReader bodyReader;

	public static LinkFrame create() {
		return new LinkFrame();
	}

	/** Reads a frame without its length field. */
	public static LinkFrame parse(byte[] data) throws EOFException, UnsupportedEncodingException {
		PacketReader reader = new PacketReader(data);
		LinkFrame frame = new LinkFrame();
		frame.header = reader.readHeader();
		frame.body.write(data, reader.position(), reader.size() - reader.position());
		frame.header.length = frame.body.size();
		return frame;
	}

	public PacketHeader getHeader() {
		return header;
	}

	public void setHeader(PacketHeader header) {
		this.header = header;
	}

	public void setSerial(short serial) {
		header.serial = serial;
	}

	private static void putShort(ByteArrayOutputStream out, int v) {
		out.write(v & 0xFF);
		out.write((v >>> 8) & 0xFF);
	}

	private static void putInt(ByteArrayOutputStream out, int v) {
		putShort(out, v);
		putShort(out, v >>> 16);
	}

	private static void putRaw(ByteArrayOutputStream out, byte[] data) {
		if (data == null) {
			putShort(out, 0xFFFF);
		} else {
			putShort(out, data.length);
			out.write(data, 0, data.length);
		}
	}

	private static void putString(ByteArrayOutputStream out, String s) {
		try {
			putRaw(out, s == null ? null : s.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void writeInt(int v) {
		putInt(body, v);
	}

	public void writeLong(long v) {
		putInt(body, (int) v);
		putInt(body, (int) (v >>> 32));
	}

	public void writeString(String s) {
		putString(body, s);
	}

	/** Appends the bytes as they are, without a count. */
	public void writeBytes(byte[] data) {
		body.write(data, 0, data.length);
	}

	public void writeBody(PacketBody pb) {
		putShort(body, pb.size());
		Enumeration keys = pb.keys();
		while (keys.hasMoreElements()) {
			int key = ((Integer) keys.nextElement()).intValue();
			putShort(body, key);
			putRaw(body, pb.getBytes(key));
		}
	}

	private PacketReader reader() {
		if (bodyReader == null) {
			bodyReader = new PacketReader(body.toByteArray());
		}
		return bodyReader;
	}

	public int readInt() throws EOFException {
		return reader().readInt();
	}

	public String readString() throws EOFException, UnsupportedEncodingException {
		return reader().readString();
	}

	/** The bodies that follow the values read so far, to the end of the frame. */
	public List<PacketBody> getBodies() throws EOFException {
		List<PacketBody> bodies = new ArrayList<PacketBody>();
		PacketReader r = reader();
		while (r.position() < r.size()) {
			bodies.add(r.readBody());
		}
		return bodies;
	}

	/** The body as raw bytes. */
	public byte[] getPayload() {
		return body.toByteArray();
	}

	private byte[] headerBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		putShort(out, header.sid);
		putShort(out, header.cid);
		putShort(out, header.serial);
		putShort(out, header.result);
		out.write(header.tag);
		putString(out, header.key);
		out.write(header.forward);
		putString(out, header.destination);
		return out.toByteArray();
	}

	/** The whole frame, its first 4 bytes left free for the length. */
	public PacketReader getBuffer() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		putInt(out, 0);
		byte[] h = headerBytes();
		out.write(h, 0, h.length);
		byte[] b = body.toByteArray();
		out.write(b, 0, b.length);
		return new PacketReader(out.toByteArray());
	}

	/** A reader over the frame without its length field. */
	public PacketReader getReader() {
		PacketReader buffer = getBuffer();
		return new PacketReader(buffer.copyBytes(4, buffer.size() - 4));
	}

	/** The frame's length on the wire, its length field included. */
	public int getLength() {
		return 4 + headerBytes().length + body.size();
	}
}
