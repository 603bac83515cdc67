/*
 * Wraps an output stream and counts bytes written, per instance and in static totals shared by all
 * instances and kept apart from the input counters. countBytes updates the instance counters under
 * the instance monitor and the global counters under a static lock, then notifies the instance and
 * global listeners with the output event types. Periodic calls to rollWindow and rollGlobalWindow
 * turn the bytes gathered since the last roll into a rate and reset the window. Bytes are counted
 * only after the wrapped write returns, so a failed write adds nothing.
 */
package com.netease.stats;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream
{
    /**
     * Right shift applied to a window total when it is rolled; a shift of 2 divides by 4.
     */
    private static final int DEFAULT_LEVEL = 2;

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

    /**
     * Package-visible target stream; close sets it to null.
     */
    OutputStream target;

    public CountingOutputStream(OutputStream out)
    {
        if (out == null)
        {
            throw new IllegalArgumentException("out is null");
        }
        target = out;
        startTime = System.currentTimeMillis();
    }

    public static void rollGlobalWindow()
    {
        synchronized (lock)
        {
            // Example: 4096 bytes written by all instances since the last roll give a global rate
            // of 1024.
            globalLastRate = globalWindowBytes >> DEFAULT_LEVEL;
            globalWindowBytes = 0;
        }
        if (globalListener != null)
        {
            globalListener.onRateUpdate(StatsListener.GLOBAL_OUTPUT_RATE, globalLastRate);
        }
    }

    private void countBytes(int bytes)
    {
        // Zero-length writes are neither counted nor reported.
        if (bytes > 0)
        {
            synchronized (this)
            {
                windowBytes += bytes;
                totalBytes += bytes;
            }
            synchronized (lock)
            {
                globalTotalBytes += bytes;
                globalWindowBytes += bytes;
            }
            if (listener != null)
            {
                listener.onBytesCounted(StatsListener.OUTPUT_BYTES, bytes);
            }
            if (globalListener != null)
            {
                globalListener.onBytesCounted(StatsListener.GLOBAL_OUTPUT_BYTES, bytes);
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

    public void rollWindow()
    {
        synchronized (this)
        {
            // The same division by 4 for this stream alone; the window restarts at zero for the
            // next roll.
            lastRate = windowBytes >> DEFAULT_LEVEL;
            windowBytes = 0;
        }
        if (listener != null)
        {
            listener.onRateUpdate(StatsListener.OUTPUT_RATE, lastRate);
        }
    }

    public int getLastRate()
    {
        return lastRate;
    }

    @Override
    public void close() throws IOException
    {
        if (target != null)
        {
            try
            {
                target.close();
                super.close();
            } finally
            {
                // Nulled even when closing failed, so close runs only once; the failure still
                // reaches the caller.
                target = null;
            }
        }
    }

    public int getAverageRate()
    {
        // Whole seconds since construction, at least 1: 6000 bytes after 999 ms give 6000 / 1 =
        // 6000.
        long time_span = (System.currentTimeMillis() - startTime) / 1000;
        if (time_span <= 0)
            time_span = 1;
        return (int) (totalBytes / time_span);
    }

    @Override
    public void write(int b) throws IOException
    {
        target.write(b);
        // Counted after the target accepts the byte, so an exception from write leaves the
        // counters unchanged.
        countBytes(1);
    }

    /**
     * @see OutputStream#write(byte[])
     */
    @Override
    public void write(byte[] b) throws IOException
    {
        // Delegates so that whole-array writes are counted by the three-argument method.
        write(b, 0, b.length);
    }

    /**
     * @see OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        target.write(b, off, len);
        // len is counted as given, because OutputStream.write either writes all of it or throws.
        countBytes(len);
    }
}
