package com.netease.pris.mall.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.AbsListView;

import com.netease.pris.mall.view.adapter.BookListAdapter;
import com.netease.pris.mall.view.adapter.InfoBoutiqueAdapter;
import com.netease.pris.util.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Faults mended in the mall pages: each test fails on the code as first committed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MallSlipsTest {

    static Object inflate(String layout) {
        Context context = RuntimeEnvironment.getApplication();
        return LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, layout), null);
    }

    /** A rotation rebuilds the list adapter; it must keep "no more pages", not the screen size. */
    @Test
    public void rotationKeepsTheMoreFlag() {
        BookRecommendMoreViewHd view = (BookRecommendMoreViewHd) inflate("bookstore_hd_recommend_more");
        view.adapter = new BookListAdapter(view.getContext(), 2, null, false);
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
        view.adapters.put(2, tab2);
        view.handleConfigurationChange(new Configuration(view.getResources().getConfiguration()));
        assertNotSame(tab2, view.adapters.get(2));
    }

    /** Rebuilding a category list drops the loads still queued for the old one. */
    @Test
    public void adapterSetupDropsQueuedWork() {
        InfoCategorysViewHd view = (InfoCategorysViewHd) inflate("info_category_hd");
        view.workHandler = new LooperHandler(Looper.getMainLooper());
        Runnable queued = new Runnable() {
            @Override
            public void run() {
            }
        };
        view.workHandler.postDelayed(queued, 1000);
        new AdapterSetupTask(new ViewDataLoader(view)).run();
        assertFalse(view.workHandler.hasCallbacks(queued));
    }

    /** A scroll-state change may arrive before a list has its adapter. */
    @Test
    public void scrollBeforeTheAdapterExists() {
        BookRecommendMoreViewHd more = (BookRecommendMoreViewHd) inflate("bookstore_hd_recommend_more");
        new BookRecommendScrollListener(more).onScrollStateChanged(more.listView,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        BookCategoryView category = (BookCategoryView) inflate("bookstore_category");
        new CategoryScrollListener(category).onScrollStateChanged(category.listView,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        InfoCategorysViewHd info = (InfoCategorysViewHd) inflate("info_category_hd");
        info.onScrollStateChanged(info.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
