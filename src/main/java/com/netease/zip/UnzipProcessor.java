package com.netease.zip;

import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a deflated entry: the stored bytes are decrypted with the PKWARE traditional cipher when
 * the entry is encrypted, then inflated. Reading stops at the end of the deflate stream, so an
 * entry whose sizes follow in a data descriptor leaves the archive reader just past its data.
 */
public class UnzipProcessor extends Decompressor
{
	private final Inflater inflater = new Inflater(true);

	private final byte[] input = new byte[2048];

	private byte[] scratch;

	private EntryInputStream source;

	private ZipEntry2 entry;

	private int[] keys;

	/** compressed bytes still to read, or -1 when the size is not known */
	private int inputLeft;

	private int produced;

	public UnzipProcessor(EntryInputStream is, ZipEntry2 entry) throws IOException
	{
		reset(is, entry);
	}

	void reset(EntryInputStream is, ZipEntry2 entry) throws IOException
	{
		this.source = is;
		this.entry = entry;
		inflater.reset();
		produced = 0;
		keys = null;
		inputLeft = (entry.flags & 8) != 0 && entry.compressedSize <= 0 ? -1 : entry.compressedSize;
		if (entry.isEncrypted()) {
			byte[] header = new byte[12];
			for (int i = 0; i < 12; i++) {
				int b = is.read();
				if (b < 0) {
					throw new ZipException("one of the input parameters were null in standard decrpyt data");
				}
				header[i] = (byte) b;
			}
			String password = entry.getName();
			if (password == null || password.length() == 0) {
				throw new ZipException("Wrong password!");
			}
			byte[] pArray = new byte[password.length()];
			for (int i = 0; i < password.length(); i++) {
				pArray[i] = (byte) (password.charAt(i) & 0xFF);
			}
			keys = new int[3];
			initKeys(keys, header, pArray);
			if (inputLeft > 0) {
				inputLeft -= 12;
			}
		}
	}

	/**
	 * Sets up the three keys from the password, then decrypts the 12-byte encryption header in
	 * place, which moves the keys on to the first data byte.
	 */
	public static void initKeys(int[] keys, byte[] header, byte[] password)
	{
		keys[0] = 0x12345678;
		keys[1] = 0x23456789;
		keys[2] = 0x34567890;
		for (int i = 0; i < password.length; i++) {
			updateKeys(keys, password[i]);
		}
		decrypt(keys, header, 0, header.length);
	}

	public static void decrypt(int[] keys, byte[] buf, int off, int len)
	{
		for (int i = off; i < off + len; i++) {
			int temp = (keys[2] & 0xffff) | 2;
			byte c = (byte) (buf[i] ^ (((temp * (temp ^ 1)) >>> 8) & 0xff));
			buf[i] = c;
			updateKeys(keys, c);
		}
	}

	private static void updateKeys(int[] keys, byte c)
	{
		keys[0] = crc32(keys[0], c);
		keys[1] = keys[1] + (keys[0] & 0xff);
		keys[1] = keys[1] * 134775813 + 1;
		keys[2] = crc32(keys[2], (byte) (keys[1] >>> 24));
	}

	private static int crc32(int crc, byte b)
	{
		int c = (crc ^ b) & 0xff;
		for (int k = 0; k < 8; k++) {
			c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
		}
		return (crc >>> 8) ^ c;
	}

	private boolean fill() throws IOException
	{
		if (inputLeft == 0) {
			return false;
		}
		int want = inputLeft < 0 ? input.length : Math.min(input.length, inputLeft);
		int n = source.read(input, 0, want);
		if (n <= 0) {
			return false;
		}
		if (keys != null) {
			decrypt(keys, input, 0, n);
		}
		if (inputLeft > 0) {
			inputLeft -= n;
		}
		inflater.setInput(input, 0, n);
		return true;
	}

	@Override
	public int read(byte[] buffer, int off, int len) throws IOException
	{
		if (buffer == null) {
			// only counting: inflate into a scratch buffer
			if (scratch == null || scratch.length < len) {
				scratch = new byte[len];
			}
			buffer = scratch;
			off = 0;
		}
		try {
			while (true) {
				if (inflater.finished()) {
					int unused = inflater.getRemaining();
					if (unused > 0 && inputLeft < 0) {
						// step back to the byte after the deflate data
						source.rewindBy(unused);
						inflater.setInput(input, 0, 0);
					}
					return -1;
				}
				int n = inflater.inflate(buffer, off, len);
				if (n > 0) {
					produced += n;
					return n;
				}
				if (inflater.needsInput() && !fill()) {
					return -1;
				}
				if (inflater.needsDictionary()) {
					throw new ZipException("dictionary needed");
				}
			}
		} catch (DataFormatException e) {
			throw new ZipException(e.getMessage());
		}
	}

	@Override
	public int readByte() throws IOException
	{
		byte[] one = new byte[1];
		return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
	}

	@Override
	public int getRemaining()
	{
		return entry.uncompressedSize - produced;
	}

}
