/*
 * Writes ZIP files by hand or with ZipOutputStream and reads entries back through ZipFile2. One
 * test covers a deflated entry under the traditional password cipher, with a 12-byte encrypted
 * header. The other covers an entry that follows one whose sizes come after its data.
 */
package com.netease.zip;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipFile2Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(ZipFile2 zip, String name) throws Exception {
		InputStream in = zip.getInputStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 7-byte buffer forces many short reads, so the stream's handling of chunk boundaries is
		// exercised.
		byte[] buf = new byte[7];
		int n;
		while ((n = in.read(buf, 0, buf.length)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Writes v little-endian in the given number of bytes; for example, 0x04034b50 in 4 bytes
	 * becomes 50 4b 03 04.
	 */
	private static void le(ByteArrayOutputStream out, long v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write((int) (v >>> (8 * i)) & 0xff);
		}
	}

	/** the PKWARE traditional cipher, encrypting side */
	private static void encrypt(int[] keys, byte[] buf) {
		// The key stream is taken from keys[2], and the keys are then updated with the plain byte,
		// which is kept in p before buf[i] is overwritten.
		for (int i = 0; i < buf.length; i++) {
			int temp = (keys[2] & 0xffff) | 2;
			byte p = buf[i];
			buf[i] = (byte) (p ^ ((temp * (temp ^ 1)) >>> 8));
			update(keys, p);
		}
	}

	/**
	 * Advances the three keys by one byte: a CRC step on keys[0], a multiply-add on keys[1] fed by
	 * keys[0]'s low byte, and a CRC step on keys[2] fed by keys[1]'s top byte.
	 */
	private static void update(int[] keys, byte b) {
		keys[0] = crc(keys[0], b);
		keys[1] = (keys[1] + (keys[0] & 0xff)) * 134775813 + 1;
		keys[2] = crc(keys[2], (byte) (keys[1] >>> 24));
	}

	/**
	 * One byte of table-free CRC-32 with the reflected polynomial, eight shifts per byte.
	 */
	private static int crc(int c, byte b) {
		int x = (c ^ b) & 0xff;
		for (int k = 0; k < 8; k++) {
			x = (x & 1) != 0 ? 0xedb88320 ^ (x >>> 1) : x >>> 1;
		}
		return (c >>> 8) ^ x;
	}

	@Test
	public void readsDeflatedEntryEncryptedWithPassword() throws Exception {
		byte[] plain = "chapter one, chapter one, chapter one".getBytes("UTF-8");
		Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		d.setInput(plain);
		d.finish();
		byte[] buf = new byte[256];
		int len = d.deflate(buf);
		CRC32 crc = new CRC32();
		crc.update(plain);

		// The encrypted data starts with a 12-byte header. Its bytes are zero except the last,
		// which is the CRC's high byte, the check value a reader compares after decrypting the
		// header.
		byte[] data = new byte[12 + len];
		data[11] = (byte) (crc.getValue() >>> 24);
		System.arraycopy(buf, 0, data, 12, len);
		// The cipher's fixed starting keys, which are then advanced with each byte of the
		// password.
		int[] keys = { 0x12345678, 0x23456789, 0x34567890 };
		for (byte b : "s3cret".getBytes("UTF-8")) {
			update(keys, b);
		}
		encrypt(keys, data);

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		byte[] name = "OEBPS/ch1.html".getBytes("UTF-8");
		// The file holds only one local header and its data, with no central directory. The fields
		// are signature, version, flags, method, zero time and date, CRC, stored size (header plus
		// data), plain size, and the name and extra lengths.
		le(zip, 0x04034b50, 4);
		le(zip, 20, 2);
		le(zip, 1, 2); // encrypted
		le(zip, 8, 2); // deflated
		le(zip, 0, 4);
		le(zip, crc.getValue(), 4);
		le(zip, data.length, 4);
		le(zip, plain.length, 4);
		le(zip, name.length, 2);
		le(zip, 0, 2);
		zip.write(name);
		zip.write(data);
		File file = tmp.newFile("book.prisbookcontainer");
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(zip.toByteArray());
		fos.close();

		ZipFile2 zf = new ZipFile2(file.getPath());
		zf.setPassword("s3cret");
		assertEquals(new String(plain, "UTF-8"), read(zf, "OEBPS/ch1.html"));
	}

	@Test
	public void findsEntryAfterOneWhoseSizesFollowTheData() throws Exception {
		File file = tmp.newFile("book.epub");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		// ZipOutputStream writes a deflated entry's sizes after its data, so its local header does
		// not say where the next entry starts.
		out.putNextEntry(new ZipEntry("a.txt")); // deflated: sizes go in a data descriptor
		out.write("first entry text".getBytes("UTF-8"));
		out.closeEntry();
		out.putNextEntry(new ZipEntry("b.txt"));
		out.write("second".getBytes("UTF-8"));
		out.closeEntry();
		out.close();

		ZipFile2 zf = new ZipFile2(file.getPath());
		// b.txt is read before a.txt, so the entry after the one with trailing sizes must be found
		// first.
		assertEquals("second", read(zf, "b.txt"));
		assertEquals("first entry text", read(zf, "a.txt"));
	}
}
