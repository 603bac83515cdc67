/*
 * Full-screen comic reader: onCreate takes the Subscribe from saved state or the intent, finishes
 * at once when the BookModel singleton has no book id, and otherwise wires the top and bottom bar
 * buttons to onClick and builds a preview gallery fed by CartoonPreviewAdapter and
 * CartoonImageManager. Book state is shared through BookModel and a static instance that other
 * classes reach with getInstance. Paging, gallery taps, payment, subscribe updates and dialog
 * buttons are handled by listener objects that receive this activity. Task ids returned by
 * SubscribeManager are kept in package-visible fields. onDestroy releases the views and loaders,
 * clears the static instance, resets BookModel and unregisters the subscribe listener.
 */
package com.netease.pris.hd.book.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.framework.ui.pay.PaymentObserver;
import com.netease.http.cache.CacheManager;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.AccountManagerRetweetActivity;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.BaseActivity;
import com.netease.pris.hd.activity.IntentParams;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.book.view.CartoonHdPageView;
import com.netease.pris.hd.book.view.PageChangeListener;
import com.netease.pris.hd.gallery.MyGallery;
import com.netease.pris.hd.gallery.OnDataChangeListener;
import com.netease.pris.hd.gallery.OnItemClickListener;
import com.netease.pris.hd.util.CommonUtil;
import com.netease.pris.hd.widget.ArrowPopup;
import com.netease.pris.hd.widget.LoadingPopup;
import com.netease.pris.reader.io.file.BookEntry;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.reader.page.CartoonImageManager;
import com.netease.pris.reader.page.ReadingProgress;
import com.netease.pris.epub.parse.BookContent;
import com.netease.pris.epub.parse.ChapterInfo;
import com.netease.pris.epub.parse.LinkUtils;
import com.netease.pris.epub.parse.NcxParser;
import com.netease.pris.storage.BookStore;
import com.netease.pris.storage.SubscribeDao;
import com.netease.pris.util.FileUtils;
import com.netease.pris.transaction.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ReadCartoonActivity extends BaseActivity implements
        View.OnClickListener, OnDataChangeListener {

    /**
     * Key used both for the launching intent extra and for the saved instance state, so one name
     * restores the Subscribe in either case.
     */
    public final static String EXTRA_SUBSCRIBE = "extra_subscribe";

    private static final String TAG = "ReadCartoonActivity";

    /**
     * Must match the check in onActivityResult, which only then reopens the purchase flow after
     * login.
     */
    private static final int LOGIN_REQUEST_CODE = 101;

    /**
     * Dialog id passed to showDialog and recognised by onCreateDialog.
     */
    private static final byte TOC_UPDATE_DIALOG = 100;

    /** 正文区域 */
    CartoonHdPageView pageView;

    /** 顶部和底部条 */
    View barFrame;

    /** 当前章节画廊 */
    MyGallery gallery;

    /** 画廊适配器，加载内容需要 */
    CartoonPreviewAdapter galleryAdapter;

    /** 总页数控件 */
    TextView pageCountView;

    /** 订阅 */
    private Subscribe subscribe;

    /** 当前章节记录 */
    private com.netease.pris.reader.page.ChapterInfo currentChapter;

    /** 付款回调 */
    PaymentObserver payCallback = new CartoonPayCallback(this);

    /** 页面变化的回调 */
    private PageChangeListener pageListener = new CartoonPreviewSelectionListener(this);
    /** 项目点击的回调 */
    private OnItemClickListener galleryListener = new CartoonItemClickListener(this);

    /** 亮度调节 */
    private PopupWindow brightnessPopup;

    /** 目录弹出窗口 */
    ArrowPopup tocPopup;

    /** 预览的宽度 */
    int previewWidth;

    /** 预览的高度 */
    int previewHeight;

    /** 预览图片加载 */
    CartoonImageManager previewLoader;

    /** 订阅回调 */
    private PrisCallback subscribeListener = new CartoonCatalogListener(this);

    /** 刷新目录按钮 */
    private ImageView refreshButton;

    /** 刷新任务ID */
    int refreshTaskId;

    /** 添加书架 */
    int addBookRackTaskId;

    /** 屏幕方向 */
    int orientation;

    /** 存放上次阅读信息 */
    ReadingProgress bookInfo;

    /**
     * 当前activity
     */
    private static ReadCartoonActivity instance;

    /**
     * @return the activity
     */
    public static ReadCartoonActivity getInstance() {
        // Set in onCreate only after the book id check passes, and cleared in onDestroy, so this
        // is null before a valid start and after destruction.
        return instance;
    }

    /**
     * 设置屏幕方向
     * 
     * @param mode
     */
    void setOrientationMode(int mode) {
        // Mode 0 asks for portrait and 1 for landscape; any other value leaves the requested
        // orientation unchanged.
        if (mode == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mode == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 显示购买或者登陆窗口
     * 
     * @param chapterInfo 章节信息
     * @param isLogin true:登录状态;false:未登录状态
     */
    void showPurchaseOrLogin(ChapterInfo chapterInfo, boolean isLogin) {
        // A book record with vip 2 and payment 1 needs no purchase, so neither login nor the
        // payment dialog is shown.
        if (bookInfo != null && bookInfo.vip == 2 && bookInfo.payment == 1) {
            return;
        }
        if (!isLogin) {
            // 未登录
            if (chapterInfo != null && isPayChapter(chapterInfo)) {
                // The catalog entry is looked up by user, book and chapter id; its title is
                // replaced with the caller's chapter title when the entry is found.
                currentChapter = BookStore.queryCatalogItem(
                        this,
                        RequestManager.getInstance().getUserAccountOrDefault(),
                        BookModel.getInstance().getBookId(), chapterInfo.id);
                if (currentChapter != null) {
                    currentChapter.title = chapterInfo.title;
                }
            } else {
                currentChapter = null;
            }
            // A guest is sent to login for a result; onActivityResult then calls this method again
            // with a null chapter and isLogin true, so the currentChapter chosen here is reused by
            // the payment dialog.
            if (RequestManager.getInstance().isGuest()) {
                // 游客，跳入登陆页面
                Bundle bundle = new Bundle();
                bundle.putBoolean("need_popup_login_view", true);
                bundle.putString("login_book_id", BookModel.getInstance()
                        .getBookId());
                bundle.putString("login_book_title", BookModel
                        .getInstance().getBookTitle());

                ActivityStack.getInstance().startActivityForResult(
                        AccountManagerRetweetActivity.class, LOGIN_REQUEST_CODE, bundle);
                return;
            }
        } 
        // 已登录，弹出购买窗口
        final BookPaymentDialog bpDialog = new BookPaymentDialog(this,
                subscribe, currentChapter, payCallback, true, true);
        bpDialog.show();
    }

    private boolean checkLogin(){
        // Starts login without asking for a result and returns true; false means the user is not a
        // guest.
        if (RequestManager.getInstance().isGuest()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("need_popup_login_view", true);
            final IntentParams intentParam = new IntentParams(false,-1,bundle);
            ActivityStack.getInstance().startActivityWithFlags(AccountManagerRetweetActivity.class,intentParam);
            return true;
        }
        return false;
    }

    /**
     * 更新Book标记
     * 
     * @param remove true时显示已标记图标
     */
    void updateMarkIcon(boolean remove) {
        // Does nothing before the bar is inflated. Icons only swap when the shown one differs from
        // the requested state, so calls that repeat a state change nothing.
        if (barFrame != null) {
            ImageView yes = (ImageView)barFrame.findViewById(R.id.cartoon_mark_yes);
            ImageView no = (ImageView)barFrame.findViewById(R.id.cartoon_mark_no);
            if (remove) {
                if (no.getVisibility() == View.VISIBLE) {
                    no.setVisibility(View.GONE);
                    yes.setVisibility(View.VISIBLE);
                }
            } else {
                if (no.getVisibility() != View.VISIBLE) {
                    no.setVisibility(View.VISIBLE);
                    yes.setVisibility(View.GONE);
                }
            }
        }
    }

    boolean isPayChapter(ChapterInfo chapter) {
        // True only for a non-null chapter with vip 1 whose payStatus is not 2.
        return (null != chapter && chapter.vip == 1
                && chapter.payStatus != 2);
    }

    /**
     * First checks the chapter as a plain file under the book's prefixed href. Otherwise looks for
     * "<prefix><fragment>.prisbookcontainer", keys it with an id decrypted from the chapter's
     * catalog cipher and nonce (null when either is missing), and returns whether a child whose
     * path ends with the chapter's href exists.
     */
    boolean hasLocalBook(String fragment) {
        // 判断普通电子书
        BookEntry entry = BookEntry.fromPath(
                BookModel.getInstance().getPrefixedHref(fragment));
        if (entry.exists()) {
            return true;
        }
        // 判断书包里的电子书
        String parentPath = BookModel.getInstance().getPathPrefix() + fragment
                + ".prisbookcontainer";
        entry = BookEntry.fromPath(parentPath);
        if (!entry.exists()) {
            return false;
        }
        com.netease.pris.reader.page.ChapterInfo ci = BookStore.queryCatalogItem(this,
                RequestManager.getInstance().getUserAccountOrDefault(),
                BookModel.getInstance().getBookId(), fragment);
        String contentId = null;
        if (null != ci && null != ci.cipher && null != ci.nonce) {
            contentId = BookStore.decryptId(ci.cipher,
                    BookModel.getInstance().getBookId(), ci.nonce);
        }
        entry.setKey(contentId);

        String query = BookModel.getInstance().getHrefFor(fragment);
        Iterator iterator = entry.listChildren().iterator();
        while (iterator.hasNext()) {
            BookEntry entryTmp = (BookEntry) iterator.next();
            if (entryTmp.getPath().endsWith(query)) {
                entry = entryTmp;
                return (null != entryTmp && entryTmp.exists());
            }
        }
        // Reached only when no child path ends with the query, so the chapter is not available
        // locally.
        return false;
    }

    final void updateAddBookListButton(boolean download) {
        if (barFrame != null) {
            ImageView add = (ImageView)barFrame.findViewById(R.id.cartoon_addbooklist_btn);
            // Shown only when the caller reports a download and the model uses the first list; in
            // every other case it is hidden.
            if (download && BookModel.getInstance().isUseFirstList()) {
                add.setVisibility(View.VISIBLE);
            } else {
                add.setVisibility(View.GONE);
            }
        }
    }

    private void applyKeepScreenOn() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The setting defaults to true when never stored. The flag is only ever added here, never
        // cleared.
        boolean select = PrisHDApp.getInstance().getConfigCache()
                .getBoolean(ConfigPreferences.LIGHT_ALWAYS, true);
        if (select) {
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (savedInstanceState != null) {
            subscribe = savedInstanceState.getParcelable(EXTRA_SUBSCRIBE);
        } else {
            Intent intent = getIntent();
            subscribe = intent.getParcelableExtra(EXTRA_SUBSCRIBE);
        }
        // The Subscribe is cached before the book id check, so this also happens when the activity
        // then finishes.
        BookTocActivity.saveSubscribeToCache(subscribe);

        Log.d(TAG, "onCreate book id = "
                + BookModel.getInstance().getBookId() + " book path = "
                + BookModel.getInstance().getBookPath());

        if (BookModel.getInstance().getBookId() == null) {
            finish();
            return;
        }
        instance = ReadCartoonActivity.this;

        Intent intent = getIntent();
        if (null != intent) {
            // A chapter extra moves the model to that chapter, with paragraph and word defaulting
            // to 0; without it the model keeps its current location.
            String chapter = intent.getStringExtra("chapter");
            int paragraph = intent.getIntExtra("paragraph", 0);
            int word = intent.getIntExtra("word", 0);
            if (null != chapter) {
                BookModel.getInstance().setLocation(chapter, paragraph, word);
            }
        }

        setContentView(R.layout.read_cartoon);

        pageView = (CartoonHdPageView)findViewById(R.id.cartoon_page_view);
        pageView.setListener(pageListener);

        barFrame = findViewById(R.id.cartoon_bar_frame);

        ((ImageView)barFrame.findViewById(R.id.cartoon_back_btn))
                .setOnClickListener(this);
        ((ImageView)barFrame.findViewById(R.id.cartoon_toc_btn))
                .setOnClickListener(this);
        ((ImageView)barFrame.findViewById(R.id.cartoon_brightness_btn))
                .setOnClickListener(this);
        ((ImageView)barFrame.findViewById(R.id.cartoon_mark_no))
                .setOnClickListener(this);
        ((ImageView)barFrame.findViewById(R.id.cartoon_mark_yes))
                .setOnClickListener(this);

        refreshButton = (ImageView)barFrame.findViewById(R.id.cartoon_toc_refresh);
        refreshButton.setOnClickListener(this);
        // The refresh button is shown only when the model reports that the table of contents needs
        // a refresh.
        if (BookModel.getInstance().isNeedsRefresh()) {
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.GONE);
        }

        ImageView depositButton = (ImageView)barFrame.findViewById(R.id.cartoon_addbookrack_btn);
        depositButton.setOnClickListener(this);
        // The deposit button is made visible only when the first list is not used; otherwise it
        // keeps the visibility set in the layout.
        if (!BookModel.getInstance().isUseFirstList()) {
            depositButton.setVisibility(View.VISIBLE);
        }
        ((ImageView)barFrame.findViewById(R.id.cartoon_addbooklist_btn))
                .setOnClickListener(this);

        gallery = (MyGallery)barFrame.findViewById(R.id.mygallery);
        gallery.setOnDataChangeListener(this);
        gallery.setOnItemClickListener(galleryListener);
        gallery.setLoop(false);

        galleryAdapter = new CartoonPreviewAdapter(this);
        gallery.setAdapter(galleryAdapter);
        pageCountView = (TextView)barFrame.findViewById(R.id.text_count);
        // Preview size comes from dimension resources and is given to the loader, so thumbnails
        // are decoded at gallery size.
        previewWidth = getResources().getDimensionPixelSize(
                R.dimen.cartoon_preview_width);
        previewHeight = getResources().getDimensionPixelSize(
                R.dimen.cartoon_preview_height);
        previewLoader = new CartoonImageManager(this, previewWidth,
                previewHeight);

        applyKeepScreenOn();

        // Reading record for the current user and book; showPurchaseOrLogin reads its vip and
        // payment fields.
        bookInfo = BookStore.getBookRecord(this, RequestManager.getInstance()
                .getUserAccountOrDefault(), BookModel.getInstance()
                .getBookId());
        // Paired with removeListener in onDestroy, so the singleton SubscribeManager does not keep
        // calling a destroyed activity.
        SubscribeManager.getInstance().addListener(subscribeListener);
    }

    /**
     * 显示调节亮度界面
     */
    private void showBrightnessPopup() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.cartoon_brightness_setting, null);
        SeekBar progress = (SeekBar)view
                .findViewById(R.id.cartoon_brightness_seekbar);
        initBrightnessBar(progress);
        progress.setOnSeekBarChangeListener(new BrightnessSeekBarListener(this));

        brightnessPopup = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // PopupWindow reacts to outside touches and the back key only when it has a background, so
        // an empty drawable is set together with focusability.
        brightnessPopup.setBackgroundDrawable(new BitmapDrawable());
        brightnessPopup.setFocusable(true);
        brightnessPopup.update();
        brightnessPopup.showAtLocation(pageView, Gravity.TOP | Gravity.RIGHT,
                getResources().getDimensionPixelSize(
                        R.dimen.cartoon_menu_popup_padding),
                getResources().getDimensionPixelSize(
                        R.dimen.cartoon_menu_popup_y));
    }

    /**
     * 显示目录窗口
     */
    private void showTocPopup() {
        // 创建弹出窗口
        int width = getResources().getDimensionPixelSize(
                R.dimen.cartoon_toc_pop_width);
        // Width is capped at the page view's width so the popup fits a narrow screen.
        if (width > pageView.getWidth())
            width = pageView.getWidth();
        tocPopup = new ArrowPopup(this, true, width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 创建列表
        ListView tocList = new ListView(this);
        // 设置适配器
        CartoonTocAdapter tocAdapter = new CartoonTocAdapter(this, tocList, pageView.getCurrentPath());
        tocList.setAdapter(tocAdapter);
        // 调整滚动
        int scroll = tocAdapter.getSelectedPosition();
        if (scroll > 3) {
            scroll -= 3;
        } else {
            scroll = 0;
        }
        tocList.setSelection(scroll);
        // 替换分割线,设置为本地drawable
        Drawable divider = getResources().getDrawable(
                R.drawable.book_list_divider);
        tocList.setDivider(divider);
        tocList.setFadingEdgeLength(0);
        tocList.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));

        // 加入列表
        tocPopup.setCustomView(tocList);
        tocPopup.setTitleVisibility(View.GONE);
        View tocBtn = barFrame.findViewById(R.id.cartoon_toc_btn);
        // The x offset is the negative of the button's x in the window, e.g. a button at x 120
        // gives -120.
        int[] tocBtnLocation = new int[2];
        tocBtn.getLocationInWindow(tocBtnLocation);
        tocPopup.showAtAnchor(barFrame.findViewById(R.id.cartoon_toc_btn),
                -tocBtnLocation[0], 0);
        tocPopup.setOnDismissListener(new CartoonPopupDismissListener(this));
    }

    final void dismissTocPopup() {
        if (tocPopup != null && tocPopup.isShowing()) {
            tocPopup.dismiss();
        }
    }

    /**
     * Rebuilds the chapter list: picks the unzipped copy in the user book directory, or else the
     * model's book path, then derives a content key from the reading record's cipher and nonce.
     * The key stays "" unless both are non-empty. The NCX file is parsed with that key, its nav
     * points become the model's primary items, the record is reloaded and the gallery is told to
     * redraw.
     */
    final void reloadToc() {
        String bookId = BookModel.getInstance().getBookId();
        NcxParser parser = new NcxParser();
        String childHref = FileUtils.getUnzipDir(CacheManager.getUserBookDir()
                + bookId);
        String contentId = "";
        File file = new File(childHref);
        // Prefers the copy in the user book directory and falls back to the model's book path when
        // that copy is missing.
        if (!file.exists()) {
            childHref = BookModel.getInstance().getBookPath();
        }
        ReadingProgress readingProgress = BookStore.getBookRecord(this,
                RequestManager.getInstance().getUserAccountOrDefault(), bookId);
        if (null != readingProgress && null != readingProgress.cipher
                && readingProgress.cipher.length() > 0 && null != readingProgress.nonce
                && readingProgress.nonce.length() > 0) {
            String query = readingProgress.cipher;
            String queryid = readingProgress.nonce;
            contentId = BookStore.decryptId(query, bookId, queryid);
        }
        childHref = BookModel.getInstance().resolveNcxPathWithKey(bookId,
                childHref, contentId);

        parser.loadWithKey(childHref, contentId);
        Map navmap = parser.getNavPointMap();

        // Items keep the order in which the nav point map returns its values.
        ArrayList list = new ArrayList(navmap.values());
        BookModel.getInstance().setPrimaryItems(list);
        bookInfo = BookStore.getBookRecord(this, RequestManager.getInstance()
                .getUserAccountOrDefault(), BookModel.getInstance()
                .getBookId());
        galleryAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the book content into BookModel. Unlike reloadToc, the key stays null when cipher or
     * nonce is missing, and empty strings are not rejected.
     */
    final void generateCover() {
        String path = BookModel.getInstance().getBookPath();
        String href = null;
        ReadingProgress progress = BookStore.getBookRecord(this,
                RequestManager.getInstance().getUserAccountOrDefault(),
                BookModel.getInstance().getBookId());
        if (progress != null && progress.cipher != null && progress.nonce != null) {
            href = BookStore.decryptId(progress.cipher,
                    BookModel.getInstance().getBookId(), progress.nonce);
        }
        // Drops the extension, e.g. "a/b.epub" becomes "a/b". If the stripped path does not exist,
        // the full book path is used.
        int index = path.lastIndexOf('.');
        if (index != -1) {
            path = path.substring(0, index);
        }
        path = FileUtils.getUnzipDir(path);
        File file = new File(path);
        if (!file.exists()) {
            path = BookModel.getInstance().getBookPath();
        }
        LinkUtils linkUtils = new LinkUtils();
        BookContent content = linkUtils.load(path, href, true);
        BookModel.getInstance().setContent(content);
    }

    /**
     * 初始化调节条
     * 
     * @param bar
     */
    public void initBrightnessBar(SeekBar bar) {
        // -1 marks a value never stored; a stored value is used on the progress bar as it is.
        int value = PrisHDApp.getInstance().getConfigCache()
                .getInt(ConfigPreferences.LIGHT, -1);

        if (value == -1) {
            value = CommonUtil.getScreenBrightness(this);
            // Screen brightness is mapped onto 0 to 100: up to 20 gives 0, and above that (value -
            // 20) * 100 / 235 in integer math, so 255 gives 100 and 137 gives 49.
            if (value <= 20) {
                value = 0;
            } else {
                value = (((value - 20) * 100) / 235);
            }
        }
        bar.setProgress(value);
    }

    /**
     * 购买窗口
     */
    public void showBuyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_dialog_choose);
        builder.setTitle(R.string.str_buy);
        builder.setMessage(R.string.vip_need_buy);
        builder.setPositiveButton(R.string.str_buy, new CartoonRetryClickListener(this));
        builder.setNegativeButton(R.string.comment_item_cancel, new CartoonCancelListener(this));
        builder.show();
    }

    /**
     * 画廊数据改变回调
     */
    @Override
    public void onDataChanged() {
        // The gallery is refreshed before visible pages are loaded, so loading works on the
        // updated item positions.
        gallery.refresh(false);
        galleryAdapter.loadVisiblePages();
    }

    /**
     * 切换菜单可见
     */
    public void toggleBar() {
        // Showing the bar also syncs the bookmark icon with the current page; hiding skips this.
        // The gallery is refreshed in both cases.
        if (barFrame.getVisibility() == View.VISIBLE) {
            barFrame.setVisibility(View.GONE);
        } else {
            barFrame.setVisibility(View.VISIBLE);
            updateMarkIcon(pageView.hasBookmark());
        }
        gallery.refresh(true);
    }

    /**
     * 菜单是否可见
     */
    public boolean isBarVisible() {
        return barFrame.getVisibility() == View.VISIBLE;
    }

    /**
     * 登录返回后弹出购买窗口
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login request leads on, and the purchase dialog opens only if the user
        // is no longer a guest.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
            if (!RequestManager.getInstance().isGuest()) {
            showPurchaseOrLogin(null, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cartoon_back_btn:
            finish();
            break;
        case R.id.cartoon_toc_btn:
            showTocPopup();
            break;
        case R.id.cartoon_addbookrack_btn: {
            // Only the book id and title are filled in; the returned task id is kept and a loading
            // popup anchored to the gallery is shown while the subscription runs.
            final AtomEntry atomEntry = new AtomEntry();
            atomEntry.setId(BookModel.getInstance().getBookId());
            atomEntry.setTitle(BookModel.getInstance().getBookTitle());
            addBookRackTaskId = SubscribeManager.getInstance().addSubscribe(atomEntry);
            LoadingPopup.getInstance().show(gallery);
        }
            break;
        case R.id.cartoon_toc_refresh: {
            // The confirmation dialog is shown before the refresh starts; the task id is stored in
            // refreshTaskId.
            showDialog(TOC_UPDATE_DIALOG);
            Subscribe sub = SubscribeDao.findSubscribeByUid(this, RequestManager
                    .getInstance().getUserAccountOrDefault(), BookModel
                    .getInstance().getBookId());
            refreshTaskId = SubscribeManager.getInstance().refreshSubscribe(sub);
        }
            break;
            // 购买并添加至待读列表
        case R.id.cartoon_addbooklist_btn:
            showPurchaseOrLogin(null, false);
            break;
        case R.id.cartoon_brightness_btn:
            showBrightnessPopup();
            break;
        case R.id.cartoon_mark_yes: {
            // removeBookmark returns true on success, so the empty icon and a hidden gallery
            // marker follow; on failure the marked state stays.
            boolean remove = pageView.removeBookmark();
            updateMarkIcon(!remove);
            galleryAdapter.setCurrentMarkVisible(!remove);
        }
            break;
        case R.id.cartoon_mark_no: {
            // On success the marked icon and the gallery marker are shown; on failure both stay
            // unmarked.
            boolean add = pageView.addBookmark();
            updateMarkIcon(add);
            galleryAdapter.setCurrentMarkVisible(add);
        }
            break;
        }
    }

    /**
     * 屏幕方向变化
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only while the stored orientation is neither MODE_SINGLE nor MODE_DOUBLE; the
        // gallery indicator is refreshed only when the page view reports a different orientation.
        if (orientation != CartoonHdPageView.MODE_SINGLE
                && orientation != CartoonHdPageView.MODE_DOUBLE) {
            pageView.refreshOrientation();
            int newOrientation = pageView.getOrientation();
            if (orientation != newOrientation) {
                orientation = newOrientation;
                galleryAdapter.refreshIndicator();
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only TOC_UPDATE_DIALOG builds a dialog; every other id returns null. Its positive button
        // is handled by CartoonDeleteConfirmListener.
        switch (id) {
        case TOC_UPDATE_DIALOG: {
            builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_dialog_choose);
            builder.setTitle(R.string.book_update);
            builder.setMessage(R.string.book_toc_update_catalog);
            builder.setPositiveButton(R.string.common_negative_btn_text,
                    new CartoonDeleteConfirmListener(this));
            dialog = builder.create();
        }
            break;
        default:
            dialog = null;
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // The popup is dismissed before the activity goes so it is not left attached to a window
        // that no longer exists.
        if (null != brightnessPopup && brightnessPopup.isShowing()) {
            brightnessPopup.dismiss();
        }

        if (pageView != null) {
            pageView.release();
        }

        // Clearing the instance and resetting the shared BookModel means a later getInstance or
        // model read sees no book from this session.
        instance = null;
        BookModel.getInstance().reset();
        if (previewLoader != null) {
            previewLoader.release();
        }
        previewLoader = null;

        System.gc();

        SubscribeManager.getInstance().removeListener(subscribeListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the bar and is consumed; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleBar();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // setIntent makes later getIntent calls return this intent. When it carries a chapter, the
        // page view jumps to that chapter.
        setIntent(intent);
        if (null != intent) {
            String chapter = intent.getStringExtra("chapter");
            intent.getIntExtra("paragraph", 0);
            intent.getIntExtra("word", 0);
            if (null != chapter) {
                pageView.onPageSelected(chapter);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets onCreate restore the Subscribe after the activity is recreated.
        outState.putParcelable(EXTRA_SUBSCRIBE, subscribe);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The reading record is saved each time the activity stops, not only when it is destroyed.
        pageView.saveReadingRecord();
    }

}
