/*
 * Gesture listener that drives the owner's paging flags. A double tap finishes the top activity,
 * and a down arms snapPending and clears scrollOffset. A fling or scroll marks the view as
 * settling, and a fling also marks it as animating. A single tap up returns to the current page
 * when selectingAtDown is set.
 */
package com.netease.pris.hd.view.webview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.netease.pris.hd.activity.ActivityStack;

/**
 * [含分页逻辑的WebView，此类为Touch事件监听器]
 */
class MyWebViewGestureListener extends GestureDetector.SimpleOnGestureListener
{
    final MyWebView webView;

    //
    // 构造函数
    //
    MyWebViewGestureListener(MyWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        ActivityStack.getInstance().finishTop();
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        webView.snapPending = true;
        webView.scrollOffset = 0;
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        webView.settling = true;
        webView.animating = true;
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        webView.settling = true;
        // Follows the finger only after a down has armed snapPending, and not while an animation
        // runs or skipSnap is set.
        if (webView.snapPending && !webView.animating && !webView.skipSnap) {
            webView.scrollByDelta((int) distanceX);
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (webView.selectingAtDown) {
            webView.scrollToCurrentPage();
        }
        return super.onSingleTapUp(e);
    }
}
