/*
 * Wraps a reopenable StreamSource in a buffered InputStream that tracks its absolute position in
 * totalRead. It offers little-endian integer reads and forward skips. Moving backwards works by
 * closing the current stream, reopening the source and skipping forward from the start. seekTo
 * picks between the two directions.
 */
package com.netease.zip;

import java.io.IOException;
import java.io.InputStream;

final class EntryInputStream extends InputStream {// 带缓冲区的输入流，可重新打开源流以回退
    private final StreamSource source;
    private final byte[] buffer;
    /**
     * Replaced by rewindBy, so other code must not keep a reference to it.
     */
    private InputStream current;
    /**
     * Count of unread bytes in buffer starting at bufferPos. It can be -1 after the source reports
     * end of stream.
     */
    int bufferRemaining;
    int bufferPos;
    /**
     * Position from the start of the source. read() counts a call even when it returns -1.
     */
    private int totalRead;

    int getTotalRead()
    {
        return totalRead;
    }

    public EntryInputStream(final StreamSource source) throws IOException {
        this(source, 1024);
    }

    public EntryInputStream(final StreamSource source, final int size) throws IOException {
        this.source = source;
        this.current = source.openStream();
        this.buffer = new byte[size];
        this.bufferRemaining = 0;
        this.bufferPos = 0;
    }

    String readString(final int length) throws IOException {
        // Bytes are decoded with the platform default charset.
        byte[] readBuffer = new byte[length];
        for (int i = 0; i < length; i++) {
            readBuffer[i] = (byte) (read());
        }
        return new String(readBuffer);
    }

    @Override
    public int available() throws IOException {
        return current.available() + bufferRemaining;
    }

    int readShortLE() throws IOException {
        int ch1 = read();
        int ch2 = read();
        if (ch2 < 0) {
            throw new IOException("error data at the position " + getTotalRead());
        }
        // Little-endian: bytes 0x34 then 0x12 give 0x1234.
        return (ch1 + (ch2 << 8));
    }

    public void skipForward(int i) throws IOException// 优先读取缓存，剩余的直接在源流上做跳跃
    {
        // The position is advanced up front, before the buffered bytes and then the source are
        // consumed.
        totalRead += i;
        if (bufferRemaining >= i) {
            bufferRemaining -= i;
            bufferPos += i;
            return;
        }
        i -= bufferRemaining;
        bufferRemaining = 0;


        // A skip past what available() reports fails before anything is skipped in the source.
        if (i > current.available())
        {
            throw new IOException("no bytes to read");
        }
        // skip may move less than asked, so the shortfall is consumed by reads into buffer. This
        // is harmless because bufferRemaining is already zero.
        for (int howMuchLeftToRead = i - (int) current.skip(i);
            howMuchLeftToRead > 0; ) {
            int nBytes = current.read(buffer, 0, Math.min(howMuchLeftToRead, buffer.length));
            if (nBytes <= 0)//this just long way of saying read failed
            {
                throw new IOException("no bytes to read");
            }
            howMuchLeftToRead -= nBytes;
        }
    }

    int readIntLE() throws IOException {
        int ch1 = read();
        int ch2 = read();
        int ch3 = read();
        int ch4 = read();
        if (ch4 < 0) {
            throw new IOException("error data at the position " + getTotalRead());
        }
        // Little-endian: bytes 0x78,0x56,0x34,0x12 give 0x12345678.
        return (ch1 + (ch2 << 8) + (ch3 << 16) + (ch4 << 24));
    }

    /**
     * 重新打开源流，并跳到当前位置之前 n 字节处
     */
    public void rewindBy(final int n) throws IOException {
        // Example: totalRead 100 and n 30 reopen the source and skip 70, leaving totalRead 70. A
        // zero or negative n does nothing.
        if (n > 0) {
            //current reset only support mark and reset stream
            current.close();
            current = source.openStream();
            bufferRemaining = 0; bufferPos = 0;
            final int pos = totalRead - n;
            // Reset first because skipForward adds its argument to totalRead.
            totalRead = 0; //the totalRead would be incremented by skipForward
            skipForward(pos);
        }
    }

    @Override
    public void close() throws IOException {
        current.close();
        bufferRemaining = 0;
    }

    public void seekTo(final int pos) throws IOException {
        // Seeking to the current position calls rewindBy(0), which does nothing.
        if (totalRead < pos) {
            skipForward(pos - totalRead);
        } else {
            rewindBy(totalRead - pos);
        }
    }

    // 读取一个字节，缓存读完时从源流重新填充缓存
    @Override
    public int read() throws IOException {
        totalRead++;
        if (bufferRemaining <= 0) {
            bufferPos = 0;
            // A -1 from the source is kept in bufferRemaining, so the next call tries to refill
            // again.
            bufferRemaining = current.read(buffer);
            final int i = bufferRemaining;
            if (i <= 0) {
                return -1;
            }
        }
        bufferRemaining--;
        return (buffer[bufferPos++]) & 0xff;
    }

    @Override
    public int read(byte[] b, int offset, int length) throws IOException {
        //look in buffer first
        int ret = (length < bufferRemaining) ? length : bufferRemaining;
        if (ret > 0) {
            System.arraycopy(buffer, bufferPos, b, offset, ret);
            length -= ret;
            bufferRemaining -= ret;
            bufferPos += ret;
            offset += ret;
        }

        if (length > 0) {//read from input stream, let system read directly to user buffer
            int l = current.read(b, offset, length);
            if (l >= 0) {
                ret += l;
            }
        }
        totalRead+=ret;
        // No bytes read, including a zero-length request, returns -1. totalRead is unchanged in
        // that case.
        return (ret <= 0) ? -1 : ret;
    }

}
