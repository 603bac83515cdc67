/*
 * Keeps the home desk's two data sets, subscriptions and books, each read from a store cursor that
 * one SubscribeCellManager shares with a grid adapter (for a FlingGallery) and a list adapter (for
 * the ListView). bookTab and listMode pick which cursor, gallery and adapter the getCurrent
 * methods return. The refresh methods requery or replace the cursors and then rebuild the pages.
 * Server work goes through SubscribeManager, and the id each request returns is kept in a task id
 * field. restoreState registers the callback and listeners that onDestroy removes, and the static
 * instance gives other code the live desk.
 */
package com.netease.pris.hd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pris.SubscribeManager;
import com.netease.pris.hd.view.TurnpageView;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.adapter.PageCountListener;
import com.netease.pris.heartbeat.AndroidHeartBeatService;
import com.netease.pris.heartbeat.HeartBeatScheduler;
import com.netease.pris.hd.adapter.SubscribeCursorAdapter;
import com.netease.pris.hd.adapter.SubscribeMatrixCursorAdapter;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.OfflineEventDispatcher;
import com.netease.pris.hd.book.activity.ReadBookActivity;
import com.netease.pris.hd.book.activity.ReadCartoonActivity;
import com.netease.pris.hd.book.search.BookGridAdapter;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.hd.view.CellLayout1;
import com.netease.pris.hd.view.DeskLayer;
import com.netease.pris.hd.view.FlingGallery;
import com.netease.pris.hd.view.IndexChangeListener;
import com.netease.pris.hd.view.ItemState;
import com.netease.pris.hd.view.OfflineDownloadDialog;
import com.netease.pris.hd.view.SettingPopupView;
import com.netease.pris.hd.view.SubscribeItemListener2;
import com.netease.pris.hd.view.SubscribeListItem;
import com.netease.pris.hd.view.UnitView;
import com.netease.pris.hd.view.UnitViewListener;
import com.netease.pris.hd.widget.DownLoadIconView;
import com.netease.pris.hd.widget.LoadingView;
import com.netease.pris.hd.widget.MainIndexDotView;
import com.netease.pris.hd.widget.OnPageScrollListener;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.reader.page.ReadingProgress;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.storage.BookStore;
import com.netease.pris.storage.SubscribeDao;
import com.netease.pris.transaction.RequestManager;

/**
 * The home desk: a subscription tab and a book tab, each a FlingGallery of CellLayout1 pages of
 * UnitView cells, with the refresh, offline download, settings and add buttons above them.
 */
public class MainActivity extends FullScreenActivity implements UnitViewListener,
        PageCountListener, OnPageScrollListener, View.OnClickListener, IndexChangeListener,
        SubscribeItemListener2, ViewGroup.OnHierarchyChangeListener {

    /**
     * Set in restoreState and cleared in onDestroy only while it still points to this activity, so
     * a desk that is being destroyed never wipes a newer desk's reference.
     */
    static MainActivity instance;

    /**
     * Copied from WindowSizeManager in restoreState and static, so other code can read the
     * landscape size without the instance.
     */
    public static int sLandscapeWidth;
    public static int sLandscapeHeight;

    /** task ids of the pending requests, -1 when idle */
    int syncTaskId = -1;
    int recommendTaskId = -1;
    int resourcesTaskId = -1;
    int contentTaskId = -1;
    int favoritesTaskId = -1;
    int removeTaskId = -1;
    int changeNameTaskId = -1;
    int downloadTaskId = -1;
    int notificationTaskId = -1;

    /**
     * Computed by onLayoutChanged and kept unchanged when it gets a zero or negative size; they
     * start at 0. notifyRefreshTime also sends them with the resources request.
     */
    int cellWidth;
    int cellHeight;
    /**
     * Set to TurnpageView.MODE_FAVORITE or MODE_SUBSCRIBE just before a favorites or content
     * request is made.
     */
    int pendingContentMode;
    int windowAnimations;

    /**
     * Reset to false each time showExitDialog builds the dialog, before its checkbox listener is
     * attached.
     */
    boolean exitDialogShown;
    /**
     * True between onPause and the next onResume.
     */
    boolean paused;
    /**
     * When true, the next onResume clears it and posts refreshRunnable once.
     */
    boolean resumeRefresh;
    /**
     * Set only when the start refresh in restoreState runs because auto refresh is on.
     */
    boolean launching;
    /**
     * Chooses which gallery, desk layer, cursor, cell manager and adapters the getCurrent methods
     * and subscribeOf use.
     */
    boolean bookTab;
    /**
     * Set by onIndexChanged. When true, showCurrentList shows the ListView and hides the gallery
     * and the dots.
     */
    boolean listMode;

    String logTag = "MainActivity";

    Dialog dialog;
    Handler handler = new Handler();
    /**
     * onResume posts it when resumeRefresh is set.
     */
    Runnable refreshRunnable = new MainRunnable(this);
    HeartBeatScheduler heartBeat;
    /**
     * One instance is both scheduled in onResume and cancelled in onDestroy, so the cancel matches
     * what was scheduled.
     */
    HeartbeatTask heartbeatTask = new HeartbeatTask(this);
    /**
     * The subscription last passed to onSubscribeClicked.
     */
    Subscribe selectedSubscribe;
    /**
     * Set by onUnitCloseClicked while the confirm dialog is shown; removeUnit clears it.
     */
    UnitView pendingRemoveUnit;

    LoadingView loadingView;
    View refreshButton;
    DownLoadIconView downloadIcon;
    View downloadButton;
    View settingButton;
    View favoriteButton;
    View addButton;
    TextView subscribeTabButton;
    TextView bookTabButton;
    MainIndexDotView dotIndex;
    FlingGallery subscribeGallery;
    FlingGallery bookGallery;
    DeskLayer subscribeDeskLayer;
    DeskLayer bookDeskLayer;
    ViewGroup helpListView;
    ListView listView;
    /**
     * The row whose minus was tapped. A tap on the delete view in helpListView removes this row's
     * subscription.
     */
    SubscribeListItem currentEditUnit;
    /**
     * Built the first time showOdmPopup runs and reused after that.
     */
    OfflineDownloadDialog odmPopup;
    SettingPopupView settingPopup;

    /**
     * Shared by subscribeData, subscribeAdapter and listAdapter. Whenever it is replaced, the old
     * cursor is closed and all three get the new one (refreshData, onIndexChanged).
     */
    Cursor subscribeCursor;
    /**
     * Shared by bookData, bookAdapter and bookListAdapter, and replaced the same way as
     * subscribeCursor.
     */
    Cursor bookCursor;
    /** The account the cursors were queried for. */
    String cursorAccount;
    /**
     * Built with false for the subscription cursor and true for the book cursor.
     */
    SubscribeCellManager subscribeData;
    SubscribeCellManager bookData;
    SubscribeMatrixCursorAdapter subscribeAdapter;
    SubscribeMatrixCursorAdapter bookAdapter;
    /**
     * The list adapter of the subscription tab; bookListAdapter is the book tab's.
     */
    SubscribeCursorAdapter listAdapter;
    SubscribeCursorAdapter bookListAdapter;

    /**
     * Registered with SubscribeManager in restoreState and removed in onDestroy, together with
     * offlineListener.
     */
    SubscriptionCallback callback;
    MainOfflineListener offlineListener;
    MainMessageHandler offlineHandler;
    /**
     * The last offline status message, targeted at offlineHandler. Only copies of it are sent or
     * handed out.
     */
    Message cachedMessage;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        instance = this;
        // The guide is shown only until the home desk has been reached once.
        PrisConfig.setFirstLogin(false);
        windowAnimations = getWindow().getAttributes().windowAnimations;
        sLandscapeWidth = WindowSizeManager.getInstance().getLandscapeWidth();
        sLandscapeHeight = WindowSizeManager.getInstance().getLandscapeHeight();

        setContentView(R.layout.main);
        loadingView = (LoadingView) findViewById(R.id.main_loading);
        refreshButton = findViewById(R.id.main_refresh);
        downloadIcon = (DownLoadIconView) findViewById(R.id.main_download_icon);
        downloadButton = findViewById(R.id.main_download);
        settingButton = findViewById(R.id.main_setting);
        favoriteButton = findViewById(R.id.main_favorite);
        addButton = findViewById(R.id.main_add);
        subscribeTabButton = (TextView) findViewById(R.id.main_tab_subscribe);
        bookTabButton = (TextView) findViewById(R.id.main_tab_book);
        dotIndex = (MainIndexDotView) findViewById(R.id.main_dot_index);
        subscribeGallery = (FlingGallery) findViewById(R.id.main_subscribe_gallery);
        bookGallery = (FlingGallery) findViewById(R.id.main_book_gallery);
        subscribeDeskLayer = (DeskLayer) findViewById(R.id.main_subscribe_desk);
        bookDeskLayer = (DeskLayer) findViewById(R.id.main_book_desk);
        helpListView = (ViewGroup) findViewById(R.id.main_help_list);
        listView = (ListView) findViewById(R.id.main_list);

        refreshButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        downloadIcon.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        addButton.setOnClickListener(new ActionClickListener(this));
        subscribeTabButton.setOnClickListener(this);
        bookTabButton.setOnClickListener(this);
        helpListView.setOnTouchListener(new TouchOutsideListener(this));
        listView.setOnHierarchyChangeListener(this);
        dotIndex.setListener(this);

        // Recorded so refreshData can tell whether the account has changed since these cursors
        // were queried.
        cursorAccount = RequestManager.getInstance().getUserAccountOrDefault();
        subscribeCursor = querySubscribes();
        // the shelf cells (BookUnitView) and Subscribe(cursor, true) read the COLUMNS_NEWS projection
        bookCursor = SubscribeDao.queryBooks(this);
        // Each cursor feeds one manager, and the next lines give the same cursor to that manager's
        // grid adapter and list adapter.
        subscribeData = new SubscribeCellManager(this, subscribeCursor, false);
        bookData = new SubscribeCellManager(this, bookCursor, true);
        subscribeAdapter = createAdapter(new SubscribeMatrixCursorAdapter(this, subscribeCursor, this), subscribeData);
        // BookGridAdapter goes through createAdapter, so it is a SubscribeMatrixCursorAdapter too.
        bookAdapter = createAdapter(new BookGridAdapter(this, bookCursor, this), bookData);
        listAdapter = createListAdapter(new SubscribeCursorAdapter(this, subscribeCursor, false, this), subscribeData);
        bookListAdapter = createListAdapter(new SubscribeCursorAdapter(this, bookCursor, true, this), bookData);
        bookListAdapter.setFooterStyle(SubscribeCursorAdapter.STYLE_BOOK_ADD);
        // The two galleries get different page listeners but the same kind of tap listener.
        subscribeGallery.setPageListener(new SecondCellSelectedListener(this));
        bookGallery.setPageListener(new CellSelectedListener(this));
        subscribeGallery.setTapListener(new MainCellVisitor(this));
        bookGallery.setTapListener(new MainCellVisitor(this));

        callback = new SubscriptionCallback(this);
        SubscribeManager.getInstance().addCallback(callback);
        offlineListener = new MainOfflineListener(this);
        SubscribeManager.getInstance().addProcessListener(offlineListener);
        offlineHandler = new MainMessageHandler(this);
        // offlineStatusListener is a field initializer, so it already exists here even though it
        // is declared further down.
        OfflineEventDispatcher.getInstance(this).addListener(offlineStatusListener);

        // Needs the adapters built above, because it sets their grid and cell sizes and then
        // refreshes both galleries.
        onLayoutChanged(WindowSizeManager.getInstance().getVisibleWidth(),
                WindowSizeManager.getInstance().getVisibleHeight());
        // The desk opens on the subscription tab. listMode is still false, so the gallery is
        // shown.
        switchToSubscribeTab();
        new SubscribeLoadTask(this).execute();
        // the start refresh follows the settings' auto refresh
        if (PrisHDApp.getInstance().getConfigCache().getBoolean(ConfigPreferences.AUTO_REFRESH, true)) {
            launching = true;
            refreshFromNet();
        }
        // The notification request runs on every start, whether or not the auto refresh ran.
        notificationTaskId = SubscribeManager.getInstance().getNotification();
    }

    /**
     * Links both ways: the adapter takes its cells from the manager, the manager holds the
     * adapter, and page count changes come back to onPageCountChanged.
     */
    private SubscribeMatrixCursorAdapter createAdapter(SubscribeMatrixCursorAdapter adapter, SubscribeCellManager data) {
        adapter.setUnitProvider(data);
        adapter.setPageListener(this);
        data.setAdapter(adapter);
        return adapter;
    }

    /**
     * Links the list adapter and the manager both ways, like createAdapter.
     */
    private SubscribeCursorAdapter createListAdapter(SubscribeCursorAdapter adapter, SubscribeCellManager data) {
        adapter.setDataSource(data);
        data.setListAdapter(adapter);
        return adapter;
    }

    /**
     * Sizes the cells for the visible area: 4 columns and 3 rows in landscape, 3 by 4 in portrait.
     */
    void onLayoutChanged(int width, int height) {
        // Any orientation other than portrait counts as landscape here.
        boolean landscape = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        int columns = landscape ? 4 : 3;
        int rows = landscape ? 3 : 4;
        int gap = (int) getResources().getDimension(R.dimen.feeds_cell_gap);
        int margin = (int) getResources().getDimension(R.dimen.feeds_cell_margin);
        int barHeight = (int) getResources().getDimension(R.dimen.main_bar_height);
        if (width > 0 && height > 0) {
            // Integer division truncates. Example in landscape with width 1280, margin 10 and gap
            // 8: (1280 − 20 − 24) / 4 = 309. With height 800 and barHeight 60: (800 − 120 − 20 −
            // 16) / 3 = 214.
            cellWidth = (width - 2 * margin - (columns - 1) * gap) / columns;
            cellHeight = (height - 2 * barHeight - 2 * margin - (rows - 1) * gap) / rows;
        }
        subscribeAdapter.setGridSize(columns, rows);
        subscribeAdapter.setCellSize(cellWidth, cellHeight);
        bookAdapter.setGridSize(columns, rows);
        bookAdapter.setCellSize(cellWidth, cellHeight);
        // The cursors are requeried first, so the rebuilt pages of both galleries read current
        // rows at the new cell size.
        refreshData();
        refreshSubscribeCurrent();
        refreshGallery(bookGallery, bookData, bookAdapter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posted, so the account refresh runs after this callback returns rather than in the
        // middle of the configuration change.
        handler.post(new MainAccountRefreshRunnable(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // the refresh time is brought up to date every two hours while the desk is shown
        if (heartBeat == null) {
            // Created once and reused. Each resume schedules the task again with a period of 2 ×
            // 60 × 60 × 1000 = 7,200,000 ms.
            heartBeat = new AndroidHeartBeatService(this);
        }
        heartBeat.scheduleHeartBeat(heartbeatTask, 2 * 60 * 60 * 1000);
        if (resumeRefresh) {
            resumeRefresh = false;
            handler.post(refreshRunnable);
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The callback and both listeners are registered together in restoreState, so a non-null
        // callback means all three need removing.
        if (callback != null) {
            SubscribeManager.getInstance().removeCallback(callback);
            SubscribeManager.getInstance().removeProcessListener(offlineListener);
            OfflineEventDispatcher.getInstance(this).removeListener(offlineStatusListener);
        }
        if (settingPopup != null) {
            settingPopup.release();
            settingPopup = null;
        }
        // Closing the cursors also ends them for the adapters and managers that share them.
        if (subscribeCursor != null) {
            subscribeCursor.close();
        }
        if (bookCursor != null) {
            bookCursor.close();
        }
        if (instance == this) {
            instance = null;
        }
        if (heartBeat != null) {
            heartBeat.cancelHeartBeat(heartbeatTask);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and shows the exit dialog instead of finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void showExitDialog() {
        View content = LayoutInflater.from(this).inflate(R.layout.main_exit_dialog, null);
        CheckBox check = (CheckBox) content.findViewById(R.id.main_exit_check);
        exitDialogShown = false;
        check.setOnCheckedChangeListener(new MainCheckChangeListener(this));
        new AlertDialog.Builder(this).setTitle(R.string.main_exit_title).setView(content)
                .setPositiveButton(R.string.bt_ok, new MainExitConfirmListener(this))
                .setNegativeButton(R.string.cancle, new MainCancelListener(this)).show();
    }

    /** Hides the desk and leaves the app running behind it. */
    void dismissCover() {
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. The delete views that onMinusClicked adds are recognised
        // only by having helpListView as their parent.
        if (v == refreshButton) {
            refreshFromNet();
        } else if (v == subscribeTabButton) {
            switchToSubscribeTab();
        } else if (v == bookTabButton) {
            switchToBookTab();
        } else if (v == settingButton) {
            // A new popup is built on each tap; onDestroy releases the one that is held.
            settingPopup = new SettingPopupView(this);
            settingPopup.setHomeModeCallback(this);
            settingPopup.popup.setOnDismissListener(new PopupDismissListener(this));
            settingPopup.popup.showAtAnchor(settingButton, 0, 0);
        } else if (v.getParent() == helpListView) {
            // Removes the subscription of the row that currentEditUnit points to, found through
            // its item in the current cursor.
            removeTaskId = SubscribeManager.getInstance().requestRemoveFromShelf(subscribeOf(currentEditUnit.getCallback()));
        } else if (v == favoriteButton) {
            // the favorites open as the articles of a source: SubscriptionCallback starts the pages
            pendingContentMode = TurnpageView.MODE_FAVORITE;
            favoritesTaskId = SubscribeManager.getInstance().requestFavorites();
        } else if (v == downloadButton || v == downloadIcon) {
            // Without a network, a dialog is shown instead of the download popup.
            if (PrisHDApp.getInstance().hasNetwork()) {
                showOdmPopup();
            } else {
                new AlertDialog.Builder(this).setMessage(R.string.main_offline_no_network)
                        .setPositiveButton(R.string.bt_ok, new ConfirmClickListener(this))
                        .setNegativeButton(R.string.cancle, new NoopClickListener(this)).show();
            }
        }
    }

    public void showOdmPopup() {
        // The dismiss listener is attached only when the popup is first built; reload runs before
        // every show.
        if (odmPopup == null) {
            odmPopup = new OfflineDownloadDialog(this);
            odmPopup.dialog.setOnDismissListener(new MenuDismissListener(this));
        }
        odmPopup.reload();
        odmPopup.dialog.showAtAnchor(downloadButton, 0, 0);
        handler.post(new MainRefreshRunnable(this));
    }

    /** 4: adding is done on the subscription tab. */
    void showAlert(int id) {
        // Any other id is ignored.
        if (id == 4) {
            new AlertDialog.Builder(this).setMessage(R.string.main_add_on_book_tab)
                    .setPositiveButton(R.string.bt_ok, new DismissDialogListener3(this)).show();
        }
    }

    /** Opens the info centre, where sources are added. */
    void onAddClicked(UnitView unit) {
        Mall.start(131088);
    }

    boolean isBookTab() {
        return bookTab;
    }

    public boolean isCurrentEditing() {
        return listMode;
    }

    /**
     * The desk's sources in the stored sort order (1: last opened first). The cells read title,
     * content, cover and account type: the COLUMNS_FULL projection.
     */
    Cursor querySubscribes() {
        // Sort mode 1 asks the store for last opened first; any other value keeps the desk's own
        // order.
        return SubscribeDao.queryBookCursor(this,
                PrisHDApp.getInstance().getConfigCache().getInt(ConfigPreferences.HOME_PAGE_SORT_MODE, 0) == 1);
    }

    /**
     * The settings' home page choices: 0 shows the sources as cells, 1 as a list (the edit mode);
     * 2 and 3 sort the desk by its own order or by last opened.
     */
    public void onIndexChanged(int index) {
        // Index 0 or 1 switches between cells and list. Index 2 stores sort mode 0 and index 3
        // stores 1, for example 3 − 2 = 1, last opened first.
        if (index == 0 || index == 1) {
            listMode = index == 1;
            showCurrentList();
            refreshCurrentGallery();
        } else if (index == 2 || index == 3) {
            PrisHDApp.getInstance().getConfigCache().putInt(ConfigPreferences.HOME_PAGE_SORT_MODE, index - 2);
            // The old cursor is closed before the new one is queried, and the new one then goes to
            // all three of its consumers before the gallery is rebuilt.
            subscribeCursor.close();
            subscribeCursor = querySubscribes();
            subscribeData.setCursor(subscribeCursor);
            subscribeAdapter.setCursor(subscribeCursor);
            listAdapter.setCursor(subscribeCursor);
            refreshSubscribeCurrent();
        }
    }

    public void switchToBookTab() {
        // The flag is set first because showCurrentList and refreshCurrentGallery read it through
        // the getCurrent methods.
        bookTab = true;
        bookGallery.setVisibility(View.VISIBLE);
        subscribeGallery.setVisibility(View.GONE);
        showCurrentList();
        bookTabButton.setSelected(true);
        subscribeTabButton.setSelected(false);
        refreshCurrentGallery();
    }

    public void switchToSubscribeTab() {
        bookTab = false;
        subscribeGallery.setVisibility(View.VISIBLE);
        bookGallery.setVisibility(View.GONE);
        showCurrentList();
        subscribeTabButton.setSelected(true);
        bookTabButton.setSelected(false);
        refreshCurrentGallery();
    }

    /** In list mode the current tab's sources are rows of the list, in place of its gallery. */
    void showCurrentList() {
        listView.setVisibility(listMode ? View.VISIBLE : View.GONE);
        getCurrentGallery().setVisibility(listMode ? View.GONE : View.VISIBLE);
        dotIndex.setVisibility(listMode ? View.GONE : View.VISIBLE);
        // In list mode the ListView takes the current tab's list adapter each time the tab or mode
        // changes.
        if (listMode) {
            listView.setAdapter(getCurrentListAdapter());
        }
    }

    FlingGallery getCurrentGallery() {
        return bookTab ? bookGallery : subscribeGallery;
    }

    DeskLayer getCurrentDeskLayer() {
        return bookTab ? bookDeskLayer : subscribeDeskLayer;
    }

    /**
     * Returns the current tab's SubscribeCellManager.
     */
    SubscribeCellManager getCurrentListView() {
        return bookTab ? bookData : subscribeData;
    }

    BaseAdapter getCurrentListAdapter() {
        // Four cases: subscription or book tab, each in list or cell form.
        if (listMode) {
            return bookTab ? bookListAdapter : listAdapter;
        }
        return bookTab ? bookAdapter : subscribeAdapter;
    }

    /**
     * Requeries both cursors from the store; after a sign-in or sign-out they are queried again,
     * since they bind the account they were made for.
     */
    void refreshData() {
        String account = RequestManager.getInstance().getUserAccountOrDefault();
        // If the account is the same, the cursors are requeried in place and every consumer keeps
        // its cursor. Otherwise, for example after a sign-out, each cursor is closed, queried
        // again and passed to its manager, grid adapter and list adapter.
        if (account.equals(cursorAccount)) {
            subscribeCursor.requery();
            bookCursor.requery();
            return;
        }
        cursorAccount = account;
        subscribeCursor.close();
        subscribeCursor = querySubscribes();
        subscribeData.setCursor(subscribeCursor);
        subscribeAdapter.setCursor(subscribeCursor);
        listAdapter.setCursor(subscribeCursor);
        bookCursor.close();
        bookCursor = SubscribeDao.queryBooks(this);
        bookData.setCursor(bookCursor);
        bookAdapter.setCursor(bookCursor);
        bookListAdapter.setCursor(bookCursor);
    }

    void refreshSubscribeCurrent() {
        refreshGallery(subscribeGallery, subscribeData, subscribeAdapter);
    }

    void refreshCurrentGallery() {
        if (bookTab) {
            refreshGallery(bookGallery, bookData, bookAdapter);
        } else {
            refreshGallery(subscribeGallery, subscribeData, subscribeAdapter);
        }
        // The dot count comes from the current adapter and the selected dot from the gallery's
        // position.
        dotIndex.setCount(getCurrentListAdapter().getCount());
        dotIndex.setSelectedIndex(getCurrentGallery().getPosition());
    }

    /** Rebuilds the gallery's pages from the store, which redraws covers and progress. */
    void refreshGallery(FlingGallery gallery, SubscribeCellManager data, BaseAdapter adapter) {
        // The manager refreshes first, so the pages that setAdapter builds read the new data; the
        // gallery stays on its current page.
        data.refresh();
        gallery.setAdapter(adapter, gallery.getPosition());
        (data == bookData ? bookListAdapter : listAdapter).notifyDataSetChanged();
    }

    /** Asks the server for the account's subscriptions again. */
    public void refreshFromNet() {
        // The refresh button is hidden and the loading animation runs while the sync is pending.
        refreshButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation();
        syncTaskId = SubscribeManager.getInstance().syncAll();
    }

    /** After a sign-in: the account's stored rows at once, then its subscriptions from the server. */
    public void refreshSubscribeData() {
        // The stored rows are shown first, then the server sync starts.
        refreshData();
        refreshCurrentGallery();
        refreshFromNet();
    }

    /** Asks for the update marks and covers of the desk's cells. */
    void notifyRefreshTime() {
        // Sends the cell size that onLayoutChanged last computed.
        resourcesTaskId = SubscribeManager.getInstance().requestResources(cellWidth, cellHeight, 0, 1);
    }

    public void updateNetworkViews() {
        boolean online = PrisHDApp.getInstance().hasNetwork();
        refreshButton.setEnabled(online);
        downloadButton.setEnabled(online);
    }

    /** The last offline download status, for OfflineDownloadingActivity. */
    public Message copyCachedMessage() {
        // Message.obtain(Message) makes a copy, so the caller can recycle it and cachedMessage
        // stays intact.
        return cachedMessage == null ? null : Message.obtain(cachedMessage);
    }

    /** Hands the offline service's status, relayed by OfflineEventDispatcher, to onOfflineStatus. */
    final ProcessListener offlineStatusListener = new ProcessListener() {
        // Forwards every status and always returns 0.
        public int onStatusChanged(int status, Object data) {
            onOfflineStatus(status, data);
            return 0;
        }
    };

    /** Offline download status: kept for copyCachedMessage and shown on the download button. */
    void onOfflineStatus(int status, Object data) {
        // A copy is sent because the handler's looper recycles a message after dispatching it,
        // which would clear cachedMessage if it were sent itself.
        cachedMessage = Message.obtain(offlineHandler, status, data);
        offlineHandler.sendMessage(Message.obtain(cachedMessage));
    }

    /** Updates the stored row of a changed subscription and redraws its cell. */
    public void onSubscribeUpdated(com.netease.pris.atom.AtomEntry entry) {
        // The cursors are brought up to date before the cell redraws. Only a cell on the current
        // page of the current gallery is found and redrawn.
        refreshData();
        UnitView unit = findUnitByTag(entry.getId());
        if (unit != null) {
            unit.updateContent();
            unit.loadCover();
        }
    }

    /** Opens a subscription, or downloads a book (or magazine) that is not on the device yet. */
    void onSubscribeClicked(UnitView unit, Subscribe subscribe) {
        selectedSubscribe = subscribe;
        // For a book, the reading record's percent is set to 1.0 and the cell's download cover and
        // bar are shown, but only on cells that have a progress bar.
        if (subscribe.isBook()) {
            // marked as downloading (as SubscriptionCallback and the details screen do); the cell
            // shows its bar until the end of the download hides it
            ReadingProgress record = BookStore.getBookRecord(this,
                    RequestManager.getInstance().getUserAccountOrDefault(), subscribe.getUid());
            if (record != null) {
                record.percent = 1.0F;
            }
            if (unit != null && unit.findViewById(R.id.download_process_bar) != null) {
                unit.findViewById(R.id.xiazai_cover).setVisibility(View.VISIBLE);
                unit.findViewById(R.id.download_process_bar).setVisibility(View.VISIBLE);
            }
            downloadTaskId = SubscribeManager.getInstance().downloadBook(subscribe);
        } else {
            // The mode is set before the content request is made.
            pendingContentMode = TurnpageView.MODE_SUBSCRIBE;
            contentTaskId = SubscribeManager.getInstance().requestContent(subscribe.getLink(), subscribe, true);
        }
    }

    /** Asks the server to remove the unit's subscription; the reply removes the cell. */
    void removeUnit(UnitView unit) {
        // A null unit is ignored, and pendingRemoveUnit stays as it is.
        if (unit == null) {
            return;
        }
        Subscribe subscribe = subscribeOf(unit);
        removeTaskId = SubscribeManager.getInstance().requestRemoveFromShelf(subscribe);
        pendingRemoveUnit = null;
    }

    /** The account's binding to a weibo has expired: offer to bind it again. */
    void syncAccount(FeedType type) {
        new AlertDialog.Builder(this).setMessage(R.string.main_bind_expired)
                .setPositiveButton(R.string.bt_ok, new BindDialogClickListener(this, type))
                .setNegativeButton(R.string.cancle, new MainDismissListener(this)).show();
    }

    Dialog createLoginErrorDialog() {
        return new AlertDialog.Builder(this).setMessage(R.string.main_login_error)
                .setPositiveButton(R.string.bt_ok, new CloseDialogListener(this)).create();
    }

    View findViewByTag(String key) {
        return findUnitByTag(key);
    }

    UnitView findUnitByTag(String key) {
        if (key == null) {
            return null;
        }
        // Only the current page of the current gallery is searched, and each cell is matched by
        // getSubscribeId.
        View page = getCurrentGallery().getCurrentView();
        if (page instanceof CellLayout1) {
            CellLayout1 layout = (CellLayout1) page;
            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                if (child instanceof UnitView && key.equals(((UnitView) child).getSubscribeId())) {
                    return (UnitView) child;
                }
            }
        }
        return null;
    }

    // UnitViewListener

    public void onAddUnitClicked(UnitView unitView) {
        onAddClicked(unitView);
    }

    /** The cell's close button: ask before removing. */
    public void onUnitCloseClicked(UnitView unitView) {
        // Kept until removeUnit clears it.
        pendingRemoveUnit = unitView;
        new AlertDialog.Builder(this).setMessage(R.string.main_delete_confirm)
                .setPositiveButton(R.string.bt_ok, new ConfirmDialogListener(this))
                .setNegativeButton(R.string.cancle, new DismissDialogListener(this)).show();
    }

    /** The cell's info button opens the details. */
    public void onUnitInfoClicked(UnitView unitView) {
        SubscribeDetailsActivity1.openSubscribe(this, subscribeOf(unitView));
    }

    /** A long press shows the close buttons of every cell of the page. */
    public void onUnitLongPressed(UnitView unitView) {
        // Calls leave on each child of the current page.
        View page = getCurrentGallery().getCurrentView();
        if (page instanceof CellLayout1) {
            CellLayout1 layout = (CellLayout1) page;
            for (int i = 0; i < layout.getChildCount(); i++) {
                ((UnitView) layout.getChildAt(i)).leave();
            }
        }
    }

    /**
     * A tap on a cell opens it. A book on the device (status 1) opens in its reader, one being
     * downloaded (64) waits, any other is downloaded.
     */
    public void onUnitTapped(UnitView unitView) {
        Subscribe subscribe = subscribeOf(unitView);
        // On the subscription tab the status counts as 0, so a tap always goes to
        // onSubscribeClicked. On the book tab, status 1 opens the reader, 64 does nothing and any
        // other status, for example 0, starts a download.
        int status = bookTab ? subscribe.getStatus() : 0;
        if (status == 1) {
            // The shared BookModel is reset before a reader starts.
            BookModel.getInstance().reset();
            // A magazine opens in ReadCartoonActivity and any other book in ReadBookActivity.
            Intent intent = new Intent(this, subscribe.isMagazine() ? ReadCartoonActivity.class : ReadBookActivity.class);
            intent.putExtra("extra_subscribe", subscribe);
            startActivity(intent);
        } else if (status != 64) {
            onSubscribeClicked(unitView, subscribe);
        }
    }

    Subscribe subscribeOf(UnitView unitView) {
        return subscribeOf(unitView.getItem());
    }

    Subscribe subscribeOf(ItemState item) {
        // Moves the shared cursor to the item's index as a side effect, then builds the Subscribe
        // from that row. The book form reads the book projection.
        Cursor cursor = bookTab ? bookCursor : subscribeCursor;
        cursor.moveToPosition(item.index);
        return bookTab ? new Subscribe(cursor, true) : new Subscribe(cursor, false);
    }

    // SubscribeItemListener2, OnHierarchyChangeListener: the rows of the list

    /**
     * A row's minus: the row shows its delete button. The help layer above the list takes the tap
     * on it (onClick), and any other tap collapses the row (TouchOutsideListener).
     */
    public void onMinusClicked(SubscribeListItem item) {
        currentEditUnit = item;
        View delete = new View(this);
        delete.setOnClickListener(this);
        // The delete view covers the right half of the row at the row's height. Example: a 600×80
        // row at top 160 in a list whose top is 100 gives a 300×80 view with topMargin 260.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item.getWidth() / 2, item.getHeight(), Gravity.RIGHT);
        params.topMargin = listView.getTop() + item.getTop();
        helpListView.addView(delete, params);
        helpListView.setVisibility(View.VISIBLE);
    }

    /** A row's info button opens the details. */
    public void onAboutClicked(SubscribeListItem item, boolean editMode) {
        SubscribeDetailsActivity1.openSubscribe(this, subscribeOf(item.getCallback()));
    }

    /** In the list every row shows its minus (and drag handle). */
    public void onChildViewAdded(View parent, View child) {
        // Each row added to the list shows its minus as soon as it is added.
        if (child instanceof SubscribeListItem) {
            ((SubscribeListItem) child).expandMinusIfCollapsed();
        }
    }

    public void onChildViewRemoved(View parent, View child) {
    }

    // PageCountListener, OnPageScrollListener

    public void onPageCountChanged(int count) {
        // The dots follow the page count that the grid adapters report.
        dotIndex.setCount(count);
    }

    public void onPageScrolled(int position, float offset) {
    }

    public void onPageSelected(int position) {
        // The current gallery follows the page that was selected.
        getCurrentGallery().setPosition(position);
    }
}
