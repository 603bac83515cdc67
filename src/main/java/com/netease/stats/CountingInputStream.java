/*
 * Wraps an input stream and counts every byte actually read, both for this stream and in static
 * totals shared by all instances. Each successful read goes through countBytes, which adds to the
 * per-instance counters under the instance monitor and to the global counters under the shared
 * static lock. It then reports the count to the instance listener and the global listener, outside
 * both locks. Rates appear only when an outside caller invokes rollWindow or rollGlobalWindow from
 * time to time: each call turns the bytes gathered since the previous roll into a rate and starts
 * a new window.
 */
package com.netease.stats;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream
{

    protected InputStream source;

    private static final int DEFAULT_LEVEL = 2;

    /**
     * Static monitor guarding the global window and total; every instance locks this same object.
     */
    private static Object[] lock = new Object[0];

    private static int globalLastRate = 0;

    private static int globalWindowBytes = 0;

    private static long globalTotalBytes = 0;

    private long startTime;

    private int windowBytes;
    private int lastRate;

    private int totalBytes;

    private StatsListener listener;

    private static StatsListener globalListener;

    public CountingInputStream(InputStream in)
    {
        if (in == null)
        {
            throw new IllegalArgumentException("in is null");
        }
        source = in;
        startTime = System.currentTimeMillis();
    }

    public static void rollGlobalWindow()
    {
        synchronized (lock)
        {
            // The window total is shifted right by DEFAULT_LEVEL, so it is divided by 4: 10000
            // bytes gathered since the last roll give a rate of 2500.
            globalLastRate = globalWindowBytes >> DEFAULT_LEVEL;
            globalWindowBytes = 0;
        }
        if (globalListener != null)
        {
            globalListener.onRateUpdate(StatsListener.GLOBAL_INPUT_RATE, globalLastRate);
        }
    }

    /**
     * Non-positive counts are ignored, so the -1 returned at end of stream and zero-length reads
     * change nothing.
     */
    private void countBytes(int bytes)
    {
        if (bytes > 0)
        {
            synchronized (this)
            {
                totalBytes += bytes;
                windowBytes += bytes;
            }
            synchronized (lock)
            {
                globalTotalBytes += bytes;
                globalWindowBytes += bytes;
            }
            if (listener != null)
            {
                listener.onBytesCounted(StatsListener.INPUT_BYTES, bytes);
            }
            if (globalListener != null)
            {
                globalListener.onBytesCounted(StatsListener.GLOBAL_INPUT_BYTES, bytes);
            }
        }
    }

    public static void setGlobalTotalBytes(long total)
    {
        synchronized (lock)
        {
            globalTotalBytes = total;
        }
    }

    public static void setGlobalListener(StatsListener listener)
    {
        globalListener = listener;
    }

    public static int getGlobalLastRate()
    {
        return globalLastRate;
    }

    public static long getGlobalTotalBytes()
    {
        return globalTotalBytes;
    }

    public void setListener(StatsListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int available() throws IOException
    {
        return source.available();
    }

    public void rollWindow()
    {
        synchronized (this)
        {
            lastRate = windowBytes >> DEFAULT_LEVEL;
            windowBytes = 0;
        }
        if (listener != null)
        {
            listener.onRateUpdate(StatsListener.INPUT_RATE, lastRate);
        }
    }

    public int getLastRate()
    {
        return lastRate;
    }

    @Override
    public void close()
    {
        // Closing happens once: source is set to null afterwards, and an IOException from the
        // wrapped stream is ignored.
        if (source != null)
        {
            try
            {
                source.close();
                super.close();
            } catch (IOException ex)
            {
            }
            source = null;
        }
    }

    public int getAverageRate()
    {
        // Elapsed time in whole seconds, raised to 1 so the first second never divides by zero;
        // 10000 bytes after 2500 ms give 10000 / 2 = 5000.
        long time_span = (System.currentTimeMillis() - startTime) / 1000;
        if (time_span <= 0)
            time_span = 1;
        return (int) (totalBytes / time_span);
    }

    @Override
    public int read() throws IOException
    {
        int i = source.read();
        // Only a real byte value (0 to 255) is counted; -1 marks end of stream.
        if (i > -1)
        {
            countBytes(1);
        }
        return i;
    }

    /**
     * @see InputStream#read(byte[])
     */
    @Override
    public int read(byte[] b) throws IOException
    {
        // Routed through the three-argument read so that bytes are counted in one place.
        return read(b, 0, b.length);
    }

    /**
     * @see InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        // The wrapped stream's result goes straight to countBytes, which drops the -1
        // end-of-stream value.
        int read = source.read(b, off, len);
        countBytes(read);
        return read;
    }
}
