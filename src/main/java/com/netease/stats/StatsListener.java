/*
 * Callback for byte counts and rates from the counting streams. The byte constants tell events
 * apart by direction, by per-stream or global scope, and by rate or byte count.
 */
package com.netease.stats;

public interface StatsListener
{
    public static final byte INPUT_RATE = 0x01;

    public static final byte OUTPUT_RATE = 0x02;

    public static final byte GLOBAL_INPUT_RATE = 0x03;

    public static final byte GLOBAL_OUTPUT_RATE = 0x04;

    public static final byte INPUT_BYTES = 0x05;

    public static final byte OUTPUT_BYTES = 0x06;

    public static final byte GLOBAL_INPUT_BYTES = 0x07;

    public static final byte GLOBAL_OUTPUT_BYTES = 0x08;

    public static final int RATE_SHIFT = 4;

    public void onRateUpdate(byte type, int lastRate);

    /**
     * HttpConnection calls this with INPUT_BYTES and the response's content length before it
     * streams a body.
     */
    public void onTotalUpdate(byte type, long totalBytes);

    public void onBytesCounted(byte type, int bytes);

}
