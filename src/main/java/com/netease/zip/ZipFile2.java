package com.netease.zip;

import com.netease.logging.Logger;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Reading zip files, with support for password-protected entries.
 * <p/>
 * The constructors do not open an input stream on the zip file yet. Archive readers are
 * created on demand and kept in a pool for reuse.
 * <p/>
 * To use entries from this zip file, please use only instances returned from the zip file instance.
 */
public final class ZipFile2 {

    /**
     * Keys are stored lower-cased, so entry lookups ignore case.
     */
    private final LinkedHashMap headers = new CaseInsensitiveHeaderMap(this);
    //accessed by multiple threads
    private final Queue readerPool = new LinkedList();

    private final StreamSource source;
    private boolean initialized;
    private String password;

    public ZipFile2(StreamSource src) {
        this.source = src;
    }

    public ZipFile2(String name) {
        this(new FileStreamSource(name));
    }

    private EntryInputStream2 openStream(ZipEntry2 entry) throws IOException {
        return new EntryInputStream2(this, entry);
    }

    /**
     * Pumps the data through a decompressor only to count it. The count is stored as the
     * uncompressed size, for entries whose sizes are not in the local header.
     */
    private void readEntryData(EntryInputStream in, ZipEntry2 entry) throws IOException {
        Decompressor r = Decompressor.create(in, entry);
        int total = 0;
        while (true) {
            int read = r.read(null, 0, 2048);
            if (read > 0) {
                total = total + read;
            } else {
                break;
            }
        }
        entry.uncompressedSize = total;
    }

    /**
     * @param entry optional
     */
    private boolean scanEntry(EntryInputStream in, String entry) throws IOException {
        // Reads one header at the current position and returns true only when its name matches
        // entry. A null entry never matches.
        boolean found = false;
        ZipEntry2 hdr = new ZipEntry2();
        hdr.readHeader(in);

        // Must be set before the entry is read, because the decrypting reader takes its password
        // from the entry name.
        if (hdr.isEncrypted()) {
            hdr.setName(this.password);
        }

        if (hdr.signature == ZipEntry2.SIG_LOCAL_FILE || hdr.signature == ZipEntry2.SIG_CENTRAL_DIR) {
            if (hdr.entryName != null) {
                // The first header seen for a name is kept. A later local or central header with
                // the same name does not replace it.
                if (!headers.containsKey(hdr.entryName)) {
                    // Parses the entry's local header and returns to the current position. This
                    // leaves localHeaderOffset pointing at the entry data.
                    if (hdr.signature == ZipEntry2.SIG_CENTRAL_DIR)
                        hdr.readLocalHeader(in);
                    headers.put(hdr.entryName, hdr);
                }
                if (hdr.entryName.equalsIgnoreCase(entry)) {
                    found = true;
                    return found;
                }
            }

            // skip the datas or the compressed datas
            if (hdr.signature != ZipEntry2.SIG_CENTRAL_DIR) {//local file, we just go ahead
                // Flag bit 3 means the sizes follow the data in a data descriptor.
                if ((hdr.flags & 8) == 0) {
                    // the length of the data is known from the header
                    if (hdr.compressedSize < 0) {
                        throw new ZipException("invalid compressed size : " + hdr.compressedSize);
                    }
                    in.skipForward(hdr.compressedSize);
                } else { // data size is delimited by ZipEntry2.SIG_DATA_DESCRIPTOR
                    // uncompressed size unknown, must pump data
                    readEntryData(in, hdr);
                }
            }
        }
        return found;
    }

    private synchronized void readAllHeaders() throws IOException {
        // The flag is set before scanning, so a scan that fails is not retried.
        if (initialized)
            return;
        else
            initialized = true;

        EntryInputStream in = acquireReader();
        // A pooled reader can be left at any position.
        in.seekTo(0);
        headers.clear();
        try {
            boolean endofStream = false;
            while (!endofStream) {
                endofStream = scanEntry(in, null);
            }
        } finally {
            // The reader goes back to the pool even when scanning throws.
            releaseReader(in);
        }
    }

    public String getPassword() {
        return password;
    }

    /**
     * The pool is shared by threads, so it is only touched under the object lock.
     */
    synchronized void releaseReader(EntryInputStream reader) {
        readerPool.add(reader);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSize(String name) throws IOException {
        return getEntry(name).uncompressedSize;
    }

    /**
     * Scan errors are logged, and the headers collected so far are returned.
     */
    public Collection getEntries() {
        try {
            readAllHeaders();
        } catch (IOException e) {
            Logger.d("headers", "headers err = " + e.getMessage());
        }
        return headers.values();
    }

    /**
     * Reuses a pooled reader if there is one, otherwise opens a new one on the source.
     */
    synchronized EntryInputStream acquireReader() throws IOException {
        EntryInputStream eIn = (EntryInputStream) readerPool.poll();
        if (eIn != null) {
            return eIn;
        }
        return new EntryInputStream(source);
    }

    /**
     * @return input stream supporting the reading of  password-protected entries
     */
    public InputStream getInputStream(String name) throws IOException {
        ZipEntry2 entry = getEntry(name);
        return openStream(entry);
    }

    public synchronized ZipEntry2 getEntry(String name) throws IOException {
        ZipEntry2 entry = null;
        // A cached name is returned at once. After a full scan, a name that is not cached fails
        // without rescanning. Otherwise the archive is scanned from the start until the name is
        // found, and the earlier headers stay cached.
        if (!headers.isEmpty()) {
            entry = (ZipEntry2) headers.get(name);
            if (entry != null) {
                return entry;
            } else if (initialized) {
                throw new ZipException("can not find the entry : " + name);
            }
        }
        EntryInputStream in = acquireReader();
        in.seekTo(0);
        try {
            boolean endofStream = false;
            while (!endofStream) {
                endofStream = scanEntry(in, name);
            }
            entry = (ZipEntry2) headers.get(name);
        } finally {
            releaseReader(in);
        }

        if (entry == null)
            throw new ZipException("can not find the entry : " + name);
        else
            return entry;
    }


}
