/*
 * Image view that fetches its picture from a url through ImageLoader. setParams must be called
 * first to fix the image type, requested size, sample size and quality. setUrl then starts a load
 * with those values and UrlImageCallback. If setUrl runs before setParams, the url is only stored
 * and no load starts until setUrl is called again.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.netease.framework.ShadowImageView;
import com.netease.imageloader.ImageLoader;

import java.security.InvalidParameterException;

public class UrlImageView extends ShadowImageView {

    private static final String TAG = UrlImageView.class.getSimpleName();

    private final boolean active = false;

    private int imageType;
    private int reqWidth;
    private int reqHeight;
    private int sampleSize;
    private int quality;

    private boolean paramsReady = false;

    private String url = null;

    /**
     * A new key buffer is created for each load and passed to the loader together with the
     * callback.
     */
    StringBuilder urlKey = null;

    private UrlImageCallback callback = null;

    public UrlImageView(Context context) {
        super(context);
        initCallback();
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCallback();
    }

    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCallback();
    }

    private void initCallback() {
        callback = new UrlImageCallback(this);
    }

    /**
     * A null or empty url is ignored and the previous url stays.
     */
    synchronized public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
            // Without parameters no request is made; setParams does not start one later.
            if (paramsReady) {
                urlKey = new StringBuilder();
                ImageLoader.getInstance().loadImageWithFlags(
                        urlKey,
                        imageType,
                        this.url,
                        callback,
                        reqWidth,
                        reqHeight,
                        sampleSize,
                        quality);
            }
        }
    }

    /**
     * 设置参数列表
     * 
     * @param params 参数数组,按照
     *            imageType_reqWidth_reqHeight_sampleSize_quality顺序排列,数量不得小于5
     */
    public void setParams(Object... params) {
        // Fewer than five values clear paramsReady and throw. The first five must be Integers, and
        // any extras are ignored. A non-Integer value throws ClassCastException after the earlier
        // fields have been written.
        if (params.length < 5) {
            paramsReady = false;
            throw new InvalidParameterException("params not valid...");
        }
        this.imageType = (Integer) params[0];
        this.reqWidth = (Integer) params[1];
        this.reqHeight = (Integer) params[2];
        this.sampleSize = (Integer) params[3];
        this.quality = (Integer) params[4];
        paramsReady = true;
    }
}
