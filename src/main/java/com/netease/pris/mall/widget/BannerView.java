/*
 * Shows feed banners in a gallery with a dot indicator and sizes its own height from the first
 * banner's cover image. bind subscribes the key through SubscribeManager. onDataLoaded stores a
 * loaded result's entries and feed config, then lays the view out again. updateLayout proceeds
 * only once a width is known; onSizeChanged supplies that width and repeats the layout on each
 * width or orientation change. onFinishInflate must have run first, because refreshViews uses the
 * gallery, adapter and indicator it sets up.
 */
package com.netease.pris.mall.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.framework.ui.view.MyGallery;
import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.widget.AdvDotIndicator;
import com.netease.logging.Logger;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomLink;
import com.netease.pris.atom.FeedDocument;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.util.BitmapUtils;
import com.netease.pris.util.ResourceUtils;

import java.util.LinkedList;

public class BannerView extends RelativeLayout implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {

    private final String TAG = "BannerView";

    /**
     * Auto-scroll interval handed to the gallery in onFinishInflate.
     */
    private final int autoScrollInterval = 5000;

    private BannerAdapter bannerAdapter;

    private String subscribeKey;
    int subscribeId;

    private MyGallery gallery;
    AdvDotIndicator dotLayout;
    
    ViewpagerBaseView viewPager;
    
    /**
     * Holds dp until onFinishInflate converts it to pixels in place; computeBannerHeight falls
     * back to it.
     */
    private int defaultHeight = 90;
    /**
     * Converted to pixels into spacing, the gap before, between and after columns.
     */
    private int spacingDp = 7;

    int spacing = 0;
    /**
     * Starts as landscape; checkSizeChanged overwrites it with the current configuration.
     */
    int orientation = Configuration.ORIENTATION_LANDSCAPE;
    int bannerHeight;
    /**
     * Stays 0 until the first size change, which keeps updateLayout from running before the view
     * is measured.
     */
    private int lastWidth;
    private int columnCount = 1;

    OnIndexSelectedListener bannerListener;

    private LinkedList banners;
    private FeedDocument bannerConfig;

    public BannerView(Context context) {
        this(context, null, 0);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scales the link's height by itemWidth over the link width, multiplying first to keep integer
     * precision: height 200, width 400 and item width 300 give 150. Without usable widths the raw
     * height is kept; without a link or href, or with a result of 0 or less, defaultHeight is
     * returned.
     */
    private int computeBannerHeight(AtomLink link, int itemWidth) {
        int bannerHeight = 0;
        if (null != link) {
            String imgUrl = link.getHref();

            if (null != imgUrl) {
                bannerHeight = link.getHeight();

                int bannerWidth = link.getWidth();
                if (itemWidth > 0 && bannerWidth > 0) {
                    bannerHeight = bannerHeight * itemWidth / bannerWidth;
                }
            }
            Logger.e(TAG, "bannerHeight = " + bannerHeight);
        }

        if (bannerHeight <= 0) {
            bannerHeight = defaultHeight;
        }
        return bannerHeight;
    }
    
    /**
     * A null or empty result keeps the previous banners and only refreshes the gallery and
     * indicator.
     */
    void onDataLoaded(AtomResult result) {
        if (null != result && null != result.entries && result.entries.size() > 0) {
            banners = result.entries;
            bannerConfig = result.feed;
            updateLayout();
        } else {
            refreshViews();
        }
    }

    /**
     * Returns true and lays out again when width or orientation differs from the recorded values;
     * both are stored first, so updateLayout sees the new ones.
     */
    private boolean checkSizeChanged() {
        Configuration cfg = getResources().getConfiguration();
        boolean needUpdate = false;

        int width = getWidth();
        if (lastWidth != width || (orientation != cfg.orientation)) {

            needUpdate = true;

            orientation = cfg.orientation;
            lastWidth = width;

            updateLayout();
        }
        return needUpdate;
    }

    private boolean updateLayout() {
        // Nothing is laid out until a width has been measured and banners exist.
        if (lastWidth == 0 || null == banners || banners.size() == 0) {
            return false;
        }

        // The column count comes from the feed config's getBannerHeight in landscape and
        // getBannerWidth otherwise, or is 1 without a config.
        if (bannerConfig != null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columnCount = bannerConfig.getBannerHeight();
            } else {
                columnCount = bannerConfig.getBannerWidth();
            }
        } else {
            columnCount = 1;
        }

        // Spacing sits before, between and after columns: width 1080, 2 columns and spacing 21
        // give (1080 - 63) / 2 = 508.
        int itemWidth = (lastWidth - ((columnCount + 1) * spacing)) / columnCount;

        AtomEntry entry = null;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            entry = (AtomEntry) banners.get(0);
            // Landscape prefers the horizontal cover and falls back to the regular cover; portrait
            // uses only the regular cover.
            AtomLink link = entry.getLink(ApiAction.ECoverHorizontal);
            if (null == link) {
                link = entry.getLink(ApiAction.EConver);
            }
            bannerHeight = computeBannerHeight(link, itemWidth);

        } else {
            entry = (AtomEntry) banners.get(0);
            bannerHeight = computeBannerHeight(entry.getLink(ApiAction.EConver), itemWidth);
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        // Created with full width when the view has no params yet; the height is set on both
        // paths.
        if (null == lp) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, bannerHeight);
        }
        lp.height = bannerHeight;
        setLayoutParams(lp);

        // Posted to the view's message queue, so the task runs after this call and the new layout
        // params are already set.
        post(new BannerLayoutTask(this));

        Logger.e(TAG, "mBannerHeight = " + this.bannerHeight);

        refreshViews();

        return true;
    }

    /**
     * Pushes the banners and column count into the adapter, then matches the indicator's dot count
     * and current dot to the gallery.
     */
    private void refreshViews() {
        bannerAdapter.setItems(banners, columnCount);
        bannerAdapter.notifyDataSetChanged();

        dotLayout.setItemCount(bannerAdapter.getCount());
        dotLayout.setCurrentIndex(gallery.getSelectedItemPosition());
    }

    public void setIndicatorState(int itemLayout, int itemBackground) {
        if (dotLayout != null) {
            dotLayout.setItemResources(itemLayout, itemBackground);
        }
    }

    public void setViewPager(final ViewpagerBaseView viewpager) {
        this.viewPager = viewpager;
    }

    public void setListener(OnIndexSelectedListener listener) {
        this.bannerListener = listener;
    }

    PrisCallback subscribeListener = new BannerRequestCallback(this);

    /**
     * Registers the callback and stores the request id for key; a stored key also lets
     * onAttachedToWindow register again after a detach.
     */
    public void bind(String key) {
        subscribeKey = key;
        SubscribeManager.getInstance().addListener(subscribeListener);
        subscribeId = SubscribeManager.getInstance().getSubscribeId(key);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (null != subscribeKey) {
            SubscribeManager.getInstance().addListener(subscribeListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Always unregistered on detach; onAttachedToWindow adds it back only when bind has been
        // called.
        SubscribeManager.getInstance().removeListener(subscribeListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        gallery = (MyGallery) ResourceUtils.findViewByName(getContext(), "gallery", this);
        gallery.setAutoScrollInterval(autoScrollInterval);
        gallery.setOnItemSelectedListener(this);
        gallery.setOnItemClickListener(this);

        bannerAdapter = new BannerAdapter(this);
        gallery.setAdapter(bannerAdapter);

        dotLayout = (AdvDotIndicator) ResourceUtils.findViewByName(getContext(), "headline_indicator", this);
        setIndicatorState(ResourceUtils.getLayoutId(getContext(), "head_advertisment_item"),
                ResourceUtils.getDrawableId(getContext(), "advindicator_dots"));

        // Both values are pixels from here on.
        defaultHeight = BitmapUtils.dipToPx(getContext(), defaultHeight);
        spacing = BitmapUtils.dipToPx(getContext(), spacingDp);
    }

    private View.OnClickListener itemClickListener = new BannerItemClickListener(this);

    /**
     * A gallery item is a LinearLayout holding one banner per column. The gallery's last touch
     * point is tested against each visible child's hit rectangle, and the first child containing
     * it goes to itemClickListener. A touch outside every child does nothing.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        LinearLayout v = (LinearLayout) view;
        int[] offset = gallery.getLastTouchPosition();

        int childCount = v.getChildCount();

        Rect r = new Rect();

        for (int i = 0; i < childCount; i++) {
            View childView = v.getChildAt(i);
            if (null != childView && childView.getVisibility() == View.VISIBLE) {
                childView.getHitRect(r);
                if (r.contains(offset[0], offset[1])) {
                    itemClickListener.onClick(childView);
                    break;
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
        // Keeps the indicator's current dot on the gallery's selection.
        dotLayout.setCurrentIndex(gallery.getSelectedItemPosition());
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // lastWidth first becomes non-zero here, so banners that arrived before measuring get laid
        // out at this point.
        checkSizeChanged();
    }
}
