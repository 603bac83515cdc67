/*
 * Shows a subscription or book detail screen as a stack of SubscribeAboutView1 pages inside a
 * HalfRollLayout, with a strip on the left for going back. The static open methods pack the entry,
 * an origin code and the first id into extras, and restoreState reads them back before it builds
 * the layout and adds the first page. Page views report user actions through the
 * SubscribeActionListener methods, which start SubscribeManager requests or downloads and record
 * each returned task id against its view in pendingViews. Forward and back moves set
 * pendingAddPage, start a scroll and finish in onDone, while history and the subscribe field track
 * which entry the current page shows.
 */
package com.netease.pris.hd.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.transaction.RequestManager;
import com.netease.framework.ThemeHelper;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.book.activity.BookPaymentDialog;
import com.netease.pris.hd.book.activity.BookTocActivity;
import com.netease.pris.hd.book.activity.ReadBookActivity;
import com.netease.pris.hd.book.activity.ReadCartoonActivity;
import com.netease.pris.hd.view.SubscribeAboutView1;
import com.netease.pris.hd.view.SubscribeActionListener;
import com.netease.pris.hd.view.WriteCommentView2;
import com.netease.pris.hd.widget.CustomRelativeLayout;
import com.netease.pris.hd.widget.DoneListener;
import com.netease.pris.hd.widget.HalfRollLayout;
import com.netease.pris.hd.widget.LoadingPopup;
import com.netease.pris.hd.widget.OnRectChangedListener;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.reader.page.ReadingProgress;
import com.netease.pris.stat.StatTracker;
import com.netease.pris.storage.BookStore;
import com.netease.pris.util.Utils;

import java.util.HashMap;
import java.util.LinkedList;

public class SubscribeDetailsActivity1 extends BaseActivity implements
        View.OnClickListener, SubscribeActionListener, DoneListener,
        OnRectChangedListener {

    /**
     * Dialog kinds understood by showBookDialog.
     */
    private static final int DIALOG_NOT_SUPPORT = 1;
    private static final int DIALOG_NEW_VERSION = 2;
    private static final int DIALOG_SDCARD = 3;

    /**
     * Button states passed to updateButtons; each value selects one visibility and enablement
     * layout for a page view.
     */
    private static final byte STATE_DOWNLOADING = 1;
    private static final byte STATE_READY = 2;
    private static final byte STATE_FAILED = 3;
    private static final byte STATE_SUBSCRIBED = 4;

    public static final String TAG = "SubscribeDetailsActivity1";

    /**
     * Origin codes stored in the from_activity extra and passed to each SubscribeAboutView1.
     */
    public static final int FROM_TOP = 1000;
    public static final int FROM_SUBSCRIBE = 1001;
    public static final int FROM_DETAIL = 1002;

    /**
     * Task id of the latest downloadBook call; stays -1 until startDownload runs.
     */
    private int downloadId = -1;
    /**
     * Task id of the queryBooks call made when a subscribed page reaches STATE_READY for a
     * logged-in user.
     */
    int batchDownloadId = -1;

    // 标志从哪个对象进入
    int fromActivity;
    // 标识id,当前界面对应第一个atomEntry机的id
    String firstAtomEntryId;
    // 标志进入还是返回
    boolean pendingAddPage;
    /**
     * Incremented when addAboutView builds a page that is not the first and decremented in onDone
     * after a backward scroll; the reveal strip is hidden once it drops to 1.
     */
    int pageCount;

    /**
     * Entry the current page describes; replaced on item selection, restored from history on going
     * back, and read by updateButtons and several handlers in place of their own parameter.
     */
    Subscribe subscribe;
    // 主视图，到下一页，获取下一页的标志
    HalfRollLayout rollLayout;
    // 向左滑动的标志
    LinearLayout revealLayout;
    ImageView arrowView;

    /**
     * Content root; it reports rect changes to onRectChanged and closes the screen when clicked.
     */
    CustomRelativeLayout rootLayout;

    /**
     * Most recently built page; addAboutView overwrites it each time.
     */
    SubscribeAboutView1 aboutView;

    LinkedList pages;

    int reservedFirst;
    int reservedSecond;
    /**
     * Id of the latest requestContent call made from addSubscribe, onUnsubscribe or onShare.
     */
    int taskId;
    String bookReviewUrl;

    // 订阅信息请求的回调
    PrisCallback subscribeListener = new SubscribeDetailsCallback(this);
    ProcessListener offlineListener = new DownloadCallback(this);

    /**
     * Maps each SubscribeManager task id, boxed as an Integer, to the page view that issued the
     * request; cleared on a root click and set to null in onDestroy.
     */
    HashMap pendingViews = new HashMap();

    // 已浏览页及上一页的历史记录
    LinkedList history = new LinkedList();

    // 首页，只在初始化时使用
    boolean isFirstPage = true;

    // 配置修改标志，用于处理键盘显示隐藏事件
    // 键盘显现标识
    boolean configChanging = false;
    /**
     * Only onRectChanged sets keyboardShown, and onConfigurationChanged reads it to bring the
     * keyboard back after a configuration change.
     */
    boolean keyboardShown = false;

    /**
     * Builds and shows an alert for one of the DIALOG_* kinds, with positive buttons handled by
     * listener classes built on this activity. Only DIALOG_NEW_VERSION adds a cancel button; its
     * null listener just closes the dialog. A type outside the three still reaches show() with
     * nothing set on the builder.
     */
    private void showBookDialog(int type, final AtomEntry atomEntry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SubscribeDetailsActivity1.this);
        switch (type) {
            case DIALOG_SDCARD: {
                builder.setTitle(R.string.main_title_sdcard);
                builder.setMessage(R.string.main_msg_sdcard_book);
                builder.setPositiveButton(R.string.bt_ok,
                        new SubscribeDismissListener(this));
                break;
            }
            case DIALOG_NOT_SUPPORT: {
                builder = new AlertDialog.Builder(
                        SubscribeDetailsActivity1.this);
                builder.setTitle(R.string.main_book_not_support);
                builder.setMessage(R.string.main_book_not_support_desc);
                builder.setPositiveButton(R.string.main_bt_know,
                        new SubscribeCancelListener(this));
                break;
            }
            case DIALOG_NEW_VERSION: {
                builder = new AlertDialog.Builder(
                        SubscribeDetailsActivity1.this);
                builder.setTitle(R.string.main_book_new_version_support);
                builder.setMessage(R.string.main_book_new_version_support_desc);
                builder.setPositiveButton(R.string.main_bt_now_update,
                        new CheckVersionListener(this));
                builder.setNegativeButton(R.string.cancle, null);
                break;
            }
        }
        builder.show();
    }

    /**
     * Wraps an AtomEntry in a new Subscribe and opens it with the FROM_DETAIL origin and no intent
     * flags.
     */
    public static void openAtomEntry(Context context, AtomEntry aEntry) {
        Subscribe subscribe = new Subscribe(aEntry);
        openSubscribeWithFlag(context, subscribe, false);
    }

    /**
     * Opens the screen tagged FROM_SUBSCRIBE with FLAG_ACTIVITY_NEW_TASK. These extras keys are
     * the ones restoreState reads, so renaming a key on one side breaks the other.
     */
    public static void openSubscribe(Context context, Subscribe subscribe) {
        Bundle extras = new Bundle();
        extras.putParcelable("subscribe", subscribe);
        extras.putInt("from_activity", FROM_SUBSCRIBE);
        extras.putString("first_atomentry_id", subscribe.getUid());
        IntentParams params = new IntentParams(false, Intent.FLAG_ACTIVITY_NEW_TASK, extras);
        ActivityStack.getInstance().startActivityWithFlags(SubscribeDetailsActivity1.class, params);
    }

    /**
     * Uses the same extras as openSubscribe but tags them FROM_DETAIL, and sets flags 0 and
     * finishFlag false one field at a time on IntentParams.
     */
    public static void openSubscribeWithFlag(Context context,
            Subscribe subscribe, boolean hasDirectBuy) {
        Bundle extras = new Bundle();
        extras.putParcelable("subscribe", subscribe);
        extras.putInt("from_activity", FROM_DETAIL);
        extras.putString("first_atomentry_id", subscribe.getUid());
        
            IntentParams params = new IntentParams();
        params.finishFlag = false;
        params.flags = 0;
        params.extras = extras;
        ActivityStack.getInstance().startActivityWithFlags(SubscribeDetailsActivity1.class, 
                params);
    }

    /**
     * Rearranges the buttons of one page view for a new state. Whether the entry is subscribed is
     * judged from the activity's subscribe field, not from the view, so the view should belong to
     * the current entry. A null view is ignored, and a state that matches no case changes nothing.
     */
    void updateButtons(View view, byte newState) {
        if (view != null) {
            switch (newState) {
            // On failure the error text replaces the description, the cover and progress bar are
            // hidden and reset to 0, and the button disabled in STATE_DOWNLOADING is enabled again
            // for a retry: download when subscribed, preview otherwise.
            case STATE_FAILED: {
                View textView = view.findViewById(R.id.desc_info);
                if ((textView != null) && (textView instanceof TextView)) {
                    textView.setVisibility(View.VISIBLE);
                    ((TextView) textView)
                            .setText(R.string.main_book_download_fail);
                }
                view.findViewById(R.id.xiazai_cover).setVisibility(View.GONE);
                ProgressBar progress = (ProgressBar) view
                        .findViewById(R.id.download_process_bar);
                progress.setVisibility(View.GONE);
                progress.setProgress(0);
    
                // 对内容进行判断是否显示
                if (subscribe.isSubscribed()) {
                    setFeedButtonEnabled((TextView) view
                            .findViewById(R.id.info_btdownload), true);
                } else {
                    setBookButtonEnabled((TextView) view
                            .findViewById(R.id.btn_preview), true);
                }
                break;
            }
            // While downloading, the cover is shown and the buy button is disabled, as are the
            // buttons that could start a second download.
            case STATE_DOWNLOADING: {
                view.findViewById(R.id.desc_info).setVisibility(View.GONE);
                view.findViewById(R.id.xiazai_cover).setVisibility(View.VISIBLE);
    
                TextView info_btbuy = (TextView) view.findViewById(R.id.info_btbuy);
                if (info_btbuy != null && info_btbuy.isEnabled()) {
                    setFeedButtonEnabled(info_btbuy, false);
                }
                TextView add_subscribe = (TextView) view
                        .findViewById(R.id.btn_add_subscribe);
                // 用户没有关注对应订阅号
                if (!subscribe.isSubscribed()) {
                    setFeedButtonEnabled(add_subscribe, false);
                    TextView btn_preview = (TextView) view
                            .findViewById(R.id.btn_preview);
                    if (btn_preview.isEnabled()) {
                        setBookButtonEnabled(btn_preview, false);
                    }
                    // Returning early keeps an unsubscribed page's add and preview buttons in
                    // place, just disabled, instead of switching to the download layout below.
                    return;
                }
    
                // A subscribed entry loses its add and read buttons and shows the download button
                // in its disabled state.
                if (add_subscribe.getVisibility() == View.VISIBLE) {
                    add_subscribe.setVisibility(View.GONE);
                }
                View infoBtread = view.findViewById(R.id.info_btread);
                if (infoBtread != null && infoBtread.getVisibility() == View.VISIBLE) {
                    infoBtread.setVisibility(View.GONE);
                }
                TextView infoBtdownload = (TextView) view
                        .findViewById(R.id.info_btdownload);
                if (infoBtdownload != null) {
                    if (infoBtdownload.getVisibility() == View.GONE) {
                        infoBtdownload.setVisibility(View.VISIBLE);
                    }
                    if (infoBtdownload.isEnabled()) {
                        setFeedButtonEnabled(infoBtdownload, false);
                    }
                }
                break;
            }
            // When the book is ready, the cover, the new marker and the progress bar are cleared,
            // and a subscribed entry swaps its download button for an enabled read button.
            case STATE_READY: {
                view.findViewById(R.id.desc_info).setVisibility(View.GONE);
                view.findViewById(R.id.item_new).setVisibility(View.GONE);
                view.findViewById(R.id.xiazai_cover).setVisibility(View.GONE);
    
                ProgressBar progress = (ProgressBar) view
                        .findViewById(R.id.download_process_bar);
                progress.setVisibility(View.GONE);
                progress.setProgress(0);
    
                if (subscribe.isSubscribed()) {
                    view.findViewById(R.id.info_btdownload).setVisibility(View.GONE);
                    TextView btn = (TextView) view.findViewById(R.id.info_btread);
                    btn.setVisibility(View.VISIBLE);
                    setFeedButtonEnabled(btn, true);
    
                    // Guests get the buy button enabled at once; logged-in users instead start a
                    // queryBooks lookup for this uid, whose task id is kept in batchDownloadId.
                    if (RequestManager.getInstance().isGuest()) {
                        btn = (TextView) view.findViewById(R.id.info_btbuy);
                        setFeedButtonEnabled(btn, true);
                    } else {
                        String[] uids = { subscribe.getUid() };
                        batchDownloadId = SubscribeManager.getInstance().queryBooks(uids);
                    }
                } else {
                    setFeedButtonEnabled((TextView) view
                            .findViewById(R.id.btn_add_subscribe), true);
                    setBookButtonEnabled((TextView) view
                            .findViewById(R.id.btn_preview), true);
                }
                break;
            }
            // After subscribing, the add button is hidden; a book-style entry shows a disabled
            // download button and any other entry gets an enabled read button.
            case STATE_SUBSCRIBED: {
                view.findViewById(R.id.btn_add_subscribe).setVisibility(View.GONE);
                if (subscribe.isBookStyle()) {
                    TextView btn = (TextView) view.findViewById(R.id.info_btdownload);
                    btn.setVisibility(View.VISIBLE);
                    setFeedButtonEnabled(btn, false);
                } else {
                    TextView btn = (TextView) view.findViewById(R.id.info_btread);
                    btn.setVisibility(View.VISIBLE);
                    setFeedButtonEnabled(btn, true);
                }
                break;
            }
            }
        }
    }

    /**
     * Status 4 and 8 are the same two codes that openBook sends straight to startDownload; any
     * other status does nothing here. When external storage is unusable, the SD card dialog is
     * shown instead of the download.
     */
    void downloadIfLoggedIn(View view, Subscribe atomEntry) {
        // 非订阅、非book类型不在此方法处理范围
        if (atomEntry == null || !atomEntry.isSubscribed()|| !atomEntry.isBookStyle()) {
            return;
        }

        switch (atomEntry.getStatus()) {
            case 4:
            case 8: {
                 if(!Utils.isExternalStorageUsable(true))
                 {
                    showBookDialog(DIALOG_SDCARD, null);
                    return;
                 }
                startDownload(view, atomEntry);
            }
        }
    }

    /**
     * Enables or disables a book button and recolors it from the current theme, ignoring a null
     * button; setFeedButtonEnabled does the same with the feed color pair.
     */
    void setBookButtonEnabled(TextView btn, boolean enabled) {
        if (btn != null) {
            btn.setEnabled(enabled);
            if (enabled) {
                btn
                        .setTextColor(ThemeHelper.getInstance(this).getColor(
                                R.color.book_btn_text_color));
            } else {
                btn.setTextColor(ThemeHelper.getInstance(this).getColor(
                        R.color.book_btn_text_color_disable));
            }
        }
    }

    /**
     * Requests the entry's content from its link with true as the third argument, keeps the task
     * id in taskId and logs action 4104 with the uid. A null entry only shows the failure toast.
     */
    private void addSubscribe(Subscribe subscribe) {
        // 1.无该atomEntry
        if (subscribe == null) {
            ToastUtil.showToast(this, R.string.get_subscribe_content_fail);
            return;
        }

        String link = subscribe.getLink();
        // 3.关注订阅号，更新存储
        taskId = SubscribeManager.getInstance().requestContent(link, subscribe, true);
        StatTracker.logAction(4104, subscribe.getUid());

    }

    /**
     * Opens the screen tagged FROM_TOP and hands FLAG_ACTIVITY_REORDER_TO_FRONT to ActivityStack.
     */
    public static void openSubscribeFromTop(Context context,
            Subscribe subscribe) {
        Bundle extras = new Bundle();
        extras.putParcelable("subscribe", subscribe);
        extras.putInt("from_activity", FROM_TOP);
        extras.putString("first_atomentry_id", subscribe.getUid());
        IntentParams params = new IntentParams(false, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, extras);
        ActivityStack.getInstance().startActivityWithFlags(SubscribeDetailsActivity1.class, params);
    }

    /**
     * Routes a tap on a book by its status code: 4 and 8 start a download, 16 and 32 show dialogs,
     * 128 refreshes the book and toasts, 64 does nothing, 2 opens the table of contents with
     * isNeedUpdate true, and any other code opens the reader. Null arguments and unusable storage
     * return before the status is read.
     */
    void openBook(View view, Subscribe subscribe) {
        if (subscribe == null || view == null) {
            return;
        }
        if(!Utils.isExternalStorageUsable(true))
        {
            showBookDialog(DIALOG_SDCARD, null);
            return;
        }
        boolean isActivity = false;
        int status = subscribe.getStatus();
        switch (status) {
            case 64: {
                return;
            }
            case 4: {
                // 直接开始下载
                startDownload(view, subscribe);
                return;
            }
            case 8: {
                // 直接开始下载
                startDownload(view, subscribe);
                return;
            }
            // 非法版本
            case 16: {
                showBookDialog(DIALOG_NOT_SUPPORT, null);
                return;
            }
            // 旧版本
            case 32: {
                showBookDialog(DIALOG_NEW_VERSION, null);
                return;
            }
            case 2: {
                isActivity = true;
                break;
            }
            case 128: {
                SubscribeManager.getInstance().refreshBook(subscribe);
                ToastUtil.showToast(this, R.string.main_subsc_updating_book);
                return;
            }

            default: {
                isActivity = false;
                break;
            }
        }
        // The shared BookModel is reset before either the contents screen or the reader starts, so
        // the next screen begins from a cleared model.
        BookModel.getInstance().reset();
        Intent intent;
        if (isActivity) {
            intent = new Intent(this, BookTocActivity.class);
            intent.putExtra("isNeedUpdate", isActivity);
            intent.putExtra("extra_subscribe", subscribe);
        } else {
            // Logged-in users sync this uid's books before reading a subscribed entry; guests skip
            // the sync.
            if (!RequestManager.getInstance().isGuest()) {
                if (subscribe.isSubscribed()) {
                    String[] uids = { subscribe.getUid() };
                    SubscribeManager.getInstance().syncBooks(uids);
                }
            }
            // Magazines open in ReadCartoonActivity and everything else opens in ReadBookActivity,
            // both with the entry under extra_subscribe.
            if (subscribe.isMagazine()) {
                intent = new Intent(this, ReadCartoonActivity.class);
                intent.putExtra("extra_subscribe", subscribe);
            } else {
                intent = new Intent(this, ReadBookActivity.class);
                intent.putExtra("extra_subscribe", subscribe);
            }
        }

        // This screen finishes once the next one is started, so Back from the reader does not
        // return here.
        startActivity(intent);
        finish();
    }

    private void setFeedButtonEnabled(TextView btn, boolean enabled) {
        if (btn != null) {
            btn.setEnabled(enabled);
            if (enabled) {
                btn.setTextColor(ThemeHelper.getInstance(this).getColor(
                        R.color.feed_info_head_add_subscribe_word_color));
            } else {
                btn
                        .setTextColor(ThemeHelper
                                .getInstance(this)
                                .getColor(
                                        R.color.feed_info_head_add_subscribe_word_color_disable));
            }
        }
    }

    /**
     * Resets and shows the view's progress bar and switches its buttons to STATE_DOWNLOADING. It
     * then sets the stored reading record's percent to 1.0 when one exists for this account and
     * uid, starts the download and files the task id under the view. The view must be a
     * SubscribeAboutView1, because it is cast before it is stored.
     */
    private void startDownload(View view, Subscribe subscribe) {
        if (subscribe == null || view == null) {
            return;
        }

        ProgressBar progress = (ProgressBar) view
                .findViewById(R.id.download_process_bar);
        progress.setProgress(0);
        progress.setVisibility(View.VISIBLE);

        updateButtons(view, STATE_DOWNLOADING);
        ReadingProgress record = BookStore.getBookRecord(this, RequestManager
                .getInstance().getUserAccountOrDefault(), subscribe.getUid());
        if (record != null) {
            record.percent = 1.0F;
        }
        downloadId = SubscribeManager.getInstance().downloadBook(subscribe);
        pendingViews.put(downloadId, (SubscribeAboutView1) view);
    }

    /**
     * Builds a page for the current subscribe and appends it to rollLayout; a null subscribe adds
     * nothing. While isFirstPage is true only an updateSubscribe request is filed. Otherwise the
     * page counts toward pageCount, a request goes out for each detail, comment or related URL
     * that is not null, and the entry is pushed onto history. The local taskId variables shadow
     * the field, so these requests leave the field unchanged.
     */
    final void addAboutView() {
        if (subscribe == null) {
            return;
        }
        aboutView = new SubscribeAboutView1(this, subscribe, fromActivity,
                firstAtomEntryId);
        aboutView.setCallback(this);
        if (isFirstPage) {
            // 首页，只进行subscribe更新
            int taskId = SubscribeManager.getInstance().updateSubscribe(subscribe);
            pendingViews.put(taskId, aboutView);
        } else {
            isFirstPage = false;
            pageCount++;

            String extraInfo = subscribe.getBookDetailUrl();
            if (extraInfo != null) {
                int taskId = SubscribeManager.getInstance().requestBookDetail(extraInfo,
                        subscribe.getUid());
                pendingViews.put(taskId, aboutView);
            }

            String extra_link = subscribe.getCommentUrl();
            if (extra_link != null) {
                int taskId = SubscribeManager.getInstance().requestComments(extra_link,
                        subscribe.getUid());
                pendingViews.put(taskId, aboutView);
            }

            String relatedUrl = subscribe.getRelatedUrl();
            if (relatedUrl != null) {
                int taskId = SubscribeManager.getInstance().requestRelated(relatedUrl);
                pendingViews.put(taskId, aboutView);
            }

            // 历史记录添加
            history.add(subscribe);
        }

        // 添加视图
        rollLayout.addView(aboutView);
    }

    public LinkedList getPages() {
        return pages;
    }

    /**
     * Tracks the keyboard from rect changes: outside a configuration change, t < b marks it shown,
     * so t 0 and b 400 set keyboardShown to true. The first change after onConfigurationChanged is
     * skipped and clears configChanging, so the relayout from that change is not read as the
     * keyboard.
     */
    @Override
    public void onRectChanged(int l, int t, int r, int b) {
        if (!configChanging) {
            if (t < b) {
                keyboardShown = true;
            } else {
                keyboardShown = false;
            }
        }
        configChanging = false;
    }

    /**
     * Reads the extras written by the open methods, then builds the view tree in code. The
     * subscribe extra is required, because the log lines call methods on it directly.
     */
    @Override
    public void restoreState(Bundle args) {
        super.restoreState(args);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                subscribe = extras.getParcelable("subscribe");
                fromActivity = extras.getInt("from_activity");
                firstAtomEntryId = extras.getString("first_atomentry_id");
            }
        }
        Log.d("TAG", "subscribe author:" + subscribe.getBookAuthor());

        Log.d("TAG", "subscribe getBookCategory:"
                + subscribe.getBookAuthor());
        // The roll area and the reveal strip take the shorter window side as their height; a 1280
        // by 800 window gives 800.
        int visibleWidth = WindowSizeManager.getInstance().getVisibleWidth();
        int visibleHeight = WindowSizeManager.getInstance().getVisibleHeight();
        if (visibleWidth > visibleHeight) {
            visibleWidth = visibleHeight;
        }

        rootLayout = new CustomRelativeLayout(this);
        rootLayout.setOnRectChangedListener(this);
        rootLayout.setGravity(Gravity.CENTER);
        // Clicks on the root itself go to onClick, which drops pending mappings and finishes the
        // screen.
        rootLayout.setOnClickListener(this);

        rollLayout = new HalfRollLayout(this);
        // The activity listens to the roll layout, and onDone then adds or removes a page
        // depending on pendingAddPage.
        rollLayout.setScrollListener(this);
        // 添加首页
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, visibleWidth);
        rootLayout.addView(rollLayout, layoutParam);

        // 滑动条设置区域
        revealLayout = new LinearLayout(this);
        revealLayout.setGravity(Gravity.LEFT);
        // Hidden until onDone adds a new page; clicking it goes back one page.
        revealLayout.setVisibility(View.INVISIBLE);
        revealLayout.setOnClickListener(this);
        // arrow set up
        arrowView = new ImageView(this);
        arrowView.setImageResource(R.drawable.arrow_previous);
        LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam1.gravity = Gravity.CENTER_VERTICAL;
        revealLayout.addView(arrowView, layoutParam1);

        int width = (int) getResources().getDimension(
                R.dimen.sub_detail_reveal_width);
        RelativeLayout.LayoutParams layout1 = new RelativeLayout.LayoutParams(width, visibleWidth);
        rootLayout.addView(revealLayout, layout1);

        setContentView(rootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Both listeners are added before addAboutView files its first request and are removed in
        // onDestroy.
        SubscribeManager.getInstance().addCallback(subscribeListener);
        SubscribeManager.getInstance().addProcessListener(offlineListener);
        addAboutView();

    }

    /**
     * Selecting an entry makes it the current subscribe and scrolls forward, and onDone then
     * builds its page because pendingAddPage is true. A null entry only shows a toast, and a
     * selection made during a scroll replaces subscribe without starting another scroll.
     */
    @Override
    public void onItemSelected(AtomEntry atomEntry, SubscribeAboutView1 aboutView) {
        if (atomEntry == null) {
            ToastUtil.showToast(this, "请稍后点击查看");
            return;
        }
        subscribe = new Subscribe(atomEntry);
        // 进入滑动下一页
        if (!rollLayout.isScrolling()) {
            pendingAddPage = true;
            rollLayout.scrollToNext();
        }
    }

    /**
     * Requests the next page of the view's list with its mNextPageKey and files the task id under
     * that view.
     */
    @Override
    public void onSubscribe(Subscribe subscribe, SubscribeAboutView1 view) {
        final String key = view.mNextPageKey;
        int pid = SubscribeManager.getInstance().requestNextPage(key, subscribe.getUid());
        pendingViews.put(pid, view);
    }

    /**
     * Posts the trimmed comment to the current entry's extra info link and the rating bar value to
     * its extra link, then closes the popup; only the comment task is filed under the view. The
     * activity's subscribe is used rather than the parameter, and without an extra info link
     * nothing is posted and the popup stays open.
     */
    @Override
    public void onSubscribeWithDialog(Subscribe subscribe,
            SubscribeAboutView1 view, WriteCommentView2 writeView) {
        String link = this.subscribe.getExtraInfo();
        if (link != null) {
            String comment = writeView.commentEdit.getText().toString().trim();
            int pid = SubscribeManager.getInstance().postComment(link, this.subscribe.getUid(),
                    comment);
            pendingViews.put(pid, view);
            link = this.subscribe.getExtraLink();
            float rate = writeView.ratingBar.getRating();
            SubscribeManager.getInstance().postRating(link, this.subscribe.getUid(), "", rate);
            writeView.dismissPopup();
        }
    }

    /**
     * Completes a scroll started by onItemSelected or the reveal strip. Going forward adds the new
     * page and shows the strip; going back lowers pageCount and removes the last child, which
     * onClick has already hidden, and hides the strip once pageCount is 1.
     */
    @Override
    public void onDone() {
        if (pendingAddPage) {
            addAboutView();
            revealLayout.setVisibility(View.VISIBLE);
        } else {
            pageCount--;
            int totalCount = rollLayout.getChildCount();
            rollLayout.removeViewAt(totalCount - 1);
            if (pageCount == 1) {
                revealLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A book-style entry with status 16 or 32 gets the matching dialog, and any other book-style
     * entry starts downloading. Other entries request content from the current subscribe's
     * subscribe link when it exists. If ContentCenterActivity1 is second on the stack, the task id
     * and entry go to relaunchCurrent as artikId and subscribe before finishTop; otherwise the id
     * is kept in taskId.
     */
    @Override
    public void onUnsubscribe(Subscribe subscribe, SubscribeAboutView1 view) {
        if (subscribe.isBookStyle()) {
            switch (subscribe.getStatus()) {
            case 16: {
                showBookDialog(DIALOG_NOT_SUPPORT, null);
                return;
            }
            case 32: {
                showBookDialog(DIALOG_NEW_VERSION, null);
                return;
            }
            default:
                break;
            }
            startDownload(view, subscribe);
        } else {
            if (this.subscribe.getSubscribeLink() != null) {
                if (ActivityStack.getInstance()
                        .getSecondTop() instanceof ContentCenterActivity1) {
                    int artikId = SubscribeManager.getInstance().requestContent(
                            this.subscribe.getSubscribeLink(), subscribe, false);
                    Bundle params = new Bundle();
                    params.putInt("artikId", artikId);
                    params.putParcelable("subscribe",
                            subscribe);
                    ActivityStack.getInstance().relaunchCurrent(params);
                    ActivityStack.getInstance().finishTop();
                } else {
                    taskId = SubscribeManager.getInstance().requestContent(
                            this.subscribe.getSubscribeLink(), subscribe, false);
                }
            }
        }
    }

    /**
     * Follows the same routing as onUnsubscribe but for bookReviewUrl, which is also put in the
     * relaunch bundle, and does nothing when that URL is null. On the path that stays here, a
     * loading popup is shown over the root before the request is made.
     */
    @Override
    public void onShare(Subscribe subscribe, SubscribeAboutView1 view) {
        if (bookReviewUrl != null) {
            if (ActivityStack.getInstance()
                    .getSecondTop() instanceof ContentCenterActivity1) {
                int artikId = SubscribeManager.getInstance().requestContent(bookReviewUrl,
                        subscribe,  false);
                Bundle params = new Bundle();
                params.putInt("artikId", artikId);
                params.putString("book_review_url",
                        bookReviewUrl);
                params.putParcelable("subscribe",
                        subscribe);
                ActivityStack.getInstance().relaunchCurrent(params);
                ActivityStack.getInstance().finishTop();
            } else {
                LoadingPopup.getInstance().show(rootLayout);
                taskId = SubscribeManager.getInstance().requestContent(bookReviewUrl,
                        subscribe,  false);
            }
        }
    }

    /**
     * Acts only on subscribed entries: book-style ones go through openBook and all others through
     * addSubscribe.
     */
    @Override
    public void onEdit(Subscribe subscribe, SubscribeAboutView1 view) {
        // 立即阅读
        if (subscribe.isSubscribed()) {
            if (subscribe.isBookStyle()) {
                openBook(view, subscribe);
            } else {
                addSubscribe(subscribe);
            }
        }
    }

    /**
     * Starts a download directly, without the status and storage checks that openBook and
     * downloadIfLoggedIn make.
     */
    @Override
    public void onDelete(Subscribe subscribe, SubscribeAboutView1 view) {
        startDownload(view, subscribe);
    }

    /**
     * Delegates to downloadIfLoggedIn, which checks subscription, book style, status and storage
     * before downloading.
     */
    @Override
    public void onRefresh(Subscribe subscribe, SubscribeAboutView1 view) {
        downloadIfLoggedIn(view, subscribe);
    }

    /**
     * Subscribes to the entry unless it is a book with status 16 or 32, in which case a dialog is
     * shown instead. The add button is disabled before the request so it can't be pressed again,
     * and the task id is filed under the view.
     */
    @Override
    public void onDetails(Subscribe subscribe, SubscribeAboutView1 view) {
        if (subscribe.isBookStyle()) {
            switch (subscribe.getStatus()) {
            case 16: {
                showBookDialog(DIALOG_NOT_SUPPORT, null);
                return;
            }
            case 32: {
                showBookDialog(DIALOG_NEW_VERSION, null);
                return;
            }
            default:
                break;
            }
        }
        // 点击订阅按钮结束后 按钮变灰
        setFeedButtonEnabled((TextView) view
                .findViewById(R.id.btn_add_subscribe), false);
        int taskId = SubscribeManager.getInstance().addSubscribe(subscribe);
        pendingViews.put(taskId, view);
    }

    /**
     * Request code 101 with RESULT_OK opens the payment dialog for the current subscribe, for
     * logged-in users only; request code 0 finishes this screen whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                if (!RequestManager.getInstance().isGuest()) {
                    BookPaymentDialog dlg = new BookPaymentDialog(this,
                            subscribe, null, null, true, false);
                    dlg.show();
                }
            }
        } else if (requestCode == 0) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == revealLayout) {
            if (!rollLayout.isScrolling()) {
                int totalCount = rollLayout.getChildCount();
                // Going back needs no scroll in progress and at least two pages. The last page is
                // hidden first so that onDone can remove it after the scroll, and subscribe is
                // then pointed at the entry before the removed one.
                if (totalCount > 1) {
                    pendingAddPage = false;
                    int lastIndex = totalCount - 1;
                    rollLayout.getChildAt(lastIndex).setVisibility(View.INVISIBLE);
                    rollLayout.scrollToPrevious();
                    // 历史移除
                    history.removeLast();
                    int historyIndex = history.size() - 1;
                    // 指向前一页详情信息
                    subscribe = (Subscribe) history.get(historyIndex);
                }
            }
        } else if (v == rootLayout) {
            // Pending task mappings are dropped before the screen is finished.
            pendingViews.clear();
            ActivityStack.getInstance().finishTop();
        }
    }

    /**
     * Marks the change so the next onRectChanged is skipped and resets the roll layout's first
     * layout. If the keyboard was up, it is hidden and ShowKeyboardRunnable is posted 2000 ms
     * later on a Handler for the current thread.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChanging = true;

        rollLayout.resetFirstLayout();

        if (keyboardShown) {
            InputMethodManager manager = (InputMethodManager) SubscribeDetailsActivity1.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            new Handler().postDelayed(new ShowKeyboardRunnable(SubscribeDetailsActivity1.this), 2000);
        }
    }

    /**
     * Detaches both SubscribeManager listeners, then empties and drops pendingViews; any later use
     * of pendingViews on this instance would throw a NullPointerException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SubscribeManager.getInstance().removeCallback(subscribeListener);
        SubscribeManager.getInstance().removeProcessListener(offlineListener);
        pendingViews.clear();
        pendingViews = null;
    }

    /**
     * Any key, not only Back, finishes the top activity and removes the subscribe callback before
     * the default handling; the process listener stays attached until onDestroy.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ActivityStack.getInstance().finishTop();
        SubscribeManager.getInstance().removeCallback(subscribeListener);
        return super.onKeyDown(keyCode, event);
    }

}
