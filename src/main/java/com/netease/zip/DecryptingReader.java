/*
 * Reads one entry's raw bytes from the archive stream, stops after compressedSize bytes, and
 * decrypts them with the three-key state when the entry is flagged encrypted. The constructor
 * reads the 12-byte encryption header and sets up the keys before any data is read, so the archive
 * stream must already be at the entry's data.
 */
package com.netease.zip;

import java.io.IOException;

public class DecryptingReader extends Decompressor
{
    private int readCount;

    private final ZipEntry2 entry;

    private byte[] buffer;

    private final EntryInputStream source;

    private int[] keys;

    public DecryptingReader(EntryInputStream source, ZipEntry2 entry) throws IOException
    {
        this.entry = entry;
        this.source = source;
        if (entry.isEncrypted()) {
            // The encryption header is read here, so its 12 bytes are not counted in readCount.
            byte[] data = new byte[12];
            if (source.read(data) < 12) {
                throw new ZipException("one of the input parameters were null in standard decrpyt data");
            }
            // The name field holds the password, which ZipFile2 stores there for encrypted
            // entries; each character keeps only its low 8 bits.
            String password = entry.getName();
            if (password == null || password.length() == 0) {
                throw new ZipException("Wrong password!");
            }
            byte[] pArray = new byte[password.length()];
            for (int i = 0; i < password.length(); i++) {
                pArray[i] = (byte) (password.charAt(i) & 0xFF);
            }
            keys = new int[3];
            UnzipProcessor.initKeys(keys, data, pArray);
        } else keys = null;
    }

    @Override
    public int readByte() throws IOException
    {
        int res = -1;
        if (readCount < entry.compressedSize) {
            readCount++;
            res = source.read();
            if (keys != null && res != -1) {
                byte[] buf = new byte[] { (byte) res };
                UnzipProcessor.decrypt(keys, buf, 0, 1);
                // unsigned, so that a decrypted 0xFF is not taken for end of stream
                res = buf[0] & 0xFF;
            }
        }
        return res;
    }

    @Override
    public int read(byte[] b, int offset, int length) throws IOException
    {
        int res = -1;
        if (readCount < entry.compressedSize) {
            // Limits the request to the bytes left: with compressedSize 100, readCount 90 and
            // length 2048, at most 10 bytes are read.
            int readAbount = entry.compressedSize - readCount;
            if (length < readAbount) readAbount = length;
            if (b != null) {
                res = source.read(b, offset, readAbount);
                if (keys != null && res > 0) {
                    UnzipProcessor.decrypt(keys, b, offset, res);
                }
                if (res > 0) readCount += res;
            } else {
                if (buffer == null || length != buffer.length) {
                    buffer = null;
                    buffer = new byte[length];
                }
                res = source.read(buffer, offset, readAbount);
                if (res > 0) readCount += res;
            }
        }
        return res;
    }

    @Override
    public int getRemaining()
    {
        return entry.uncompressedSize - readCount;
    }

}
