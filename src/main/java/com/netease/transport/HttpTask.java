/*
 * Contract for a single HTTP exchange: set the request, execute it, read the body or content,
 * optionally replay the body into the cache, and cancel at any time. HttpConnection implements it,
 * raising the declared checked exceptions without declaring them.
 */
package com.netease.transport;

import com.netease.cache2.StoreException;
import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.RequestException;
import com.netease.http.cache.CacheFullException;
import com.netease.network.WirelessException;

import java.io.IOException;

public interface HttpTask
{
    void setStatusCode(int statusCode);
    
   public void setRequest(HttpRequest request);

    public static final String LOCAL_PREFIX = "%local";

    public boolean isClosed();

    /**
     * Returns the final status code; cache and network failures arrive as the declared exceptions.
     */
    public int execute() throws StoreException, CacheFullException, RequestException, WirelessException;

    public void replayCache();

    public int getStatusCode();

    public void cancel();

    public byte[] getBytes() throws IOException;

    public String getContentEncoding();

    public String getContentType();

    public long getContentLength();

    public Object getContent() throws IOException;

}
