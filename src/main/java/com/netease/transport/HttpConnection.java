/*
 * Executes one HttpRequest through an Apache HttpClient, with a response cache in front of the
 * network. setRequest builds the URL and loads any cached body or entry into responseHolder.
 * execute then checks connectivity and wireless limits, and doRequest uses the holder's state to
 * decide whether to send the request and how to refresh or fill the cache from the result,
 * retrying once after a 401 on persistent requests. getBytes reads the body once through a
 * counting stream, and replayCache can later write that body into the cache. cancel sets the
 * closed flag, which each stage checks and turns into an IOException; host cookies live in a
 * static map shared by all connections.
 */
package com.netease.transport;

import android.net.Uri;

import com.netease.activity.settings.SettingsKeys;
import com.netease.pris.transaction.RequestManager;
import com.netease.cache2.StoreException;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.RequestException;
import com.netease.framework.http.ResponseInfo;
import com.netease.http.cache.CacheEntry;
import com.netease.http.cache.CacheFullException;
import com.netease.http.cache.CacheManager;
import com.netease.logging.Logger;
import com.netease.network.WirelessException;
import com.netease.pris.util.AppConstants;
import com.netease.pris.protocol.PrisConstants;
import com.netease.pris.stat.StatTracker;
import com.netease.pris.storage.AccountStore;
import com.netease.pris.util.NetworkType;
import com.netease.pris.util.PhoneUtil;
import com.netease.stat2.Action;
import com.netease.stats.CountingInputStream;
import com.netease.stats.StatsListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import junit.framework.Assert;

import org.apache.http.NameValuePair;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpConnection implements HttpTask
{
    /**
     * Chunk size used by copyStream and readBody: bytes gather in a buffer of this size and are
     * written out each time it fills.
     */
    private static final int BUFFER_SIZE = 4 * 1024;

    /**
     * Maps a host name to the value of the last Set-Cookie header seen for it, shared by every
     * connection; storeCookie fills it and buildRequest sends it back, both only for persistent
     * requests.
     */
    static HashMap cookies = new HashMap();

    static int bufferSize = 8 * 1024;

    /**
     * Factory that pairs a new connection with its request; setRequest runs here, so the cache
     * lookup happens at creation.
     */
    public static HttpTask create(HttpClient client, HttpRequest request)
    {
        HttpConnection http = new HttpConnection(client);
        http.setRequest(request);
        return http;
    }

    private static final String LOG_TAG = "Http";

    HttpClient client;

    HttpRequest request;

    /**
     * Set only by cancel and never cleared; once true, runRequest, copyStream, readBody,
     * openCountingStream and execute fail with IOException, and replayCache does nothing.
     */
    boolean closed;

    /**
     * The request in flight; it is aborted and cleared before a new one is built, after a 401, and
     * by cancel.
     */
    HttpRequestBase currentRequest = null;

    ResponseInfo responseHolder = new ResponseInfo();

    /**
     * Written only by setStatusCode; getStatusCode reports responseHolder's code instead.
     */
    int statusCode = -1;

    /**
     * Body kept by getBytes so it is read only once; cancel clears it.
     */
    byte[] responseBody;

    /**
     * Response content stream, fetched lazily by openStream and shared by openCountingStream and
     * readBody.
     */
    InputStream inputStream;

    public HttpConnection(HttpClient client)
    {
        this.client = client;
    }

    /**
     * Runs the request and returns its response, turning every failure into an unchecked throw
     * through sneakyThrow. A null request throws a bare Exception, and a request on a closed
     * connection throws IOException before anything is sent.
     */
    private HttpResponse runRequest(HttpRequestBase currentRequest)
    {
        try
        {
            if (currentRequest == null)
            {
                throw new Exception();
            }
            if (closed)
            {
                // when we got closed, the throw IOException, so the
                // caller will know the operation is aborted.
                throw new IOException("Http closed");
            }
            try
            {
                return client.execute(currentRequest);
            } catch (NullPointerException ex)
            {
                // An NPE while closed is taken to come from cancel and is rethrown; otherwise the
                // request is executed a second time.
                if (closed)
                {
                    cleanup();
                    throw ex;
                } else
                {
                    // the NPE is not caused by the close()
                    return client.execute(currentRequest);
                }
            } finally
            {
                // Throwing here replaces the return value, so a response that arrives after cancel
                // is never handed back.
                if (closed)
                {
                    cleanup();
                    // when we got closed, the throw IOException, so the
                    // caller will know the operation is aborted.
                    throw new IOException("close after execute");
                }

            }
        } catch (Throwable t)
        {
            throw sneakyThrow(t);
        }

    }

    /**
     * Copies exactly length bytes, asking each read for no more than the buffer's free space or
     * the bytes still missing. With length 10000 and reads that return all they ask for, 4096
     * bytes are written, then another 4096, then the last 1808 after the loop. End of stream
     * before length raises IOException. cancel stops the loop, and the partial chunk is flushed
     * before the IOException.
     */
    private void copyStream(InputStream in, OutputStream out, int length) throws IOException
    {
        int bytesRead = 0, i;
        int totalBytes = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        while (totalBytes < length)
        {
            if (closed)
            {
                break;
            }
            i = in.read(buffer, bytesRead, Math.min(buffer.length - bytesRead, length - totalBytes));
            if (i == -1)
            {
                throw new IOException("http readData from stream num mismatch");
            }
            bytesRead += i;
            totalBytes += i;
            if (bytesRead == BUFFER_SIZE)
            {
                out.write(buffer, 0, BUFFER_SIZE);
                bytesRead = 0;
            }
        }
        if (bytesRead > 0)
        {
            out.write(buffer, 0, bytesRead);
        }
        if (closed)
        {
            throw new IOException("http readData from stream close flg is set");
        }
    }

    /**
     * Stores only the first Set-Cookie header and replaces any earlier value for the host; returns
     * whether a cookie was stored.
     */
    private boolean storeCookie(HttpResponse response)
    {
        if (response != null && request.isPersistent())
        {
            Header setCookie = response.getFirstHeader("Set-Cookie");
            if (setCookie != null)
            {
                Uri uri = Uri.parse(request.getUrl());
                cookies.put(uri.getHost(), setCookie.getValue());
                return true;
            }
        }
        return false;
    }

    public static void clearCookies()
    {
        if (cookies != null)
        {
            cookies.clear();
        }
    }

    private void cleanup()
    {
    }

    /**
     * Sends the request only when the holder's state is expired or invalid; any other state sends
     * nothing and leaves status at -1. Returns the status of this attempt; on a 401 it clears
     * cookies and collects an auth header so that execute can retry.
     */
    private int doRequest()
    {
        // Cleanup any previously executing request.
        if (currentRequest != null)
        {
            currentRequest.abort();
            currentRequest = null;
        }
        int status = -1;
        switch (responseHolder.getState())
        {
            // Revalidation of an expired cache entry: a 304 or 200 goes to
            // CacheManager.updateEntry under the conditions below, and other codes except 401 drop
            // the entry.
            case ResponseInfo.STATE_EXPIRED:
                currentRequest = buildRequest(request);
                responseHolder.setResponse(runRequest(currentRequest));
                status = responseHolder.getStatusCode();
                // On 304 the cache entry is refreshed only for save-to-cache requests, and the response
                // is dropped in every case.
                if (status == HttpStatus.SC_NOT_MODIFIED)
                {
                    if (!request.isSaveToCache())
                    {
                        ;// do nothing
                    } else
                    {
                        CacheManager.updateEntry(request, responseHolder, null, 0, false, this);
                    }
                    responseHolder.setResponse(null);
                } else if (status == HttpStatus.SC_OK)
                {
                    // Streams the body into the cache only when the request is both save-to-cache and
                    // stream-to-cache; otherwise the body is left for getBytes.
                    if (!request.isSaveToCache() || !request.isStreamToCache())
                    {
                        ;// do nothing
                    } else
                    {
                        // update cache
                        CacheManager.updateEntry(request, responseHolder, openCountingStream(), (int) getContentLength(), true, this);
                    }
                    // After a 200 the old cache entry is dropped whether or not the body was
                    // streamed into the cache.
                    responseHolder.setCacheEntry(null);
                } else
                {
                    // A 401 keeps the cache entry here; execute drops it only if the status is
                    // still 401 after any retry.
                    if (status != HttpStatus.SC_UNAUTHORIZED)
                    {
                        responseHolder.setCacheEntry(null);
                    }
                }

                break;
            // No usable cache entry: on a 200 with both the save and stream flags set, the body is
            // streamed into a new cache entry as it arrives.
            case ResponseInfo.STATE_INVALID:
                currentRequest = buildRequest(request);
                responseHolder.setResponse(runRequest(currentRequest));
                status = responseHolder.getStatusCode();
                if (status == HttpStatus.SC_OK)
                {
                    if (!request.isSaveToCache() || !request.isStreamToCache())
                    {
                        ;// do nothing
                    } else
                    {
                        CacheEntry entry = CacheManager.cacheResponse(request, responseHolder.getResponse(), openCountingStream(), (int) getContentLength(), this);
                        // Retryable requests keep the cached file as the body to read; all others
                        // have the entry saved under the request signature.
                        if (request.isRetryable())
                        {
                            // keep cache entry
                            if (entry != null)
                            {
                                responseHolder.setBody(entry.getFile());
                            }
                        } else
                        {
                            CacheManager.saveEntry(request.getSignature(), entry);
                        }
                    }
                } else
                {
                    if (status != HttpStatus.SC_UNAUTHORIZED)
                    {
                        responseHolder.setCacheEntry(null);
                    }
                }

                break;
            default:
                break;
        }
        if (status == HttpStatus.SC_UNAUTHORIZED && request.isPersistent())
        {
            // Clears the client's cookie store before the retry; the cast requires the client to
            // be a DefaultHttpClient, or a ClassCastException is thrown.
            DefaultHttpClient httpClient = (DefaultHttpClient) client;
            CookieStore cookieStore = (httpClient).getCookieStore();
            if (cookieStore != null)
                cookieStore.clear();
        }

        HttpResponse exeResponse = responseHolder.getResponse();
        // Runs for every status; with a null response nothing is stored.
        storeCookie(exeResponse);
        if (status == HttpStatus.SC_UNAUTHORIZED)
        {
            // parseResponse derives an auth header from the 401 response; persistent requests add
            // it so that the retry in execute sends it.
            NameValuePair authHeader = request.parseResponse(exeResponse);
            if (request.isPersistent() && authHeader != null)
            {
                request.addHeader(authHeader.getName(), authHeader.getValue());
            }
            if (currentRequest != null)
            {
                // Cleanup any previously executing request.
                currentRequest.abort();
                currentRequest = null;
            }
        }

        return status;
    }

    /**
     * The content stream is fetched once and reused, so a body the cache has consumed cannot be
     * read again from the network.
     */
    private InputStream openStream()
    {
        if (inputStream == null)
        {
            inputStream = responseHolder.getContent();
        }
        return inputStream;
    }

    /**
     * Wraps the content stream for cache writes. When the request has a progress callback, the
     * callback first gets the expected total through onTotalUpdate and then the byte counts. A
     * missing stream or a closed connection throws IOException unchecked.
     */
    private InputStream openCountingStream()
    {
        InputStream baseStream = openStream();
        if (baseStream != null && !closed)
        {
            CountingInputStream inputStream = new CountingInputStream(baseStream);
            if (responseHolder.getResponse() != null && request.getProgressCallback() != null)
            {
                inputStream.setListener(request.getProgressCallback());
                request.getProgressCallback().onTotalUpdate(StatsListener.INPUT_BYTES, getContentLength());
            }

            return inputStream;
        } else
        {
            throw sneakyThrow(new IOException("closed"));
        }
    }

    /**
     * Reads the whole body into memory through a counting stream; the finally block closes it
     * together with the content stream it wraps.
     */
    private byte[] readBody() throws IOException
    {
        CountingInputStream inputStream = null;
        try
        {
            InputStream baseStream = openStream();
            if (baseStream != null && !closed)
            {
                inputStream = new CountingInputStream(baseStream);
                if (responseHolder.getResponse() != null)
                {
                    inputStream.setListener(request.getProgressCallback());
                }
            } else
            {
                throw new IOException("closed");
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // A known positive length is copied exactly; a missing or zero length falls back to
            // reading until end of stream.
            int contentLength = (int) responseHolder.getContentLength();
            if (contentLength > 0)
            {
                copyStream(inputStream, outputStream, contentLength);
            } else
            {
                // The 5000 ms limit counts only zero-byte reads since the last non-empty one: if
                // reads keep returning 0 for over 5 s, the loop stops and keeps what arrived. A
                // read that blocks is not timed.
                long timeout = 5000, current;
                long lastRead = System.currentTimeMillis();
                byte[] readBuffer = new byte[BUFFER_SIZE];
                int bytesRead = 0, read;
                while (!closed)
                {
                    read = inputStream.read(readBuffer, bytesRead, readBuffer.length - bytesRead);
                    current = System.currentTimeMillis();
                    if (read >= 0)
                    {
                        if (read == 0)
                        {
                            if (current - lastRead > timeout)
                            {
                                break;
                            }
                            continue;
                        }
                        lastRead = current;
                        bytesRead += read;
                        if (bytesRead == BUFFER_SIZE)
                        {
                            outputStream.write(readBuffer, 0, BUFFER_SIZE);
                            bytesRead = 0;
                        }
                    } else
                    {
                        break;
                    }
                }
                if (bytesRead > 0)
                {
                    outputStream.write(readBuffer, 0, bytesRead);
                }
                // Checked after flushing, so a cancel during the read still fails the call instead
                // of returning a partial body.
                if (closed)
                {
                    throw new IOException("Http readData close flg is set");
                }
            }
            return outputStream.toByteArray();
        } finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (Exception ex)
                {
                }
            }
        }
    }

    @Override
    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    @Override
    public void setRequest(HttpRequest request)
    {
        // Must run before execute, because buildRequest and doRequest read both the request and
        // the cache state loaded here.
        this.request = request;
        request.buildUrl();
        if (request.isCacheEnabled())
        {
            // Retryable requests take the cached file itself as the body (findEntry); all others
            // look up the cache entry (getCachedEntry).
            if (request.isRetryable())
            {
                responseHolder.setBody(CacheManager.findEntry(request.getSignature(), request.isOfflineCache()));
            } else
            {
                responseHolder.setCacheEntry(CacheManager.getCachedEntry(null, request.getSignature(), request.isOfflineCache()));
            }
        }
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    public int execute()
    {
        // Returns a status code and raises IOException, RequestException, WirelessException or
        // cache exceptions unchecked.
        try
        {
            try
            {
                // Without a network, a cached body or entry is served as 200 only if the account
                // store matches the current account and token; otherwise RequestException is
                // thrown.
                if (!PhoneUtil.isNetworkAvailable(RequestManager.getInstance().getContext()))
                {
                    if (responseHolder.getBody() != null || responseHolder.getCacheEntry() != null)
                    {
                        if (!AccountStore.isCurrentAccount(RequestManager.getInstance().getContext(), RequestManager.getInstance().getUserAccountOrDefault(), RequestManager
                                .getInstance().getUserTokenOrDefault()))
                        {
                            throw new RequestException();
                        }
                        return 200;
                    } else
                    {
                        throw new RequestException();
                    }
                } else
                {
                    // When bit value 2 of getCacheTime is set, a connection of type EWirelessNET
                    // or EWirelessWAP throws WirelessException. The one exception is when bit
                    // value 4 is clear and the listener's system_setting_offline setting is true.
                    if ((request.getCacheTime() & 2) != 0)
                    {
                        RequestManager.getInstance();
                        SettingsKeys listener = RequestManager.getListener();
                        if ((request.getCacheTime() & 4) != 0 || listener == null || !listener.getBoolean("system_setting_offline", false))
                        {
                            NetworkType networkType = PhoneUtil.getWirelessType(RequestManager.getInstance().getContext());
                            if (networkType == NetworkType.EWirelessNET || networkType == NetworkType.EWirelessWAP)
                            {
                                throw new WirelessException();
                            }
                        }
                    }
                }
                if (AppConstants.DEBUG)
                {
                    Logger.e(LOG_TAG, "execute url is:" + request.getUrl());
                }

                int status = doRequest();
                // One retry after a 401 on a persistent request; doRequest has already cleared the
                // cookie store and added the auth header. A successful retry triggers a login
                // action and a stat record.
                if (status == HttpStatus.SC_UNAUTHORIZED && request.isPersistent())
                {
                    // retry the request after the client cookie is cleared
                    status = doRequest();
                    if (status == HttpStatus.SC_OK)
                    {
                        // relogin through an Action
                        RequestManager.getInstance().performLogin(Action.ELogin);
                        StatTracker.recordLongText(0L, RequestManager.getInstance().getUserAccountOrDefault());
                    }
                }
                // A 401 that survives the retry also drops the cache entry.
                if (status == HttpStatus.SC_UNAUTHORIZED)
                {
                    responseHolder.setCacheEntry(null);
                }
                else if (status == HttpStatus.SC_FORBIDDEN)
                {
                    Header errorHeader = responseHolder.getResponse().getFirstHeader("X-Error");
                    if (errorHeader != null)
                    {
                        Logger.d("403 X-Error", errorHeader.getValue() + "");
                    }
                }
                // Reports the holder's status code rather than the local status, so the path that
                // sends no request still returns whatever code the holder has.
                return responseHolder == null ? -1 : responseHolder.getStatusCode();
            } finally
            {
                // Throwing here overrides the return, so a cancelled call never reports success.
                if (closed)
                {
                    // when we got closed, we will throw IOException, so the
                    // caller will know the operation is aborted.
                    // without this, the caller will get the content, which is wrong.
                    cancel();
                    throw new IOException("http execute closed");
                }

            }
        } catch (Throwable t)
        {
            throw sneakyThrow(t);
        }

    }

    /**
     * Maps the request method to the matching request class, attaching the entity for POST and
     * PUT; any other method fails the JUnit assertion. It then sets the URI (URI.create throws
     * IllegalArgumentException on a malformed URL), the params, the request's headers, the stored
     * cookie for persistent requests, and If-Modified-Since from the cache tag when the holder's
     * state is 1.
     */
    HttpRequestBase buildRequest(HttpRequest request)
    {
        HttpRequestBase requestBase = null;
        if (request.getMethod() == HttpMethod.GET)
        {
            requestBase = new HttpGet();
        } else if (request.getMethod() == HttpMethod.HEAD)
        {
            requestBase = new HttpHead();
        } else if (request.getMethod() == HttpMethod.POST)
        {
            requestBase = new HttpPost();
            HttpEntity entity = request.getEntity();
            if (entity != null)
            {
                ((HttpPost) requestBase).setEntity(entity);
            }
        } else if (request.getMethod() == HttpMethod.PUT)
        {
            requestBase = new HttpPut();
            HttpEntity entity = request.getEntity();
            if (entity != null)
            {
                ((HttpPut) requestBase).setEntity(entity);
            }
        } else if (request.getMethod() == HttpMethod.OPTIONS)
        {
            requestBase = new HttpOptions();
        } else if (request.getMethod() == HttpMethod.DELETE)
        {
            requestBase = new HttpDelete();
        } else
        {
            Assert.assertTrue(false);
        }
        URI uri = URI.create(request.getUrl());
        requestBase.setURI(uri);
        requestBase.setParams(buildParams(request));

        List headers = request.getHeaders();
        if (headers != null)
        {
            Iterator it = headers.iterator();
            while (it.hasNext())
            {
                NameValuePair header = (NameValuePair) it.next();
                requestBase.addHeader(header.getName(), header.getValue());
            }
        }
        if (request.isPersistent())
        {
            String host = uri.getHost();
            String cookie = (String) cookies.get(host);
            if (cookie != null)
            {
                requestBase.addHeader("Cookie", cookie);
            }
        }
        if (responseHolder.getState() == 1 && responseHolder.getCacheTag() != null)
        {
            requestBase.addHeader("If-Modified-Since", responseHolder.getCacheTag());
        }
        return requestBase;
    }

    /**
     * Only the protocol version is set here; no other client parameters are configured.
     */
    HttpParams buildParams(HttpRequest request)
    {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, PrisConstants.HTTP_VERSION_1_1);
        return params;
    }

    @Override
    public void replayCache()
    {
        // Caches a body already read by getBytes. It runs only for save-to-cache, not stream-to-cache requests, the
        // case doRequest does not stream into the cache.
        if (!closed && responseBody != null && responseHolder.getResponse() != null && request.isSaveToCache() && !request.isStreamToCache())
        {
            try
            {
                // the cache calls below may throw these without declaring them
                if (false)
                {
                    throw (CacheFullException) null;
                }
                if (false)
                {
                    throw (StoreException) null;
                }
                // With a cache entry present, only a 200 refreshes it; without one, a new entry is
                // created from the bytes.
                if (responseHolder.getCacheEntry() != null)
                {
                    if (responseHolder.getStatusCode() == HttpStatus.SC_OK)
                    { // update cache entry
                        CacheManager.updateEntry(request, responseHolder, new ByteArrayInputStream(responseBody), responseBody.length, true, this);
                    }

                } else
                {
                    CacheEntry entry = CacheManager.cacheResponse(request, responseHolder.getResponse(), new ByteArrayInputStream(responseBody), responseBody.length, this);
                    if (request.isRetryable())
                    {
                        // keep cache entry
                        if (entry != null)
                        {
                            responseHolder.setBody(entry.getFile());
                        }
                    } else
                    {
                        CacheManager.saveEntry(request.getSignature(), entry);
                    }
                }
            } catch (CacheFullException ex)
            {
                // Cache failures are printed and swallowed unless the offline-cache case below
                // rethrows.
                ex.printStackTrace();
                // a body for the offline cache that finds no room fails its request
                if (request.isOfflineCache())
                {
                    throw sneakyThrow(ex);
                }
            } catch (StoreException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getStatusCode()
    {
        return responseHolder != null ? responseHolder.getStatusCode() : -1;
    }

    @Override
    public void cancel()
    {
        closed = true;// the order matters, must before the next lines
        // Aborts the request in flight and closes the content stream, ignoring close errors, then
        // drops the body, cache entry and response so that nothing stale can be returned.
        if (currentRequest != null)
        {
            currentRequest.abort();
            currentRequest = null;
        }
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
                inputStream = null;
            } catch (Exception ex)
            {
            }
        }
        cleanup();
        responseBody = null;
        if (responseHolder != null)
        {
            responseHolder.setCacheEntry(null);
            responseHolder.setResponse(null);
        }
    }

    @Override
    public byte[] getBytes() throws IOException
    {
        // Later calls return the same array. After cancel the body is null, and readBody throws
        // IOException because closed is set.
        if (responseBody == null)
        {
            responseBody = readBody();
        }
        return responseBody;
    }

    public String getContentEncoding()
    {
        // Reports gzip whenever the request asks for gzip and a cached body file is held, whatever
        // the response headers say; otherwise it reports the holder's encoding.
        return responseHolder != null ?
        (request.isGzip() && responseHolder.getBody() != null ? "gzip" : responseHolder.getContentEncoding()) : null;
    }

    public String getContentType()
    {
        return responseHolder != null ? responseHolder.getContentType() : null;
    }

    public long getContentLength()
    {
        return responseHolder != null ? responseHolder.getContentLength() : -1;
    }

    @Override
    public Object getContent() throws IOException
    {
        Object content = null;
        // Returns a GZIPInputStream over the bytes for gzip content and the raw byte array
        // otherwise, so callers must check which type they got.
        String encoding = getContentEncoding();
        if (encoding != null && "gzip".equals(encoding))
        {
            byte[] temp = getBytes();
            if (temp != null)
            {
                content = new GZIPInputStream(new CountingInputStream(new ByteArrayInputStream(temp)));
            } else
            {
                content = null;
            }
        } else
        {
            content = getBytes();
        }
        return content;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as an unchecked type at each call site, so the cast is erased and the
        // original checked exception propagates; the RuntimeException return type only lets
        // callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
