package com.netease.note.core;

/**
 * Resumes a login transaction from its authorize page: the screen opens url, waits for a redirect
 * that starts with callbackUrl and hands what it found there to onResponse(token,
 * codeOrVerifier, extra).
 */
public abstract class RequestCallback {
    public final RequestInfo info;
    public final String url;
    public final String callbackUrl;

    public RequestCallback(RequestInfo info, String url, String callbackUrl) {
        this.info = info;
        this.url = url;
        this.callbackUrl = callbackUrl;
    }

    public abstract void onResponse(String token, String codeOrVerifier, String extra);
}
