/*
 * Feeds page-start events for two addresses to an InfoWebViewClient bound to an inflated sign-in
 * view whose handler records the code it is given. The authorize address must neither reach the
 * handler nor make the client load HTML of its own into the web view, and the redirect carrying
 * code=abc must pass "abc" to the handler.
 */
package com.netease.pris.hd.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.LayoutInflater;

import com.netease.note.core.RequestCallback;
import com.netease.pris.hd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The in-pager sign-in page: the authorize page itself loads, and only the redirect to the
 * callback address is caught and handed to the login step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfoWebViewClientTest {

    @Test
    public void onlyTheCallbackRedirectIsCaught() {
        InfoCustomBindView view = (InfoCustomBindView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.info_custom_bind_layout, null);
        // Written by the anonymous handler, so it stays null until onResponse runs.
        final String[] code = new String[1];
        // The first address is the one the page starts at, read back below as bindHandler.url; the
        // second is the redirect address the client watches for.
        view.bindHandler = new RequestCallback(null, "http://api.example/oauth2/authorize?client_id=7",
                "http://reader.example/redirect_uri") {
            public void onResponse(String token, String codeOrVerifier, String extra) {
                code[0] = codeOrVerifier;
            }
        };
        InfoWebViewClient client = new InfoWebViewClient(view);

        client.onPageStarted(view.webView, view.bindHandler.url, null);
        assertNull(code[0]);
        // No loadDataWithBaseURL call means the client let the authorize page load as it is.
        assertNull(shadowOf(view.webView).getLastLoadDataWithBaseURL());

        // The query value code=abc must arrive as the second onResponse argument; state=1 is not
        // checked.
        client.onPageStarted(view.webView, "http://reader.example/redirect_uri?code=abc&state=1", null);
        assertEquals("abc", code[0]);
    }
}
