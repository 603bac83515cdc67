package com.netease.pris.hd.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;
import com.netease.pris.protocol.AtomResult;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The article page's replies reach it by transaction type: a favorite add (501), a favorite
 * removal (502) and a praise (1500) each land on the request they answer, and a reply for another
 * request id changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleReplyRoutingTest {
    private HttpStandIn server;

    @Before
    public void startServer() throws Exception {
        // Whatever the app sends at start goes to the local stand-in.
        server = new HttpStandIn();
        server.useAsProxy();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void repliesLandOnTheRequestTheyAnswer() {
        ArticleContentView view = (ArticleContentView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.articlecontentview, null);
        AtomResult article = new AtomResult();
        article.entries.add(new AtomEntry());
        view.articleResult = article;

        view.praiseTaskId = 7;
        view.commentListener.onCallbackDispatch(501, 8, 0, new AtomResult());
        assertFalse(view.isFavorite);
        view.commentListener.onCallbackDispatch(501, 7, 0, new AtomResult());
        assertTrue(view.isFavorite);
        assertEquals(-1, view.praiseTaskId);

        view.praiseTaskId = 9;
        view.commentListener.onCallbackDispatch(502, 9, 0, new AtomResult());
        assertFalse(view.isFavorite);

        view.praiseResultId = 11;
        view.commentListener.onCallbackDispatch(1500, 11, 0, new AtomResult());
        assertTrue(view.praised);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
