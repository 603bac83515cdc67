/*
 * A WebView that calls through to WebView everywhere, except that onWindowFocusChanged catches a
 * NullPointerException from WebView so it does not propagate.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TranslateWebview extends WebView {

    public TranslateWebview(Context context) {
        super(context);
    }

    public TranslateWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    public TranslateWebview(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        try {
            // Only NullPointerException is caught here; any other exception still propagates.
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (NullPointerException npe){
            // 忽略系统 WebView 内部抛出的空指针异常
        }
    }
}
