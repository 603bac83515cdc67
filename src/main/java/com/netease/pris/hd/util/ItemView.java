/*
 * Builds one row of a content list. It inflates the vlist layout, binds an AtomEntry's title,
 * intro, rating, refresh time and thumbnail, and drives an add button that subscribes to the
 * entry. For book entries, bindBookState shows the book template and, depending on download state,
 * a notice or a download progress bar read from the book store. Tapping the add area either shows
 * a dialog for two download states or replaces the area's contents with a spinning LoadingView and
 * passes a copy of the entry to the listener; updateSubscribe later removes the spinner and sets
 * the button's final look. Cover images arrive through ItemImageCallback, which checks coverKey
 * and state.
 */
package com.netease.pris.hd.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.SubscribeState;
import com.netease.pris.hd.R;
import com.netease.pris.hd.widget.LoadingView;
import com.netease.pris.reader.page.ReadingProgress;
import com.netease.pris.storage.BookStore;
import com.netease.xml.XmlElement;

public class ItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Dialog kind that onClick passes to showDialog when a book's download state is 16.
     */
    private static final int TYPE_NOT_SUPPORT = 102;

    /**
     * Dialog kind that onClick passes to showDialog when a book's download state is 32.
     */
    private static final int TYPE_NEW_VERSION = 103;

    Context context;

    LayoutInflater inflater;

    ItemViewListener listener;

    TextView titleView;

    TextView introView;

    RatingBar ratingBar;

    TextView refreshTimeView;

    LinearLayout addLayout;

    ImageView arrowView;

    LoadingView loadingView;

    ImageView extraIcon;

    AtomEntry item;

    /**
     * ItemImageCallback accepts and applies a bitmap only while this is 0.
     */
    int state = 0;

    ImageView iconView;

    ImageView bookCover;

    ProgressBar downloadProgressBar;

    /**
     * Reused key buffer: setItem clears it and passes it to ImageLoader, and ItemImageCallback
     * compares each incoming key with its text.
     */
    StringBuilder coverKey = new StringBuilder();

    /**
     * Created once per view and reused for every cover load of this row.
     */
    ImageCallback imageCallback = new ItemImageCallback(this);

    public ItemView(Context context, AtomEntry item) {
        super(context);
        this.context = context;
        this.item = item;
        inflater = LayoutInflater.from(this.context);
        // Inflating here assigns every view field before any setter can run; the setters rely on
        // those views being present.
        inflateView();
    }

    /**
     * Builds and shows an alert for TYPE_NOT_SUPPORT, which has only an acknowledge button, or
     * TYPE_NEW_VERSION, which offers an update that starts CheckVersionService, or cancel. Any
     * other type shows the first builder with no title, message or buttons.
     */
    private void showDialog(final int type, final AtomEntry entry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        switch (type) {
            case TYPE_NOT_SUPPORT:
                builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.main_book_not_support);
                builder.setMessage(R.string.main_book_not_support_desc);
                builder.setPositiveButton(
                        R.string.main_bt_know, new DismissListener(this));
                break;
            case TYPE_NEW_VERSION:
                builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.main_book_new_version_support);
                builder.setMessage(R.string.main_book_new_version_support_desc);
                builder.setPositiveButton(
                        R.string.main_bt_now_update,
                        new UpdateConfirmListener(this));
                // With a null listener, the cancel button just closes the dialog, which is
                // standard AlertDialog behaviour.
                builder.setNegativeButton(R.string.cancle, null);
                break;
        }

        builder.show();
    }

    /**
     * Finds the book cover overlay and progress bar. For book entries, it swaps the intro for the
     * book template label and shows extra state by download state: 16 and 32 show the matching
     * notice in desc_info, and 64 shows the download cover and a progress bar filled from the
     * stored reading record. Other states and non-book entries leave these views as inflated.
     */
    private void bindBookState(View view) {
        // Both fields are assigned for every entry, so setItem can also hide bookCover for
        // non-book entries.
        bookCover = (ImageView) view.findViewById(R.id.img_book_cover);
        downloadProgressBar = (ProgressBar) view
                .findViewById(R.id.download_process_bar);
        if (item.isBookType()) {
            // introView must already be set, which holds because inflateView finds it before
            // calling this method.
            introView.setVisibility(View.GONE);
            TextView bookTypeTV = (TextView) view
                    .findViewById(R.id.content_book_type);
            bookTypeTV.setVisibility(View.VISIBLE);
            bookTypeTV.setText(item.getBookTemplate());
            TextView bookDesc = (TextView) view.findViewById(R.id.desc_info);
            switch (item.getDownloadState()) {
                case 16:
                    bookDesc.setVisibility(View.VISIBLE);
                    bookDesc.setText(R.string.main_book_not_support);
                    break;
                case 32:
                    bookDesc.setVisibility(View.VISIBLE);
                    bookDesc.setText(R.string.main_book_new_version_support);
                    break;
                case 64:
                    view.findViewById(R.id.xiazai_cover).setVisibility(
                            View.VISIBLE);
                    downloadProgressBar.setVisibility(View.VISIBLE);
                    ReadingProgress progress = BookStore.getBookRecord(
                            RequestManager.getInstance().getContext(),
                            RequestManager.getInstance().getUserAccountOrDefault(),
                            item.getId());
                    // The float percent is cut to an int, so 37.8 becomes 37. A missing record or
                    // a value of 0 leaves the bar at its layout default.
                    if (progress != null && progress.percent > 0f) {
                        downloadProgressBar.setProgress((int) progress.percent);
                    }
                    break;
            }
        }
    }

    /**
     * Inflates the row layout, keeps references to its child views, wires the add area to this
     * view's onClick, binds book state and attaches the inflated tree to this LinearLayout.
     */
    public void inflateView() {
        // With a null root, the layout's own layout_ attributes are dropped, and addView later
        // gives the tree default LinearLayout params.
        View view = inflater.inflate(R.layout.vlist, null);
        // Created up front but added to addLayout only when the add area is tapped.
        loadingView = new LoadingView(context);

        iconView = (ImageView) view.findViewById(R.id.img_content_icon);
        titleView = (TextView) view.findViewById(R.id.content_title);
        ratingBar = (RatingBar) view.findViewById(R.id.content_grade);
        refreshTimeView = (TextView) view
                .findViewById(R.id.content_resfreshtime_num);
        introView = (TextView) view.findViewById(R.id.content_introduce);
        addLayout = (LinearLayout) view.findViewById(R.id.line_content_add);
        addLayout.setOnClickListener(this);
        arrowView = (ImageView) view.findViewById(R.id.btn_content_arrow);
        // The arrow starts disabled; updateVisibility decides whether it is shown.
        arrowView.setEnabled(false);

        // Must run after the lookups above, because bindBookState hides introView.
        bindBookState(view);

        // The tag goes on the inflated child, not on this ItemView itself.
        view.setTag(item.getId());
        addView(view);
    }

    public void setRating(float rating) {
        ratingBar.setRating(rating);
    }

    public void setStarCount(int starCount) {
        ratingBar.setNumStars(starCount);
    }

    public void setDisplayType(FeedType displayType) {
        // Only FeedType.Normal shows rating and refresh time; every other type hides both.
        if (displayType.equals(FeedType.Normal)) {
            ratingBar.setVisibility(VISIBLE);
            refreshTimeView.setVisibility(VISIBLE);
        } else {
            ratingBar.setVisibility(GONE);
            refreshTimeView.setVisibility(GONE);
        }
    }

    /**
     * Sizes the icon for the given entry, shows the magazine or book overlay for book types, and
     * starts loading its thumbnail. It reads only the argument and does not replace the stored
     * item.
     */
    public void setItem(final AtomEntry item) {
        // The cast requires the icon's parent in vlist to be a RelativeLayout; the same params
        // object is changed and then reapplied.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        if (item.isBookType()) {
            bookCover.setVisibility(View.VISIBLE);
            if (item.isMagazine()) {
                bookCover.setImageDrawable(getResources().getDrawable(
                        R.drawable.neirongzhongxin_magzine_cover));
            } else {
                bookCover.setImageDrawable(getResources().getDrawable(
                        R.drawable.neirongzhongxin_book_cover));
            }
            params.width = context.getResources().getDimensionPixelSize(
                    R.dimen.vlist_content_book_icon_wdith_size);
            params.height = context.getResources().getDimensionPixelSize(
                    R.dimen.vlist_content_book_icon_height_size);
        } else {
            bookCover.setVisibility(View.GONE);
            params.width = context.getResources().getDimensionPixelSize(
                    R.dimen.vlist_content_icon_size);
            params.height = context.getResources().getDimensionPixelSize(
                    R.dimen.vlist_content_icon_size);
        }
        iconView.setLayoutParams(params);

        // Clearing first means the key from the previous load is dropped even when the new entry
        // has no url.
        coverKey.delete(0, coverKey.length());
        String url = item.getThumbnailUrl();
        if (!TextUtils.isEmpty(url)) {
            int outW = -1;
            int outH = -1;
            int scaleType = 0;
            // Book covers request a fixed 203 by 254 output with scale type 2; other thumbnails
            // pass -1 for both sizes and scale type 0.
            if (item.isBookType()) {
                scaleType = 2;
                outW = 203;
                outH = 254;
            }
            ImageLoader.getInstance().loadImageWithFlags(coverKey, scaleType, url,
                    imageCallback, outW, outH, 1, 0);
        }
    }

    /**
     * Applies the outcome of a subscribe for item. On success, only a matching id marks the stored
     * entry subscribed, removes the spinner and shows a disabled selected button. On failure, the
     * spinner is stopped and removed and the empty background restored, without any id check.
     */
    public void updateSubscribe(AtomEntry item, boolean bSubscribed) {
        if (bSubscribed) {
            // Uses equals on this.item's id, so that id must be non-null.
            if (this.item.getId().equals(item.getId())) {
                this.item.setSubscribeState(SubscribeState.ESubscribed);
                loadingView.stopAnimation();
                loadingView.setVisibility(GONE);
                addLayout.removeView(loadingView);
                addLayout.setBackgroundResource(R.drawable.contentc_add_btn_selected);
                addLayout.setEnabled(false);
            }
        } else {
            loadingView.stopAnimation();
            loadingView.setVisibility(GONE);
            addLayout.removeView(loadingView);
            addLayout.setBackgroundResource(R.drawable.content_add_btn_empty);
        }
    }

    public void setListener(ItemViewListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setIntro(String intro) {
        introView.setText(intro);
    }

    /**
     * Sets the add button from the stored entry: selected and disabled when subscribed, empty and
     * enabled otherwise. changed is never set here, so the result is false.
     */
    public boolean updateAddButton() {
        boolean changed = false;
        if (item.isSubscribed()) {
            addLayout.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.contentc_add_btn_selected));
            addLayout.setEnabled(false);
        } else {
            addLayout.setBackgroundResource(R.drawable.content_add_btn_empty);
            addLayout.setEnabled(true);
        }
        return changed;
    }

    public void setRefreshTime(String time) {
        refreshTimeView.setText(time);
    }

    /**
     * Subscribable entries show the add area and hide the arrow. Others show the arrow and hide
     * rating, refresh time, add area and icon. The first branch touches only addLayout and
     * arrowView. The return value is false.
     */
    public boolean updateVisibility() {
        boolean changed = false;

        if (item.isSubscribable()) {
            addLayout.setVisibility(VISIBLE);
            arrowView.setVisibility(GONE);
        } else {
            ratingBar.setVisibility(GONE);
            refreshTimeView.setVisibility(GONE);
            addLayout.setVisibility(GONE);
            arrowView.setVisibility(VISIBLE);
            iconView.setVisibility(View.GONE);
        }

        return changed;
    }

    @Override
    public void onClick(View v) {
        // Only the add area is handled, since inflateView registers this listener on that view
        // alone.
        switch (v.getId()) {
            case R.id.line_content_add: {
                // For a book in download state 16 or 32, the matching dialog is shown and the tap
                // goes no further, so no spinner starts and the listener is not called.
                if (item != null && item.isBookType()) {
                    int status = item.getDownloadState(true);
                    switch (status) {
                        case 16:
                            showDialog(TYPE_NOT_SUPPORT, null);
                            return;
                        case 32:
                            showDialog(TYPE_NEW_VERSION, null);
                            return;
                    }
                }

                // The listener receives a copy rather than the stored entry; updateSubscribe later
                // matches the result back by id.
                AtomEntry tmp = new AtomEntry();
                tmp.copyFrom((XmlElement) this.item);
                // Removing all children first leaves the spinner as the area's only content,
                // centred by the gravity below.
                addLayout.removeAllViews();
                addLayout.setBackgroundResource(R.drawable.contentc_add_btn_normal);
                addLayout.setGravity(Gravity.CENTER);
                addLayout.addView(loadingView);
                loadingView.startAnimation();

                // Without a listener, the spinner keeps running until updateSubscribe is called.
                if (listener != null) {
                    listener.onItemAction(tmp, this);
                }
            }
                break;
            default:
                break;
        }
    }

}
