package com.netease.pris.hd.webview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.netease.pris.hd.activity.ActivityStack;

/**
 * Touch listener of MyWeb: a double tap closes the topmost activity.
 */
class MyWebGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final MyWeb webView;

    MyWebGestureListener(MyWeb webView) {
        this.webView = webView;
    }

    /**
     * A double tap closes the topmost activity on the stack, and returning true consumes the tap.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        ActivityStack.getInstance().finishTop();
        return true;
    }
}
