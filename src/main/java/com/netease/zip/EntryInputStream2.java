/*
 * Reads one archive entry by borrowing a pooled archive reader from ZipFile2, seeking it to the
 * entry's stored offset and wrapping it in a Decompressor. Closing returns the reader to the pool
 * and recycles the decompressor, and does so at most once.
 */
package com.netease.zip;

import java.io.IOException;
import java.io.InputStream;

/**
 * an InputStream over a single entry of a ZipFile2, reading through a pooled archive reader
 */
class EntryInputStream2 extends InputStream {

    private final ZipFile2 zipFile;
    private final EntryInputStream archive;
    private final Decompressor reader;
    private boolean closed;

    /**
     * Creates a new zip entry input stream backed by the given zip file and entry.
     */
    public EntryInputStream2(ZipFile2 zipFile, ZipEntry2 entry) throws IOException {
        this.zipFile = zipFile;
        this.archive = zipFile.acquireReader();
        try {
            archive.seekTo(entry.localHeaderOffset);
            reader = Decompressor.create(archive, entry);
        } catch (IOException e) {
            closed = true;
            zipFile.releaseReader(archive);
            throw e;
        }
    }

    public int available() {
        return reader.getRemaining();
    }

    public void close() {
        if (!closed) {
            closed = true;
            zipFile.releaseReader(archive);
            Decompressor.recycle(reader);
        }
    }

    /**
     * Lets a stream that was never closed still return its reader to the pool when it is
     * collected.
     */
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    public int read() throws IOException {
        return reader.readByte();
    }

    public int read(byte[] b, int offset, int length) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        }
        // The (offset + length) < 0 test catches int overflow: offset 1 with length
        // Integer.MAX_VALUE wraps to a negative sum, which the b.length comparison alone would
        // miss.
        if (offset < 0 || offset > b.length ||
                length < 0 || (offset + length > b.length) || (offset + length) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (length == 0) {
            return 0;
        }
        return reader.read(b, offset, length);
    }
    
}
