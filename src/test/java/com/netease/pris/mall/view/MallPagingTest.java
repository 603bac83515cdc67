/*
 * Drives BookRecommendMoreViewHd's data listener with hand-built feed replies and checks its
 * paging state. page() makes an empty feed and adds a link with rel="next" only when it is given a
 * URL. The test goes through a reply for another task id, a reply with a next link, a load of that
 * next page, and a last reply with no link, after which a further load must not start a request.
 */
package com.netease.pris.mall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;

import com.netease.pris.atom.FeedDocument;
import com.netease.pris.mall.view.adapter.BookListAdapter;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.util.ResourceUtils;
import com.netease.xml.XmlElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Paging of the mall's book lists: a page reply's "next" link keeps paging open, a reply without
 * one ends it, and only the reply to the pending request counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MallPagingTest {

    static AtomResult page(String next) {
        AtomResult result = new AtomResult();
        result.feed = new FeedDocument();
        // A null next gives a feed with no link at all, the shape of a last page.
        if (next != null) {
            XmlElement link = result.feed.createChild("link", null);
            link.addAttribute("rel", "next");
            link.addAttribute("href", next);
        }
        return result;
    }

    static BookRecommendMoreViewHd moreView() {
        Context context = RuntimeEnvironment.getApplication();
        BookRecommendMoreViewHd view = (BookRecommendMoreViewHd) LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "bookstore_hd_recommend_more"), null);
        view.categoryId = "http://bookstore.test/list";
        // Each test gets a new adapter; only its has-more flag is read.
        view.adapter = new BookListAdapter(context, 2, null, false);
        return view;
    }

    @Test
    public void nextLinkKeepsPagingOpenUntilAPageHasNone() {
        BookRecommendMoreViewHd view = moreView();
        // Task 3 is pending, and replies are matched against this id.
        view.loadTaskId = 3;

        view.dataListener.onProtocolEventFlag(4, page("http://bookstore.test/other"), false);
        // The reply for task 4 is ignored, so the pending id stays 3.
        assertEquals(3, view.loadTaskId);

        view.dataListener.onProtocolEventFlag(3, page("http://bookstore.test/list?p=2"), false);
        assertEquals("http://bookstore.test/list?p=2", view.nextPageUrl);
        assertTrue(view.adapter.isHasMore());

        // Loading the next page sets a new pending id, which is not -1 while the request is in
        // flight.
        view.loadNextPage();
        int pending = view.loadTaskId;
        assertNotEquals(-1, pending);

        view.dataListener.onProtocolEventFlag(pending, page(null), false);
        assertFalse(view.adapter.isHasMore());
        view.loadNextPage();
        // -1 after the call shows that no request started once has-more was false.
        assertEquals(-1, view.loadTaskId);
    }
}
