package com.netease.pris.hd.webview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The article web view: the factory builds the adapter of the running SDK, which runs queued
 * page actions at once, and the page status from the page script decides which drags it may take.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebAdapterTest {

    @Test
    public void theFactoryBuildsTheAdapterOfTheSdk() {
        WebAdapter web = WebAdapterFactory.createWebView(RuntimeEnvironment.getApplication());
        assertTrue(web instanceof WebV16);
        final boolean[] ran = new boolean[1];
        web.postSafely(new Runnable() {
            public void run() {
                ran[0] = true;
            }
        });
        assertTrue(ran[0]);
    }

    @Test
    public void thePageStatusGatesEachDirection() {
        MyWeb web = new MyWeb(RuntimeEnvironment.getApplication());
        web.setPageStatus(0);
        assertFalse(web.canScroll(5));
        assertFalse(web.canScroll(-5));
        web.setPageStatus(1);
        assertFalse(web.canScroll(5));
        assertTrue(web.canScroll(-5));
        web.setPageStatus(3);
        assertTrue(web.canScroll(5));
        assertFalse(web.canScroll(-5));
        web.setPageStatus(2);
        assertTrue(web.canScroll(5) && web.canScroll(-5));
    }
}
