package com.netease.transport;

import com.netease.framework.http.HttpRequest;

import java.io.IOException;

/**
 * One HTTP exchange: set the request, execute it for a status code, then read the body as bytes or
 * as content.
 */
public interface HttpTask
{
    void setStatusCode(int statusCode);
    
   public void setRequest(HttpRequest request);

    public static final String LOCAL_PREFIX = "%local";

    public boolean isClosed();

    public int execute();

    public void replayCache();

    public int getStatusCode();

    public void cancel();

    public byte[] getBytes() throws IOException;

    public String getContentEncoding();

    public String getLastModified();

    public long getContentLength();

    public Object getContent() throws IOException;

}
