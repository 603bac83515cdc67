/*
 * Wraps an output stream so every written byte passes through a CipherEngine, encrypting or
 * decrypting by a flag fixed at construction. Each write feeds the engine and then copies whatever
 * output it has pending to the wrapped stream; flush and close also flush the wrapped stream.
 */
package com.netease.cipher;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CipherOutputStream extends FilterOutputStream {
    private final CipherEngine cipher;
    private final boolean encrypt;
    /**
     * Reused for single-byte writes and as the array handed to the engine when finishing at close.
     */
    private final byte[] singleByte = new byte[1];

    public CipherOutputStream(OutputStream os) {
        this(os, true);
    }

    public CipherOutputStream(OutputStream os, boolean encrypt) {
        super(os);
        this.encrypt = encrypt;
        this.cipher = new CipherEngine();
    }

    public CipherOutputStream(OutputStream os, boolean encrypt, int keyLen, byte[] keyDigest) {
        super(os);
        this.encrypt = encrypt;
        this.cipher = new CipherEngine(keyLen, keyDigest);
    }

    /**
     * Copies exactly the engine's pending output count into a fresh buffer and writes only the
     * bytes the read returned.
     */
    private void drain(boolean flush) throws IOException {
        int len = this.cipher.pendingCount();
        if (len > 0) {
            byte[] buf = new byte[len];
            int read = this.cipher.read(buf, 0, len);
            if (read > 0) {
                this.out.write(buf, 0, read);
            }
        }
        if (flush) {
            this.out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        if (this.encrypt) {
            // Passes a count of -1 to the engine at close, and flush then drains whatever final
            // output it leaves pending.
            this.cipher.encryptUpdate(this.singleByte, 0, -1);
        } else {
            this.cipher.decryptUpdate(this.singleByte, 0, -1);
        }
        flush();
    }

    @Override
    public void flush() throws IOException {
        drain(true);
    }

    @Override
    public void write(int oneByte) throws IOException {
        this.singleByte[0] = (byte) oneByte;
        write(this.singleByte, 0, 1);
    }

    @Override
    public void write(byte[] buf, int offset, int count) throws IOException {
        if (buf == null) {
            throw new NullPointerException();
        } else if (offset < 0 || count < 0 || offset + count < 0) {
            throw new IndexOutOfBoundsException();
        } else if (offset > buf.length || offset + count > buf.length) {
            throw new IndexOutOfBoundsException();
        } else if (count > 0) {
            if (this.encrypt) {
                this.cipher.encryptUpdate(buf, offset, count);
            } else {
                this.cipher.decryptUpdate(buf, offset, count);
            }
            drain(false);
        }
    }
}
