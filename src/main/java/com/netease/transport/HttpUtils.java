/*
 * Static helpers for the platform SDK level, for number parsing, and for gzip compression and
 * decompression of streams and byte arrays.
 */
package com.netease.transport;

import android.os.Build;

import com.netease.pris.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HttpUtils
{
    public static int getSdkVersion()
    {
        // Returned when Build.VERSION.SDK does not parse as a number.
        int sdk = 5;
        try
        {
            sdk = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e)
        {
        }
        return sdk;
    }

    public static long parseLong(String str)
    {
        // Delegates to StringUtils.toLong, so that method's handling of bad input applies.
        return StringUtils.toLong(str);
    }

    public static InputStream gunzipStream(InputStream inputStream) throws IOException
    {
        return new GZIPInputStream(inputStream);
    }

    public static byte[] gunzip(byte[] content) throws IOException
    {
        GZIPInputStream stream = new GZIPInputStream(new ByteArrayInputStream(content));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (true)
        {
            int read = stream.read(buffer);
            // Stops at end of stream; a zero-byte read also ends the loop.
            if (read <= 0)
            {
                break;
            }
            output.write(buffer, 0, read);
        }
        return output.toByteArray();
    }

    public static byte[] gzip(byte[] src) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream stream = new GZIPOutputStream(bos);
        stream.write(src, 0, src.length);
        // finish writes the remaining compressed data and the gzip trailer into bos; without it,
        // toByteArray would return an incomplete stream.
        stream.finish();
        return bos.toByteArray();
    }
}
