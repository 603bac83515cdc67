/*
 * Inflates several mall pages from their layouts, sets the fields a test needs directly and calls
 * one handler each: a configuration change, an adapter setup, a subscribe reply, tab clicks and a
 * scroll-state change. inflate finds the layout by name through ResourceUtils. boutiqueTab builds
 * a tab adapter over a given cursor, so that the subscribe test can count requeries per tab, and
 * tab searches the view tree depth-first for a TextView by its text.
 */
package com.netease.pris.mall.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.mall.view.adapter.BookListAdapter;
import com.netease.pris.mall.view.adapter.InfoBoutiqueAdapter;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.util.ResourceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * Faults mended in the mall pages: each test fails on the code as first committed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MallSlipsTest {

    /**
     * Returns Object, so each caller casts to the view class at its layout's root.
     */
    static Object inflate(String layout) {
        Context context = RuntimeEnvironment.getApplication();
        return LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, layout), null);
    }

    /** A rotation rebuilds the list adapter; it must keep "no more pages", not the screen size. */
    @Test
    public void rotationKeepsTheMoreFlag() {
        BookRecommendMoreViewHd view = (BookRecommendMoreViewHd) inflate("bookstore_hd_recommend_more");
        view.adapter = new BookListAdapter(view.getContext(), 2, null, false);
        // A configuration copied from the view's own leaves the screen as it is, so only the
        // handler's rebuild is under test.
        view.handleConfigurationChange(new Configuration(view.getResources().getConfiguration()));
        assertFalse(view.adapter.isHasMore());
    }

    /** Tabs are cached by tab index; a rotation must re-column every cached tab, not keys 0..n-1. */
    @Test
    public void rotationReachesTabsCachedUnderAnyIndex() {
        InfoBoutiqueView view = (InfoBoutiqueView) inflate("info_boutique_layout");
        view.adapters = new SparseArray();
        InfoBoutiqueAdapter tab2 = new InfoBoutiqueAdapter(view.subscribedIds, view.getContext(),
                ResourceUtils.getLayoutId(view.getContext(), "mall_list_item_bg_layout"),
                ResourceUtils.getLayoutId(view.getContext(), "info_boutique_item_layout"), 1, null);
        // With this one entry size() is 1, so walking keys 0 to 0 would never reach the tab at key
        // 2.
        view.adapters.put(2, tab2);
        view.handleConfigurationChange(new Configuration(view.getResources().getConfiguration()));
        // A different adapter object at key 2 shows the tab was rebuilt.
        assertNotSame(tab2, view.adapters.get(2));
    }

    /** Rebuilding a category list drops the loads still queued for the old one. */
    @Test
    public void adapterSetupDropsQueuedWork() {
        InfoCategorysViewHd view = (InfoCategorysViewHd) inflate("info_category_hd");
        // The handler runs on the main looper, which this test never idles, so a posted runnable
        // stays queued until something removes it.
        view.workHandler = new LooperHandler(Looper.getMainLooper());
        Runnable queued = new Runnable() {
            @Override
            public void run() {
            }
        };
        // The one-second delay keeps the runnable pending while the setup task runs.
        view.workHandler.postDelayed(queued, 1000);
        // run() is called directly on the test thread, not posted.
        new AdapterSetupTask(new ViewDataLoader(view)).run();
        // hasCallbacks is false only if the setup removed the pending runnable.
        assertFalse(view.workHandler.hasCallbacks(queued));
    }

    /** A subscribe refreshes every tab loaded so far, also one past a tab never opened. */
    @Test
    public void subscribeRefreshesTabsLoadedPastAnUnopenedOne() throws Exception {
        InfoBoutiqueView view = (InfoBoutiqueView) inflate("info_boutique_layout");
        // Three child tabs, at indices 0 to 2, each with its own URL.
        view.category = new SubCenterCategory(new JSONObject("{\"name\":\"Boutique\",\"type\":10,\"child\":["
                + "{\"name\":\"Picks\",\"url\":\"http://boutique.test/0\"},"
                + "{\"name\":\"News\",\"url\":\"http://boutique.test/1\"},"
                + "{\"name\":\"Life\",\"url\":\"http://boutique.test/2\"}]}"));
        // Adapters go in at keys 0 and 2 only, so tab 1 has never been opened.
        view.addedSubIds = new LinkedList();
        view.adapters = new SparseArray();
        final int[] requeries = {0};
        // Overriding requery counts how often tab 2's cursor is refreshed.
        Cursor tab2 = new MatrixCursor(new String[] {"_id"}) {
            @Override
            public boolean requery() {
                requeries[0]++;
                return super.requery();
            }
        };
        view.adapters.put(0, boutiqueTab(view, new MatrixCursor(new String[] {"_id"})));
        view.adapters.put(2, boutiqueTab(view, tab2));
        AtomResult result = new AtomResult();
        AtomEntry subscribed = new AtomEntry();
        subscribed.setId("s-life");
        result.entries.add(subscribed);
        // Tags the reply with the decimal hash code of tab 2's URL.
        result.setTags(Arrays.asList(String.valueOf("http://boutique.test/2".hashCode())));
        new InfoBoutiqueSubsListener(view).onProtocolEvent(5, result);
        // Exactly one requery shows that tab 2 was reached past the gap at tab 1, and only once.
        assertEquals(1, requeries[0]);
    }

    /**
     * Built the same way as the tab in the rotation test; only the cursor differs per tab.
     */
    static InfoBoutiqueAdapter boutiqueTab(InfoBoutiqueView view, Cursor cursor) {
        return new InfoBoutiqueAdapter(view.subscribedIds, view.getContext(),
                ResourceUtils.getLayoutId(view.getContext(), "mall_list_item_bg_layout"),
                ResourceUtils.getLayoutId(view.getContext(), "info_boutique_item_layout"), 1, cursor);
    }

    /** The search page's category tabs can be switched again and again before any search. */
    @Test
    public void searchCategoriesSwitchBeforeAnySearch() throws Exception {
        InfoSearchView view = (InfoSearchView) inflate("info_search");
        // The search category has three child tabs: All, News and Books.
        view.setPagerData(null, new SubCenterCategory(new JSONObject("{\"name\":\"Search\",\"type\":4,"
                + "\"child\":[{\"name\":\"All\",\"url\":\"http://search.test/all\"},"
                + "{\"name\":\"News\",\"url\":\"http://search.test/news\"},"
                + "{\"name\":\"Books\",\"url\":\"http://search.test/books\"}]}")));
        // Two tab clicks in a row with no search between them; the second must still move the URL.
        tab(view, "News").performClick();
        tab(view, "Books").performClick();
        // categoryUrl follows the last tab clicked.
        assertEquals("http://search.test/books", view.categoryUrl);
    }

    static View tab(View root, String text) {
        // A TextView matches on its whole text; otherwise the children are searched in order and
        // the first hit wins. Null comes back when nothing matches, and the caller's performClick
        // would then throw.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = tab(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** A scroll-state change may arrive before a list has its adapter. */
    @Test
    public void scrollBeforeTheAdapterExists() {
        BookRecommendMoreViewHd more = (BookRecommendMoreViewHd) inflate("bookstore_hd_recommend_more");
        // Each of the three list views gets an idle scroll state straight after inflation, before
        // any adapter is set; the test passes if none of the calls throws.
        new BookRecommendScrollListener(more).onScrollStateChanged(more.listView,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        BookCategoryView category = (BookCategoryView) inflate("bookstore_category");
        new CategoryScrollListener(category).onScrollStateChanged(category.listView,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        InfoCategorysViewHd info = (InfoCategorysViewHd) inflate("info_category_hd");
        info.onScrollStateChanged(info.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
