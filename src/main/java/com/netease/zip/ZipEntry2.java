/*
 * Holds the fields of one zip header record and parses them from an archive stream. It branches on
 * the 4-byte signature to read a local file header, a central directory record, an
 * end-of-central-directory record or a data descriptor. After a local header is read,
 * localHeaderOffset is rewritten to point at the entry's data, which is where EntryInputStream2
 * later seeks. Central records are completed by readLocalHeader.
 */
package com.netease.zip;

import java.io.IOException;

public class ZipEntry2 {

    /*
      * There are local headers, and archive headers. Local headers are
      * 	signature [4]
      *		data [26]
      *		name [namelength]
      *	    extra [extralength]
      *
      * Archive headers are:
      *		signature [4]
      *		hdrdata [42]
      *		name [namelength]
      * 	extra [extralength]
      * 	comment [commentlength]
      *
      * End of Central headers are:
      *		signature [4]
      *		sizedata [16]
      *		commentlength [2]
      *		comment [commentlength]
     */

    static final int SIG_LOCAL_FILE = 0x04034b50;
    static final int SIG_CENTRAL_DIR = 0x02014b50;
    static final int SIG_END_OF_CENTRAL = 0x06054b50;
    static final int SIG_DATA_DESCRIPTOR = 0x08074b50;

    /**
     * Set by readHeader to the signature it read, unrecognised values included; callers use it to
     * tell what kind of record was parsed.
     */
    int signature;
    int version;
    int flags;
    int compressionMethod;
    int modTime;
    int modDate;
    int crc;
    int compressedSize;
    int uncompressedSize;
    int nameLength;
    int extraLength;
    /**
     * Separate from entryName: ZipFile2 stores the password here for encrypted entries, and
     * getName returns this field, not the entry's name.
     */
    String name;
    public String entryName;

    // offset of the local header, or of the entry data once a local header has been read
    int localHeaderOffset;

    ZipEntry2() {
    }

    /**
     * Expects the stream at a record signature; for the four known kinds it leaves the stream just
     * past the record, and the caller deals with any entry data.
     */
    void readHeader(EntryInputStream instream) throws IOException {
        this.signature = instream.readIntLE();
        switch (signature) {
            case SIG_LOCAL_FILE:
                this.version = instream.readShortLE();
                this.flags = instream.readShortLE();
                this.compressionMethod = instream.readShortLE();
                this.modTime = instream.readShortLE();
                this.modDate = instream.readShortLE();
                this.crc = instream.readIntLE();
                this.compressedSize = instream.readIntLE();
                this.uncompressedSize = instream.readIntLE();

                // stored entries: the compressed size equals the uncompressed size
                if (this.compressionMethod == 0 &&
                        this.compressedSize != this.uncompressedSize) {
                    this.compressedSize = this.uncompressedSize;
                }
                this.nameLength = instream.readShortLE();
                this.extraLength = instream.readShortLE();
                entryName = instream.readString(nameLength);
                instream.skipForward(extraLength);
                // This is the position after the name and extra field, which is the start of the
                // entry data.
                localHeaderOffset = instream.getTotalRead();
                return;
            case SIG_CENTRAL_DIR:
                // A single 32-bit read covers both the version-made-by and version-needed fields,
                // which take 2 bytes each in a central record.
                this.version = instream.readIntLE();
                this.flags = instream.readShortLE();
                this.compressionMethod = instream.readShortLE();
                this.modTime = instream.readShortLE();
                this.modDate = instream.readShortLE();
                this.crc = instream.readIntLE();
                this.compressedSize = instream.readIntLE();
                this.uncompressedSize = instream.readIntLE();
                if (this.compressionMethod == 0 &&
                        this.compressedSize != this.uncompressedSize) {
                    this.compressedSize = this.uncompressedSize;
                }
                this.nameLength = instream.readShortLE();
                this.extraLength = instream.readShortLE();
                int commentLength = instream.readShortLE();
                // disk number, internal and external attributes
                instream.skipForward(8);
                // In a central record this really is the local header offset; readLocalHeader
                // later turns it into a data offset.
                this.localHeaderOffset = instream.readIntLE();
                this.entryName = instream.readString(nameLength);
                instream.skipForward(extraLength);
                instream.skipForward(commentLength);
                return;
            case SIG_END_OF_CENTRAL:
                instream.skipForward(16);    // wasted bytes, don't need them
                commentLength = instream.readShortLE();
                instream.skipForward(commentLength);
                this.localHeaderOffset = instream.getTotalRead();
                return;
            case SIG_DATA_DESCRIPTOR:
                this.crc = instream.readIntLE();
                this.compressedSize = instream.readIntLE();
                this.uncompressedSize = instream.readIntLE();
                this.localHeaderOffset = instream.getTotalRead();
                return;
            default:
                // Unknown signatures consume only the 4 signature bytes and record the position.
                this.localHeaderOffset = instream.getTotalRead();
        }
    }

    public void setName(String str) {
        this.name = str;
    }

    public boolean isEncrypted() {
        return (flags & 1) != 0;
    }

    public String getName() {
        return name;
    }

    /**
     * Fills a central-directory entry from its local header and moves localHeaderOffset to the
     * data start, then seeks back so the caller's scan of the central directory continues; if no
     * local signature is found there, the fields stay unchanged but the position is still
     * restored.
     */
    void readLocalHeader(EntryInputStream instream) throws IOException {
        int totalReads = instream.getTotalRead();
        if (localHeaderOffset < 0) {
            throw new ZipException("invalid local header offset : " + localHeaderOffset);
        }
        instream.seekTo(localHeaderOffset); //go to the local header offset
        int signature = instream.readIntLE();
        if (signature == SIG_LOCAL_FILE) {
            this.version = instream.readShortLE();
            this.flags = instream.readShortLE();
            this.compressionMethod = instream.readShortLE();
            this.modTime = instream.readShortLE();
            this.modDate = instream.readShortLE();
            this.crc = instream.readIntLE();
            this.compressedSize = instream.readIntLE();
            this.uncompressedSize = instream.readIntLE();

            // stored entries: the compressed size equals the uncompressed size
            if (this.compressionMethod == 0 &&
                    this.compressedSize != this.uncompressedSize) {
                this.compressedSize = this.uncompressedSize;
            }
            this.nameLength = instream.readShortLE();
            this.extraLength = instream.readShortLE();
            this.entryName = instream.readString(nameLength);
            instream.skipForward(extraLength);
            localHeaderOffset = instream.getTotalRead();
        }
        instream.seekTo(totalReads);
    }

    public int getCrc() {
        return crc;
    }
}
