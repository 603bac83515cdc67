/*
 * Asks a picture service for the parameters of one picture key and then starts the real image
 * download. doWork sends the key appended to a fixed base URL. The reply text arrives in
 * onFailure, where it is parsed as JSON, turned into an image URL by ImageUrlBuilder and submitted
 * as a new ImageTask that reports to this task's listener.
 */
package com.netease.pris.transaction;

import com.netease.framework.http.HttpRequest;
import com.netease.framework.task.PendingTask;
import com.netease.image.crop.ImageUrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class PicFetchTask extends PendingTask {

    String picKey;

    int width;

    int height;

    int quality;

    private static final String PIC_URL_BASE = "http://203.0.113.10/reader/?pic=";

    protected PicFetchTask(String key, int w, int h, byte quality) {
        super(1004);
        picKey = key;
        width = w;
        height = h;
        this.quality = quality;
    }

    @Override
    public void doWork() {
        HttpRequest req = new HttpRequest(PIC_URL_BASE + picKey);
        notifyResult(req);
    }

    @Override
    protected void onSuccess(int state, Object object) {
        // A success here is passed on as a failure that carries the same object.
        notifyFailure(0, object);
    }

    @Override
    protected void onFailure(int state, Object object) {
        // Any reply that is not a string fails with a null object.
        if (object != null && object instanceof String) {
            try {
                JSONObject json = new JSONObject((String) object);
                String result = ImageUrlBuilder
                        .buildImageUrl(picKey, width, height, json);
                // Sizes of -1 keep the built URL without a "%local" suffix, so the image is
                // neither scaled nor cropped. The result is circled, and cached bitmaps are
                // decoded.
                PendingTask task = ImageTask.scaledImage(result, true, true,
                        quality, -1, -1);
                task.setListener(getListener());
                getTaskManager().submit(task);
            } catch (JSONException e) {
                // Malformed JSON fails with the parser's message, and no image task is started.
                e.printStackTrace();
                notifyFailure(0, e.getMessage());
            }
        } else {
            notifyFailure(0, null);
        }
    }

}
