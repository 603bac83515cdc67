/*
 * Requests a short form of one long URL. doWork sends the long URL as the "q" parameter to a fixed
 * service address. A string reply arrives through onFailure and is delivered as a success with
 * state 0, and any other outcome becomes a failure.
 */
package com.netease.pris.transaction;

import com.netease.framework.http.HttpRequest;
import com.netease.framework.task.PendingTask;

public class ShortUrlTask extends PendingTask {

    String longUrl;

    private static final String SHORT_URL = "http://short.example/" + "generateOShort";

    protected ShortUrlTask(String url) {
        super(6);
        longUrl = url;
    }

    public static ShortUrlTask create(String url) {
        return new ShortUrlTask(url);
    }

    @Override
    public void doWork() {
        HttpRequest req = new HttpRequest(SHORT_URL);
        req.addParam("q", longUrl);
        notifyResult(req);
    }

    @Override
    protected void onSuccess(int state, Object object) {
        // A success from the request is passed on as a failure with the same state and object.
        notifyFailure(state, object);
    }

    @Override
    protected void onFailure(int state, Object object) {
        if (object != null && object instanceof String) {
            notifySuccess(0, object);
        } else {
            notifyFailure(0, null);
        }
    }

}
