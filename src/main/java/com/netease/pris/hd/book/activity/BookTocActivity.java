/*
 * Shows a book's table of contents, notes and bookmarks in three tabs, next to the book's cover
 * and details, and sends the reader to the spot the user taps. The caller passes a Subscribe, an
 * update flag and an optional chapter id. onCreate stores the book in the BookModel singleton and
 * loads its reading record. If the update flag is set, it requests a catalog update behind a
 * dialog; otherwise it fills the chosen tab at once. Tapping a tab sets tabMode and
 * refreshTabContent rebuilds that tab. A tapped entry either starts a reader activity or is
 * returned to the caller as a result, unless the chapter must first be bought, which goes through
 * login and a payment dialog.
 */
package com.netease.pris.hd.book.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.netease.pris.hd.view.NeteaseRadioGroup;
import com.netease.pris.hd.view.RadioSelectionListener;
import com.netease.pris.protocol.DictionaryLinks;
import com.netease.pris.epub.parse.BookContent;
import com.netease.pris.epub.parse.ChapterInfo;
import com.netease.pris.epub.parse.LinkUtils;
import com.netease.pris.epub.parse.NcxParser;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.reader.page.BookTag;
import com.netease.pris.reader.page.Bookmark;
import com.netease.pris.reader.page.ReadingProgress;
import com.netease.pris.stat.StatTracker;
import com.netease.pris.storage.BookStore;
import com.netease.pris.util.FileUtils;
import com.netease.pris.transaction.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BookTocActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioSelectionListener {

    /**
     * Intent extra flag. When true there is no reader activity behind this screen, so item taps
     * and "continue" start a new reader. onCreate also starts a catalog update on this path.
     */
    public static final String EXTRA_IS_NEED_UPDATE = "isNeedUpdate";
    /**
     * Key for the Subscribe in the launching intent, in the saved instance state and in the intent
     * given to the reader.
     */
    public static final String EXTRA_SUBSCRIBE = "extra_subscribe";
    /**
     * Tab codes kept in tabMode; getTabViewId maps them to radio button ids and onGroupChecked
     * maps them back.
     */
    private static final byte TAB_TOC = 1;
    private static final byte TAB_TAG = 2;
    private static final byte TAB_MARK = 3;
    /**
     * Request code for the login screen; onActivityResult matches it to reopen the payment dialog
     * once login succeeds.
     */
    private static final int REQUEST_LOGIN = 101;

    /**
     * Dialog ids for showDialog and onCreateDialog; they widen to int when passed.
     */
    private static final byte DIALOG_UPDATE_CATALOG = 100;
    private static final byte DIALOG_CATALOG_NOT_EXISTS = 101;

    /**
     * Set to this activity in onCreate; used for reading-record lookups and for the payment dialog
     * opened after login.
     */
    Context context;

    /**
     * 目录List
     */
    private ListView listToc, listTag, listMark;

    /** 书签 */
    private View noTagView, noMarkView;

    /** Tab选择按钮 */
    private NeteaseRadioGroup radioGroup;


    /**
     * Read only from the launching intent, never from saved state, so after the activity is
     * recreated it stays false.
     */
    private boolean isNeedUpdate;

    /**
     * 显示模式
     */
    private byte tabMode = TAB_TOC;

    /**
     * 是否使用dialog
     */
    boolean useDialog = true;

    /**
     * bookId
     */
    private String bookId;

    /**
     * chapterId
     */
    String chapterId;

    /**
     * The three adapters are created the first time their tab is shown, then reused.
     */
    private TocAdapter2 tocAdapter;

    private TocAdapter tagAdapter;

    private MarkAdapter markAdapter;

    /**
     * Collects the request id of each request dispatchTask sends; created in onCreate before any
     * request goes out.
     */
    LinkedList resultList;

    /**
     * Raw list of epub ChapterInfo entries, filled by getChapterList or reloadChapters;
     * onItemClick reads it by list position.
     */
    List chapterList;

    /**
     * Refreshed on every switch to its tab; null means nothing is stored and a hint view is shown
     * instead of the list.
     */
    BookTag[] tagArray;

    Bookmark[] markArray;

    Subscribe subscribe;

    /**
     * 当前选中的章节的购买信息
     */
    private com.netease.pris.reader.page.ChapterInfo chapterBuyInfo;

    private TextView titleView = null;

    private TextView myBookButton = null;

    private TextView continueButton = null;

    private TextView refreshButton = null;

    /**
     * Reading record loaded once in onCreate; gives the default chapter to scroll to and the
     * vip/payment fields that can skip the purchase flow.
     */
    ReadingProgress bookInfo = null;

    /**
     * Returns 0 for a value that is none of the three tab codes.
     */
    private int getTabViewId(int tab) {
        int id = 0;
        switch (tab) {
        case TAB_TOC:
            id = R.id.bt_toc;
            break;
        case TAB_TAG:
            id = R.id.bt_tag;
            break;
        case TAB_MARK:
            id = R.id.bt_mark;
            break;
        }
        return id;
    }

    /**
     * Both listeners hold this activity; subscribeListener is registered in onCreate and removed
     * in onDestroy.
     */
    PaymentObserver payListener = new BookTocPayCallback(this);

    PrisCallback subscribeListener = new BookTocUpdateListener(this);

    final int dispatchTask(int type, Object p1, Object p2, Object book) {
        int req = 0;
        switch (type) {
        // Type 302 removes from the shelf, 304 starts reading, 1602 updates, and 1613 buys. For
        // 302 and 1602, book may be either a Subscribe or an AtomEntry. For other book types, 0 is
        // recorded.
        case 302: {
            if (book instanceof Subscribe) {
                req = SubscribeManager.getInstance().requestRemoveFromShelf((Subscribe) book);
            } else if (book instanceof AtomEntry) {
                req = SubscribeManager.getInstance().requestRemoveFromShelf((AtomEntry) book);
            }
        }
            break;
        case 304: {
            req = SubscribeManager.getInstance().requestStartReading((Subscribe) book);
        }
            break;
        case 1602: {
            if (book instanceof Subscribe) {
                req = SubscribeManager.getInstance().requestUpdate((Subscribe) book);
            } else if (book instanceof AtomEntry) {
                req = SubscribeManager.getInstance().requestEntryUpdate((AtomEntry) book);
            }
        }
            break;
        case 1613: {
            req = SubscribeManager.getInstance().requestBuy((AtomEntry) book);
            break;
        }
        default:
            return 0;
        }
        // Reached only for the four handled types; the default branch returns before anything is
        // recorded.
        resultList.add(Integer.valueOf(req));

        return req;
    }

    /**
     * Toggles the view's parent container rather than the view itself, so the whole row appears or
     * disappears. Null or empty text hides it, and a null view is ignored. The parent must be a
     * ViewGroup for the cast to succeed.
     */
    private void setTextOrHide(TextView view, String info) {
        if (view == null) {
            return;
        }
        if (info != null && info.length() > 0) {
            view.setText(info);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 保存订阅信息到Model
     * 
     * @param subscribe
     */
    public static void saveSubscribeToCache(Subscribe subscribe) {
        // A null subscribe leaves the model untouched, but onCreate calls getUid right afterwards
        // and would fail on null.
        if (subscribe != null) {
            // The book path is the user book directory, the uid and this extension joined with no
            // separator added. The extension therefore has to carry any dot the file name needs.
            String ext = DictionaryLinks.extensionForMimeType(subscribe.getBookMime());
            BookModel.getInstance().setBookId(subscribe.getUid());
            BookModel.getInstance().setBookTitle(subscribe.getTitle());

            // 设置书的路径：/books目录/id.扩展名
            BookModel.getInstance().setBookPath(CacheManager.getUserBookDir() + subscribe.getUid() + ext);

            BookModel.getInstance().setBookTitle(subscribe.getTitle());
            BookModel.getInstance().setBookId(subscribe.getUid());

            BookModel.getInstance().setCoverImage(subscribe.getImage());
            BookModel.getInstance().setPublishTime(subscribe.getBookReleaseTime());
            // A paid book: the readers show a chapter it lacks as a buy page (buildSpecialChapter).
            BookModel.getInstance().setHasPrevious(subscribe.hasBookType());
        }

    }

    /**
     * Shows the loading state first, then dispatches type 304 when silent (the refresh button) or
     * 1602 otherwise (opening with the update flag).
     */
    void loadBookData(boolean isSilent) {
        showLoadingState();
        if (isSilent) {
            dispatchTask(304, null, null, subscribe);
        } else {
            dispatchTask(1602, null, null, subscribe);
        }
    }

    private boolean isNeedUpdate() {
        return isNeedUpdate;
    }

    ///////////// ////////////////////////判断是否需要购买//// ///////////// /////////////////
    private boolean isChapterPurchasable(ChapterInfo chapter) {
        // Buy flow is needed only for a vip chapter not yet marked paid. For example, vip 1 with
        // payStatus 0 gives true, vip 1 with payStatus 2 gives false, and vip 0 always gives
        // false.
        boolean ret = false;
        if (chapter.vip == 1) {
            if (chapter.payStatus != 2) {
                ret = true;
            }
        }

        return ret;
    }

    private boolean isChapterFileExists(String chapterId) {
        // BookModel turns the chapter id into a file path; if it cannot, the chapter counts as
        // absent.
        String href = BookModel.getInstance().getPrefixedHref(chapterId);
        if(href == null){
            return false;
        }
        File file = new File(href);
        return file.exists();
    }

    ///////////// ////////////////////////辅助方法//// /////////////
    private void initViews() {
        // 目录
        listToc = (ListView) findViewById(R.id.list_toc);
        // initViews looks up every view, wires the click and item listeners, and selects the radio
        // button for the starting tab.
        listTag = (ListView) findViewById(R.id.list_tag);
        listMark = (ListView) findViewById(R.id.list_mark);

        // 目录条目
        listToc.setOnItemClickListener(this);
        listTag.setOnItemClickListener(this);
        listMark.setOnItemClickListener(this);

        // 无书签提示
        noTagView = findViewById(R.id.no_tag);
        noMarkView = findViewById(R.id.no_mark);

        myBookButton = (TextView) findViewById(R.id.bt_my_book);
        titleView = (TextView) findViewById(R.id.book_title);
        titleView.setText(BookModel.getInstance().getBookTitle());
        continueButton = (TextView) findViewById(R.id.bt_continue);
        refreshButton = (TextView) findViewById(R.id.bt_refresh);
        // The refresh button is offered only when BookModel is in first-list mode.
        if (!BookModel.getInstance().isUseFirstList()) {
            refreshButton.setVisibility(View.GONE);
        }

        myBookButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        // 目录 书签切换
        radioGroup = (NeteaseRadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        radioGroup.checkById(getTabViewId(tabMode));

        // 无书签提示
        TextView tv = (TextView) findViewById(R.id.text_no_tag_desc);
        // ImageSpan draws the drawable at its bounds, so it is sized to 40×40 pixels before use.
        Drawable drawable = getResources().getDrawable(R.drawable.icon_bookmarker_normal);
        drawable.setBounds(0, 0, 40, 40);
        SpannableString spanString = new SpannableString(tv.getText());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // Covers characters 10 to 16 of the hint text, since 10 plus the 7 characters of "[image]"
        // gives an exclusive end of 17. The text resource must hold that placeholder at index 10;
        // text shorter than 17 characters makes setSpan throw.
        spanString.setSpan(span, 10, 10 + "[image]".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(spanString);
    }

    /**
     * Loads the whole book content into BookModel. It first finds the decryption id in the reading
     * record, then prefers the unzipped directory over the original file.
     */
    final void prepareChapterFile() {
        String oldHref = BookModel.getInstance().getBookPath();
        String encryptionId = null;
        ReadingProgress bookRecord = BookStore.getBookRecord(context,
                RequestManager.getInstance().getUserAccountOrDefault(), BookModel.getInstance()
                        .getBookId());
        if (bookRecord != null) {
            // Decrypts only when both cipher and nonce are present; otherwise a null id goes to
            // LinkUtils.load.
            if (bookRecord.cipher != null && bookRecord.nonce != null) {
                encryptionId = BookStore.decryptId(bookRecord.cipher,
                        BookModel.getInstance().getBookId(), bookRecord.nonce);
            }
        }

        // Strips the extension at the last dot: "/books/42.epub" becomes "/books/42" before
        // getUnzipDir. A path with no dot is used whole.
        int i = oldHref.lastIndexOf('.');
        String href = i == -1 ? oldHref : oldHref.substring(0, i);
        String tempFile = FileUtils.getUnzipDir(href);
        File rs = new File(tempFile);
        // 解压后的文件不存在时使用原书文件
        String bookPath = !rs.exists() ? BookModel.getInstance().getBookPath() : tempFile;

        LinkUtils linkUtils = new LinkUtils();
        BookContent content = linkUtils.load(bookPath, encryptionId, true);
        BookModel.getInstance().setContent(content);
    }

    /**
     * Fills the cover and four detail rows from BookModel; each row is hidden through
     * setTextOrHide when its value is empty.
     */
    private void bindBookInfo() {
        // 图片
        ((ImageView) findViewById(R.id.book_cover)).setImageBitmap(BookModel.getInstance()
                .getCoverBitmap());
        // 信息
        TextView infoAuthor = (TextView) findViewById(R.id.info_author);
        TextView infoPublisher = (TextView) findViewById(R.id.info_publisher);
        TextView date = (TextView) findViewById(R.id.info_payDesc);
        TextView infoKey = (TextView) findViewById(R.id.info_key);

        // 信息
        setTextOrHide(infoAuthor, BookModel.getInstance().getSubjects());
        setTextOrHide(infoPublisher, BookModel.getInstance().getLanguage());
        setTextOrHide(date, BookModel.getInstance().getStartHref());
        setTextOrHide(infoKey, BookModel.getInstance().getPublisher());
    }

    /**
     * Landscape shows the left page and the middle divider, and portrait hides them. Android calls
     * onConfigurationChanged only for changes the activity declares it handles; otherwise the
     * activity is recreated and onCreate runs this method.
     */
    private void updateLandscapeLayout() {
        int orientation = this.getResources().getConfiguration().orientation;
        View left = findViewById(R.id.page_left);
        View divider = findViewById(R.id.mid_line);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            left.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            left.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the current tab's data and sets which lists and hint views are visible; only one
     * list is visible afterwards.
     */
    private void refreshTabContent() {
        switch (tabMode) {
        case TAB_TOC:
            if (tocAdapter == null) {
                tocAdapter = new TocAdapter2(this);
                listToc.setAdapter(tocAdapter);
            }

            // Fetched fresh each time, then entries without a source file are dropped before any
            // position is used.
            chapterList = getChapterList();

            removeEmptyChapters();

            // 购买目录
            com.netease.pris.reader.page.ChapterInfo[] chapterInfos = BookStore.getCatalogItems(this, RequestManager
                    .getInstance().getUserAccountOrDefault(), bookId);
            if (chapterInfos != null && chapterList != null) {
                for (int j = 0; j < chapterList.size(); j++) {
                    ChapterInfo chapter = (ChapterInfo) chapterList
                            .get(j);
                    for (int i = 0, size = chapterInfos.length; i < size; i++) {
                        if (chapter.id.equals(chapterInfos[i].id)) {
                            chapter.payStatus = chapterInfos[i].payStatus;
                            break;
                        }
                    }
                }
            }

            if (chapterList != null) {
                for (int i = 0; i < chapterList.size(); i++) {
                    ChapterInfo chapter = (ChapterInfo) chapterList
                            .get(i);
                    if (chapterId != null && chapterId.equals(chapter.id)) {
                        // Scrolls so the current chapter sits up to three rows below the top:
                        // index 10 selects row 7, and index 2 selects row 0.
                        int line = i > 3 ? i - 3 : 0;
                        listToc.setSelection(line);
                        break;
                    }
                }
            }

            tocAdapter.notifyDataSetChanged();

            listToc.setVisibility(View.VISIBLE);
            listTag.setVisibility(View.GONE);
            listMark.setVisibility(View.GONE);

            noTagView.setVisibility(View.GONE);
            noMarkView.setVisibility(View.GONE);
            break;
        case TAB_TAG:
            // Notes are read from storage on every switch to this tab.
            tagArray = getTagArray();
            if (tagAdapter == null) {
                tagAdapter = new TocAdapter(this);
                listTag.setAdapter(tagAdapter);
            }

            // A null notes array shows the no_mark view; an empty but non-null array shows an
            // empty list.
            if (tagArray == null) {
                noMarkView.setVisibility(View.VISIBLE);
                listTag.setVisibility(View.GONE);
            } else {
                noMarkView.setVisibility(View.GONE);
                listTag.setVisibility(View.VISIBLE);
            }

            listToc.setVisibility(View.GONE);
            listMark.setVisibility(View.GONE);

            noTagView.setVisibility(View.GONE);
            break;
        case TAB_MARK:
            // A null bookmarks array shows the no_tag view; an empty but non-null array shows an
            // empty list.
            markArray = getMarkArray();
            if (markAdapter == null) {
                markAdapter = new MarkAdapter(this);
                listMark.setAdapter(markAdapter);
            }

            if (markArray == null) {
                noTagView.setVisibility(View.VISIBLE);
                listMark.setVisibility(View.GONE);
            } else {
                noTagView.setVisibility(View.GONE);
                listMark.setVisibility(View.VISIBLE);
            }

            listToc.setVisibility(View.GONE);
            listTag.setVisibility(View.GONE);

            noMarkView.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Magazines open in ReadCartoonActivity and everything else in ReadBookActivity; both get the
     * Subscribe under EXTRA_SUBSCRIBE.
     */
    private Intent createReadIntent() {
        Intent intent;
        if(subscribe.isMagazine()){
            intent = new Intent(this, ReadCartoonActivity.class);
            intent.putExtra(EXTRA_SUBSCRIBE, subscribe);
        }else{
            intent = new Intent(this,
                    ReadBookActivity.class);
            intent.putExtra(EXTRA_SUBSCRIBE, subscribe);
        }
        return intent;
    }

    ///////////// ////////////////////////数据查询//// /////////////
    private List getChapterList() {
        // In update mode it returns the current chapterList field itself, which is still null
        // until reloadChapters fills it. Otherwise it returns a new ArrayList holding the model's
        // primary items, so removeEmptyChapters edits that copy and not the model's list.
        List ret = null;
        if (isNeedUpdate()) {
            ret = chapterList;
        } else {
            ret = new ArrayList();
            if (BookModel.getInstance().getPrimaryItems() != null) {
                ret.addAll(BookModel.getInstance().getPrimaryItems());
            }
        }

        return ret;
    }

    /**
     * May return null, which refreshTabContent treats as no notes.
     */
    private BookTag[] getTagArray() {
        return BookStore.getNotes(this, RequestManager.getInstance().getUserAccountOrDefault(),
                bookId);
    }

    private Bookmark[] getMarkArray() {
        return BookStore.getBookmarks(BookTocActivity.this,
                RequestManager.getInstance().getUserAccountOrDefault(), bookId);
    }

    /**
     * In dialog mode the update dialog is shown; otherwise the refresh button is swapped for the
     * inline loading view.
     */
    private void showLoadingState() {
        if (useDialog) {
            showDialog(DIALOG_UPDATE_CATALOG);
        } else {
            refreshButton.setVisibility(View.GONE);
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run with the same useDialog value as showLoadingState. dismissDialog throws
     * IllegalArgumentException for a dialog id never shown through showDialog.
     */
    final void hideLoadingState() {
        if (useDialog) {
            dismissDialog(DIALOG_UPDATE_CATALOG);
        } else {
            refreshButton.setVisibility(View.VISIBLE);
            findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }

    /**
     * Re-parses the NCX table of contents from the unzipped directory, or from the book file if
     * that directory does not exist. The result becomes both chapterList and the model's primary
     * items, and the tab is then redrawn.
     */
    final void reloadChapters() {
        String bookkey = bookId;
        NcxParser ncxParser = new NcxParser();
        String htmlBasePath = CacheManager.getUserBookDir() + bookkey;
        String tempFile = FileUtils.getUnzipDir(htmlBasePath);
        File file = new File(tempFile);
        if (!file.exists()) {
            tempFile = BookModel.getInstance().getBookPath();
        }
        String encryptionId = "";
        ReadingProgress bookRecord = BookStore.getBookRecord(BookTocActivity.this,
                RequestManager.getInstance().getUserAccountOrDefault(), bookkey);
        if (bookRecord != null) {
            // The key is decrypted only when cipher and nonce are both non-empty; otherwise the
            // initial value is passed on to the path lookup and the parser.
            if (bookRecord.cipher != null && bookRecord.cipher.length() > 0
                    && bookRecord.nonce != null && bookRecord.nonce.length() > 0) {
                encryptionId = BookStore.decryptId(bookRecord.cipher,
                        bookkey, bookRecord.nonce);
            }
        }
        String path = BookModel.getInstance().resolveNcxPathWithKey(bookkey, tempFile,
                encryptionId);
        ncxParser.loadWithKey(path, encryptionId);
        Map map = ncxParser.getNavPointMap();
        // Chapter order follows the navPoint map's iteration order. The same list object is handed
        // to BookModel, so removeEmptyChapters below trims the model's list too.
        chapterList = new ArrayList<ChapterInfo>(map.values());
        BookModel.getInstance().setPrimaryItems(chapterList);

        removeEmptyChapters();
        refreshTabContent();
    }

    /**
     * 移出目录中href为空的条目
     */
    private void removeEmptyChapters() {
        // Removes chapters whose src is null or empty. After each removal i steps back so the
        // element that shifted into that slot is checked. For [a, empty, b], removing index 1 sets
        // i back to 0, and the loop then checks b at index 1.
        List temp = chapterList;
        if (temp != null && temp.size() > 0) {
            ChapterInfo chapter;
            for (int i = 0; i < temp.size(); i++) {
                chapter = (ChapterInfo) temp.get(i);
                if (chapter.src == null || chapter.src.length() == 0) {
                    temp.remove(chapter);
                    i--;
                }
            }
        }
    }

    ///////////// ////////////////////////重载和监听//// /////////////
    @Override
    public void onGroupChecked(NeteaseRadioGroup group, int checkedId) {
        // An unknown button id keeps the previous tabMode, but the tab is still refreshed.
        switch (checkedId) {
        case R.id.bt_toc:
            tabMode = TAB_TOC;
            break;
        case R.id.bt_mark:
            tabMode = TAB_MARK;
            break;
        case R.id.bt_tag:
            tabMode = TAB_TAG;
            break;
        }
        refreshTabContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login that leaves the user no longer a guest, with a saved
        // chapterBuyInfo, reopens the payment dialog.
        if (requestCode == REQUEST_LOGIN) {// 登录成功回调购买
            if (resultCode == RESULT_OK) {
                if (!RequestManager.getInstance().isGuest() && chapterBuyInfo != null) {
                    new BookPaymentDialog(context, subscribe, chapterBuyInfo, payListener, false,
                            false).show();
                }
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_my_book: {
            // When opened from a reader, the "my book" button also finishes the activity directly
            // below if it is a ReadBookActivity, so the user skips back past the reader.
            if (!isNeedUpdate()) {
                Activity activity = ActivityStack.getInstance().getSecondTop();
                if (activity instanceof ReadBookActivity) {
                    activity.finish();
                }
            }
            finish();
            break;
        }
        case R.id.bt_continue: {
            // With the update flag a reader is started first; without it, finishing simply returns
            // to the reader underneath.
            if (isNeedUpdate()) { // 开始阅读
                startActivity(createReadIntent());
            }
            finish();
        }
            break;
        case R.id.bt_refresh:
            // Refresh always uses the dialog form of the loading state and sends the start-reading
            // request (type 304).
            useDialog = true;
            loadBookData(true);
            break;
        default:
            break;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLandscapeLayout();
    }

    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = BookTocActivity.this;
        if (savedInstanceState != null) {
            // Only the Subscribe is restored; the update flag and chapter id come solely from the
            // first launching intent.
            subscribe = savedInstanceState.getParcelable(EXTRA_SUBSCRIBE);
        } else {
            Intent intent = getIntent();
            subscribe = intent.getParcelableExtra(EXTRA_SUBSCRIBE);
            isNeedUpdate = intent.getBooleanExtra(EXTRA_IS_NEED_UPDATE, false);
            chapterId = intent.getStringExtra("chapterid");
        }

        // 设置当前阅读的书的model
        BookTocActivity.saveSubscribeToCache(subscribe);
        // subscribe must be non-null here, from either the intent or the saved state.
        bookId = subscribe.getUid();
        bookInfo = BookStore.getBookRecord(context, RequestManager.getInstance()
                .getUserAccountOrDefault(), bookId);

        setContentView(R.layout.book_toc);
        // Without an explicit chapter id, the chapter last recorded in the reading record becomes
        // the one to scroll to.
        if (chapterId == null && bookInfo != null) {
            chapterId = bookInfo.chapter;
        }

        // 初始化控制
        resultList = new LinkedList();
        // The listener is registered before any request is dispatched below, so no response is
        // missed.
        SubscribeManager.getInstance().addListener(subscribeListener);
        initViews();
        updateLandscapeLayout();
        // Update path: the dialog is forced on, the update request (1602) is sent, and the book
        // content is loaded into BookModel; the tab is not filled here.
        if (isNeedUpdate()) {
            useDialog = true;
            loadBookData(false);
            prepareChapterFile();
        } else {
            refreshTabContent();
        }
        bindBookInfo();
    }

    /**
     * Returns null for any id other than the two dialog constants.
     */
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        AlertDialog dialog = null;
        switch (id) {
        case DIALOG_UPDATE_CATALOG:
            builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_dialog_choose);
            builder.setTitle(R.string.book_update);
            builder.setMessage(R.string.book_toc_update_catalog);
            // The update dialog has this single button, handled by ClearCacheClickListener.
            builder.setPositiveButton(R.string.common_negative_btn_text, new ClearCacheClickListener(
                    this));
            dialog = builder.create();
            break;
        case DIALOG_CATALOG_NOT_EXISTS:
            builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_dialog_choose);
            builder.setTitle(R.string.notes);
            builder.setMessage(R.string.book_toc_catalog_not_exists);
            builder.setPositiveButton(R.string.cancle, new CancelClickListener(this));
            builder.setNegativeButton(R.string.str_add_bookshelf, new SubscribeClickListener(this));
            dialog = builder.create();
            break;
        }
        return dialog;
    }

    protected void onDestroy() {
        super.onDestroy();
        SubscribeManager.getInstance().removeListener(subscribeListener);
    }

    /**
     * 书籍，目录跳转，直接返回到外层，如需知道目录地址，则由上层onActivityResult回调中触发
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = null;
        // Update mode builds a new reader intent; otherwise the activity's own launching intent is
        // reused as the result carrier.
        if (isNeedUpdate()) { // 需要新activity
            intent = createReadIntent();
        } else { // 已有activity
            intent = getIntent();
        }

        switch (tabMode) {
        case TAB_TOC:// 点击目录
            ChapterInfo chapter;
            // position indexes chapterList directly, after empty entries were removed in
            // refreshTabContent.
            chapter = (ChapterInfo) chapterList.get(position);
            // Outside first-list mode, a chapter with no file on disk opens the missing-catalog
            // dialog and nothing else happens.
            if (!BookModel.getInstance().isUseFirstList() && !isChapterFileExists(chapter.id)) {
                showDialog(DIALOG_CATALOG_NOT_EXISTS);
                return;
            }

            // The buy flow runs for a purchasable chapter unless the reading record has vip 2 and
            // payment 1. A missing record, or vip 2 with payment 0, still leads to the buy flow.
            if (isChapterPurchasable(chapter) && (bookInfo == null || bookInfo.vip != 2 || bookInfo.payment != 1)) {
                // 当前章节需要购买
                chapterBuyInfo = BookStore.queryCatalogItem(this, RequestManager.getInstance()
                        .getUserAccountOrDefault(), bookId, chapter.id);
                if (chapterBuyInfo != null) {
                    // 添加章节路径
                    chapterBuyInfo.href = chapter.src;
                }
                // Guests are sent to the login screen with the book id and title; REQUEST_LOGIN is
                // the code onActivityResult checks for.
                if (RequestManager.getInstance().isGuest()) { // 未登录，提示登录
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("need_popup_login_view", true);
                    bundle.putString("login_book_id", BookModel
                            .getInstance().getBookId());
                    bundle.putString("login_book_title", BookModel
                            .getInstance().getBookTitle());
                    ActivityStack.getInstance()
                            .startActivityForResult(AccountManagerRetweetActivity.class,
                                    REQUEST_LOGIN, bundle);
                    return;
                }
                if (chapterBuyInfo != null) {
                    new BookPaymentDialog(this, subscribe, chapterBuyInfo, payListener, false, false)
                            .show();
                }
                // Every branch of the buy flow returns without finishing, so this screen stays
                // open.
                return;
            } else {
                String chapterId = chapter.id;
                intent.putExtra("type", "toc");
                intent.putExtra("chapter", chapterId);
                StatTracker.logActionWithValue(4106,
                        BookModel.getInstance().getBookId(), BookModel
                                .getInstance().getTitleChain(chapter.id));
            }
            break;
        case TAB_TAG:
            // tagArray and markArray are indexed by position; they were loaded by
            // refreshTabContent when the tab was shown.
            BookTag tag = tagArray[position];
            intent.putExtra("type", "booktag");
            intent.putExtra("chapter", tag.chapter);
            intent.putExtra("paragraph", tag.beginParagraph);
            intent.putExtra("word", tag.beginWord);
            break;
        case TAB_MARK:
            Bookmark mark = markArray[position];
            intent.putExtra("type", "bookmark");
            intent.putExtra("chapter", mark.chapter);
            intent.putExtra("paragraph", mark.paragraph);
            intent.putExtra("word", mark.word);
            break;
        }

        // With the update flag a new reader is started; otherwise the position data goes back to
        // the calling reader as a RESULT_OK result.
        if (isNeedUpdate()) { // 新Activity跳转
            startActivity(intent);
        } else {
            setResult(RESULT_OK, intent);
        }

        finish();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The Subscribe is saved so onCreate can rebuild the book model after the activity is
        // recreated.
        outState.putParcelable(EXTRA_SUBSCRIBE, subscribe);
        super.onSaveInstanceState(outState);
    }

}
