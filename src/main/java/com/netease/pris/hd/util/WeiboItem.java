/*
 * Custom row view for an account-backed feed, inflated from XML. onFinishInflate finds the child
 * views and setItem stores the entry. bindAccountState then reads stored account records to show a
 * bind prompt, an authorization failure in red, or the bound account name in gray, with or without
 * the add button. loadCover fetches the thumbnail into coverKey for WeiboImageCallback. Tapping
 * the add area disables it, shows a spinning LoadingView and passes the entry to the listener, and
 * updateSubscribe then removes the spinner and sets the final button state. setItem must run
 * before bindAccountState, updateAddButton or a tap, since they read item.
 */
package com.netease.pris.hd.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.note.core.RequestInfo;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.SubscribeState;
import com.netease.pris.hd.R;
import com.netease.pris.hd.widget.LoadingView;
import com.netease.pris.storage.WeiboAccountStore;

public class WeiboItem extends LinearLayout implements View.OnClickListener {
    Context context;

    WeiboItemListener listener;

    public AtomEntry item;

    public LinearLayout addLayout;

    public LoadingView loadingView;

    public ImageView coverView;

    public TextView categoryView;

    public TextView actionText;

    public ImageView arrowView;

    public View rootView;

    /**
     * Reused key buffer that loadCover clears and passes to ImageLoader; WeiboImageCallback
     * compares each incoming key with its text.
     */
    StringBuilder coverKey = new StringBuilder();

    ImageCallback imageCallback = new WeiboImageCallback(this);

    /**
     * Used by layout inflation; child lookups wait for onFinishInflate, because the children do
     * not exist yet here.
     */
    public WeiboItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WeiboItem(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addLayout = (LinearLayout) findViewById(R.id.line_weibo_add);
        addLayout.setOnClickListener(this);
        coverView = (ImageView) findViewById(R.id.weibo_icon);
        categoryView = (TextView) findViewById(R.id.weibo_cate);
        actionText = (TextView) findViewById(R.id.weibo_click);
        arrowView = (ImageView) findViewById(R.id.weibo_arrow);
        // Created once here but added to addLayout only when the add area is tapped.
        loadingView = new LoadingView(context);
    }

    /**
     * True only for the four listed feed types, and only when the current stored account for that
     * type exists and is enabled. Every other type returns false without a lookup.
     */
    private boolean hasAccount(FeedType weiboType) {
        boolean result = false;
        // Switching on a null type throws NullPointerException.
        switch (weiboType) {
            case SinaMblog:
            case NetEaseMblog:
            case GoogleReader:
            case YoudaoReader:
                RequestInfo info = WeiboAccountStore
                        .loadCurrentAccount(WeiboAccountStore
                                .getWeiboTypeCode(weiboType));
                result = ((info != null) && (info.isEnabled()));
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Counterpart of hasAccount: true when the stored account exists but is disabled. A missing
     * account makes both methods false.
     */
    private boolean isAuthFailed(FeedType weiboType) {
        boolean result = false;
        switch (weiboType) {
            case SinaMblog:
            case NetEaseMblog:
            case GoogleReader:
            case YoudaoReader:
                RequestInfo info = WeiboAccountStore.loadCurrentAccount(WeiboAccountStore.getWeiboTypeCode(weiboType));
                result = ((info != null) && (!info.isEnabled()));
                break;
            default:
                break;
        }

        return result;
    }

    public void setItem(final AtomEntry item) {
        this.item = item;
    }

    /**
     * On success, only the entry with the same id becomes subscribed, with the spinner stopped and
     * removed and the button disabled in the selected look. On failure, for any entry, the spinner
     * is removed and the button is re-enabled with the empty look.
     */
    public void updateSubscribe(AtomEntry item, boolean bSubscribed) {
        if (bSubscribed) {
            if (this.item.getId().equals(item.getId())) {
                this.item.setSubscribeState(SubscribeState.ESubscribed);
                loadingView.stopAnimation();
                loadingView.setVisibility(GONE);
                addLayout.removeView(loadingView);
                addLayout.setBackgroundResource(R.drawable.contentc_add_btn_selected);
                addLayout.setEnabled(false);
            }
        } else {
            addLayout.removeView(loadingView);
            addLayout.setBackgroundResource(R.drawable.content_add_btn_empty);
            addLayout.setEnabled(true);
        }
    }

    public void setListener(WeiboItemListener listener) {
        this.listener = listener;
    }

    public void setActionText(String text) {
        actionText.setText(text);
    }

    /**
     * Chooses what the row shows from the account state of item's customization type. With no
     * enabled account, the arrow shows, the add area hides, and the text becomes the failure
     * message in red when a disabled account exists, or the bind prompt otherwise. With an
     * account, the first branch whose title or type matches sets the add area and arrow and shows
     * the name of the account loaded by that branch's code. The return value is false.
     */
    public boolean bindAccountState() {
        if (!hasAccount(item.getCustomizationType())) {
            this.arrowView.setVisibility(View.VISIBLE);
            this.addLayout.setVisibility(View.GONE);
            if (isAuthFailed(item.getCustomizationType())) {
                actionText.setText(context.getResources().getText(R.string.weibo_authorization_fail));
                actionText.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                actionText.setText(context.getResources().getText(R.string.bind_weibo));
            }
        } else {
            String account = RequestManager.getInstance().getUserAccountOrDefault();
            // Starts empty, so an entry that matches no branch, or has no stored account of the
            // branch's code, shows blank text.
            String actionTextStr = "";
            // String.equals against the CharSequence from getText matches only when getText
            // returns a plain String. The title is checked before the type, and the branches are
            // tried in order.
            if (item.getTitle().equals(context.getResources().getText(R.string.sina_weibo))
                    || item.getCustomizationType() == FeedType.SinaMblog) {
                this.arrowView.setVisibility(View.INVISIBLE);
                this.addLayout.setVisibility(View.VISIBLE);
                // Each lookup runs twice, once for the null check and once to read the name, and
                // the per-type code is passed unchanged.
                if (WeiboAccountStore.loadAccountByType(context, account, 3) != null) {
                    actionTextStr = WeiboAccountStore.loadAccountByType(context, account,
                            3).getName();
                }
            } else if (item.getTitle().equals(context.getResources().getText(R.string.netease_weibo))
                    || item.getCustomizationType() == FeedType.NetEaseMblog) {
                this.arrowView.setVisibility(View.INVISIBLE);
                this.addLayout.setVisibility(View.VISIBLE);
                if (WeiboAccountStore.loadAccountByType(context, account, 1) != null) {
                    actionTextStr = WeiboAccountStore.loadAccountByType(context, account,
                            1).getName();
                }
            } else if (item.getTitle().equals(context.getResources().getText(R.string.google_reader_weibo))
                    || item.getCustomizationType() == FeedType.GoogleReader) {
                // For this type and the next, both arrow and add area are GONE, so only the text
                // shows.
                this.arrowView.setVisibility(View.GONE);
                this.addLayout.setVisibility(View.GONE);
                if (WeiboAccountStore.loadAccountByType(context, account, -2) != null) {
                    actionTextStr = WeiboAccountStore.loadAccountByType(context, account,
                            -2).getName();
                }
                // The content fallback runs only when a stored account exists but its name is
                // null; with no stored account, the text stays empty.
                if (actionTextStr == null) {
                    actionTextStr = item.getContent();
                }
            } else if (item.getTitle().equals(context.getResources().getText(R.string.youdao_reader_weibo))
                    || item.getCustomizationType() == FeedType.YoudaoReader) {
                this.arrowView.setVisibility(View.GONE);
                this.addLayout.setVisibility(View.GONE);
                if (WeiboAccountStore.loadAccountByType(context, account, -3) != null) {
                    actionTextStr = WeiboAccountStore.loadAccountByType(context, account,
                            -3).getName();
                }
                if (actionTextStr == null) {
                    actionTextStr = item.getContent();
                }
            }

            actionText.setText(actionTextStr);
            // Gray is set on every account-present path, replacing a red colour left by an earlier
            // failure bind of this view.
            actionText.setTextColor(context.getResources().getColor(R.color.gray));
        }

        return false;
    }

    /**
     * Loads the entry's EConverThumbnail link with scale type 0 and no output size; with no url,
     * nothing is requested.
     */
    public void loadCover(AtomEntry item) {
        // Clearing first drops the previous request's key even when there is no url to load.
        coverKey.delete(0, coverKey.length());
        String url = item.getLinkHref(ApiAction.EConverThumbnail);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().loadImage(coverKey, 0, url,
                    imageCallback, 1, 0);
        }
    }

    /**
     * Sets the add button from the stored entry: selected and disabled when subscribed, empty and
     * enabled otherwise. changed is never set, so the result is false.
     */
    public boolean updateAddButton() {
        boolean changed = false;
        if (item.isSubscribed()) {
            addLayout.setBackgroundResource(R.drawable.contentc_add_btn_selected);
            addLayout.setEnabled(false);
        } else {
            addLayout.setBackgroundResource(R.drawable.content_add_btn_empty);
            addLayout.setEnabled(true);
        }
        return changed;
    }

    /**
     * Shows the title of the entry passed in, not of the stored item.
     */
    public void setCategory(AtomEntry item) {
        categoryView.setText(item.getTitle());
    }

    /**
     * Disables addLayout at once, so further taps are ignored until updateSubscribe runs. The
     * spinner is added beside the area's existing children rather than replacing them, and the
     * stored item itself, not a copy, goes to the listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_weibo_add:
                addLayout.setEnabled(false);
                addLayout.setBackgroundResource(R.drawable.contentc_add_btn_normal);
                addLayout.setGravity(Gravity.CENTER);
                addLayout.addView(loadingView);
                loadingView.startAnimation();

                // Without a listener, the area stays disabled with the spinner running.
                if (listener != null) {
                    listener.onItemAction(item, this);
                }
                break;
            default:
                break;
        }
    }
}
