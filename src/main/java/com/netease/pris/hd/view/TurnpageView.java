/*
 * Shows the articles of one subscription, or the saved favourites, as a horizontally paged gallery
 * with a row of index dots, and handles refresh, loading more, opening articles and an optional
 * cube page-turn animation. init reads the article rows of a cursor into ItemInfo entries, picks a
 * page type from the content mode, and installs one of five adapters whose pages are laid out for
 * the current orientation only. setSize later derives the other orientation's layout from the
 * existing one, and the append methods extend both lists with further batches. onDataLoaded
 * rebuilds everything from the requeried cursor. Touches either go to the gallery or, when the
 * TURN_PAGE_WAY setting is 0, are taken over to animate a CubeView between two screenshots.
 * destroy unregisters the SubscribeManager listener and releases views, adapters and both cursors.
 */
package com.netease.pris.hd.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.activity.settings.SettingsKeys;
import com.netease.activity.util.ToastUtil;
import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.ArticleContentActivity;
import com.netease.pris.hd.activity.IntentParams;
import com.netease.pris.hd.activity.MainActivity;
import com.netease.pris.hd.activity.SubscribeDetailsActivity1;
import com.netease.pris.hd.activity.WindowSizeManager;
import com.netease.pris.hd.adapter.ClassItemClickListener;
import com.netease.pris.hd.adapter.ComposeLayoutAdapter;
import com.netease.pris.hd.adapter.ComposePageAdapter;
import com.netease.pris.hd.adapter.FavoriteAdapter;
import com.netease.pris.hd.adapter.OpenClassAdapter;
import com.netease.pris.hd.adapter.PhotoComposeAdapter;
import com.netease.pris.hd.adapter.SubscribeCursorAdapter2;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.compose.Book;
import com.netease.pris.hd.compose.Chapter;
import com.netease.pris.hd.compose.ComposeManager;
import com.netease.pris.hd.compose.Group;
import com.netease.pris.hd.compose.ItemInfo;
import com.netease.pris.hd.util.CommonUtil;
import com.netease.pris.hd.util.ViewBitmapUtil;
import com.netease.pris.hd.widget.ArrowPopup;
import com.netease.pris.hd.widget.MainIndexDotView;
import com.netease.pris.hd.widget.CubeView;
import com.netease.pris.hd.widget.LoadingPopup;
import com.netease.pris.hd.widget.LoadingView;
import com.netease.pris.hd.widget.OnPageScrollListener;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.stat.StatTracker;
import com.netease.pris.storage.SubscribeDao;
import com.netease.pris.storage.TmpArticleStore;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.template.ReaderTemplates;
import com.netease.note.core.RequestInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * One instance acts as listener for its own buttons, the subscription list popup, the brightness
 * seek bar, the gallery and the dot index, so callbacks from all of these arrive here and share
 * the fields below.
 */
public class TurnpageView extends FrameLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener, ClassItemClickListener,
        ViewClickCallback, IntValueListener, ComposeClickListener,
        OnPageScrollListener {
    /**
     * Values of the content_mode argument. Subscribe mode takes the page type from the
     * subscription's style flags, article-list mode from the category of the first article,
     * next-page mode from preview_mode, and favourite mode leaves the page type at -1 and always
     * uses the favourite adapter.
     */
    public final static int MODE_SUBSCRIBE = 1000;
    public final static int MODE_ARTICLE_LIST = 1001;
    public final static int MODE_NEXT_PAGE = 1002;
    public final static int MODE_FAVORITE = 1003;
    public static boolean sNeedRefresh;

    private final String TAG = "TurnpageView";

    TextView refreshButton;
    LoadingView refreshLoading;

    LinearLayout mainLayout;
    LinearLayout contentLayout;
    LinearLayout indexLayout;

    MainIndexDotView contentDotView;
    TextView firstDateView;
    TextView lastDateView;
    LoadingView loadingImageView;

    /**
     * Content size last used for each orientation. Zero means that orientation was never laid out,
     * which the append methods test before extending its list.
     */
    int landscapeWidth;
    int landscapeHeight;
    int portraitWidth;
    int portraitHeight;
    String slogan;
    /**
     * Paging links of the loaded feed. An empty nextPageUrl stops any load-more request when the
     * last gallery page is reached.
     */
    String firstPageUrl;
    String prevPageUrl;
    String nextPageUrl;
    String refreshTime;
    /**
     * Only used as the page type when contentMode is MODE_NEXT_PAGE.
     */
    int previewMode;
    PopupWindow indexPopup;

    TextView popupFirstDateView;
    TextView popupLastDateView;
    LinearLayout popupTitleLayout;

    ImageView popupArrows;
    boolean mSkipPopup = false;
    /**
     * Half the width of the board point drawable, set when the index popup is first built, so the
     * arrow tip rather than its left edge lines up with the finger.
     */
    int arrowOffset;
    int contentMode;

    Context context;

    private CubeView cubeView;
    /**
     * True when the current gesture started in the left half of the screen, which turns to the
     * previous page instead of the next one.
     */
    private boolean mTurnLeft;
    /**
     * True once a drag has been turned into a cube animation; it decides what ACTION_UP does in
     * onTouchEvent.
     */
    private boolean mFlipping;
    /**
     * True while the current gesture began inside contentLayout and may still turn a page; set on
     * ACTION_DOWN and cleared when there is no page to turn towards.
     */
    private boolean mTouchInside;

    /**
     * Last constructed view, set at the end of the constructor and cleared by destroy.
     */
    private static TurnpageView sInstance;
    /**
     * Horizontal movement in pixels beyond which a move is taken from the children. Down at x 100
     * and a move to 106 gives 6, which is above 5, so the gesture is intercepted.
     */
    private static final float SWIPE_THRESHOLD = 5.0f;

    boolean mLoading = false;
    /**
     * Only a starting value; init replaces it with half the display width before any touch
     * arrives.
     */
    private int halfScreenWidth = 160;

    LayoutInflater inflater;

    /**
     * Vertical gap placed below every title row in the index popup except the last one.
     */
    int titleLineGap;
    /**
     * Subtracted from the arrow's left margin in onPageScrolled.
     */
    int rightPadding;
    /**
     * Pixel text size applied to the two date labels of the index popup.
     */
    int dateTextSize;
    int bottomIndexY;
    int indexOffset;

    ArrowPopup subscribePopup;
    /**
     * Shift that centres the subscription popup under the title; computed by createSubscribePopup
     * and used negated by onClick.
     */
    int subscribePopupOffsetX;
    ArrowPopup subscribePopupWrapper;

    ImageView flipPageIcon;
    ImageView translationIcon;

    Subscribe currentSubscribe;
    /**
     * Holds the latest screenshot taken for the cube animation; only a copy of the second one goes
     * to the cube.
     */
    Bitmap snapshotBitmap;

    String bookReviewUrl;

    /**
     * Cursor position of the open subscription in subscribeCursor, found by createSubscribePopup.
     * A click on that row only closes the popup.
     */
    int selectedSubscribeIndex;

    /**
     * Stays -1 until init sets it. The values 256, 512, 1024, 2048 and 4096 choose which adapter,
     * relayout and popup list are used; any other value leaves the gallery without an adapter.
     */
    int pageType = -1;

    /**
     * Request ids, -1 meaning none was sent. requestNextPage sends only while nextRequestId is -1,
     * and openArticle refuses to open while refreshRequestId is not -1.
     */
    int requestId = -1;
    int refreshRequestId = -1;
    int nextRequestId = -1;
    int favoriteRequestId = -1;

    SettingsKeys preferences;

    ImageView addSubscribeButton;
    ImageView aboutSubscribeButton;

    MainActivity mainActivity;

    /**
     * X of the last ACTION_DOWN, compared against later moves with SWIPE_THRESHOLD.
     */
    float touchDownX;

    FrameLayout rootView;
    FlingGallery flingGallery;

    ComposePageAdapter articleAdapter;
    PhotoComposeAdapter titleAdapter;
    OpenClassAdapter translationAdapter;
    ComposeLayoutAdapter indexAdapter;
    FavoriteAdapter favoriteAdapter;

    /**
     * One ItemInfo per row of pageCursor, in cursor order. Its index is the cursor position, which
     * the popups and date helpers use to move the cursor back to that row.
     */
    Vector<ItemInfo> pages;
    /**
     * Shared by every reader below; formatDate, createTitleSourceView and getDateRange all move
     * it, so its position is not kept between calls.
     */
    Cursor pageCursor;
    Vector pendingPages;
    TextView titleView;
    String currentTitle;
    /**
     * All subscriptions, in the order picked by the home page sort mode; backs the subscription
     * popup and onItemClick.
     */
    Cursor subscribeCursor;
    Subscribe subscribe;
    AtomEntry feedAccount;

    ImageView topLineImage;
    ImageView headPhoto;
    LinearLayout titleLayout;
    ImageView triangleImage;

    /**
     * Callback objects bound to this view. updateListener is registered in init and removed in
     * destroy, which also drops the other two.
     */
    ImageCallback imageCallback = new TurnpageImageCallback(this);

    PrisCallback updateListener = new TurnpageCallback(this);

    ActionCallback subscribeCallback = new TurnpageActionCallback(this);

    Window window;

    /**
     * The window is kept so onProgressChanged can change screen brightness. sInstance is only set
     * after init has built everything.
     */
    public TurnpageView(Context context, Bundle arguments, Window window) {
        super(context);
        this.window = window;
        init(context, arguments);
        sInstance = this;
    }

    /**
     * Installs a new FlingGallery only when contentLayout does not already start with one, so
     * repeated calls keep the current gallery and its position. Any other content, such as the
     * empty-favourites image, is removed first, and the top line and index bar are shown again.
     */
    final void showGallery() {
        if (contentLayout.getChildCount() == 0
                || !(contentLayout.getChildAt(0) instanceof FlingGallery)) {
            if (contentLayout.getChildCount() != 0) {
                contentLayout.removeAllViews();
            }
            // A fresh gallery reports page changes and taps back to this view; its adapter is set
            // later by one of the setup methods.
            flingGallery = new FlingGallery(context);
            flingGallery.setDataChanged(true);
            flingGallery.setHeight(200);
            flingGallery.setPageListener(this);
            flingGallery.setTapListener(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            contentLayout.addView(flingGallery, lp);
            topLineImage.setVisibility(View.VISIBLE);
            indexLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the whole view from the arguments bundle. The order matters: the layout is inflated
     * and its views found first, the cursors are opened, the pages list is filled from pageCursor,
     * and only then is the page type known and an adapter installed into the gallery.
     */
    private void init(Context context, Bundle arguments) {
        this.context = context;
        // Boundary used by isLeftHalf; on a 1280 pixel wide display this is 640.
        this.halfScreenWidth = ViewBitmapUtil.getDisplayMetrics(this.context).widthPixels / 2;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (FrameLayout) inflater.inflate(R.layout.content, null);

        titleLineGap = (int) getResources().getDimension(
                R.dimen.content_index_page_title_line_gap);
        rightPadding = (int) getResources().getDimension(
                R.dimen.content_index_page_right_padding);
        dateTextSize = (int) getResources().getDimension(
                R.dimen.content_index_page_date_word_size);
        bottomIndexY = (int) getResources().getDimension(
                R.dimen.content_bottom_index_y);

        // Registered before any data is read, so updates from SubscribeManager reach this view
        // from the start.
        SubscribeManager.getInstance().addListener(updateListener);

        preferences = PrisHDApp.getInstance().getConfigCache();

        mainLayout = (LinearLayout) rootView
                .findViewById(R.id.linearLayout_main);
        contentLayout = (LinearLayout) rootView
                .findViewById(R.id.linearLayout_content);
        indexLayout = (LinearLayout) rootView
                .findViewById(R.id.linearLayout_index);
        topLineImage = (ImageView) rootView.findViewById(R.id.imageView_top_line);

        refreshButton = (TextView) rootView.findViewById(R.id.btn_shuaxin);
        refreshButton.setOnClickListener(this);
        refreshLoading = (LoadingView) rootView.findViewById(R.id.loadingView_shuaxin);
        firstDateView = (TextView) rootView.findViewById(R.id.textView_firstDate);
        lastDateView = (TextView) rootView.findViewById(R.id.textView_lastDate);
        loadingImageView = (LoadingView) rootView.findViewById(R.id.loadingView_loadingImage);
        contentDotView = (MainIndexDotView) rootView.findViewById(R.id.contentDotView_index);
        contentDotView.setListener(this);

        titleLayout = (LinearLayout) rootView
                .findViewById(R.id.linearLayout_title);
        titleLayout.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.textView_title);
        headPhoto = (ImageView) rootView.findViewById(R.id.imageView_head_photo);
        triangleImage = (ImageView) rootView
                .findViewById(R.id.imageView_triangle);
        addSubscribeButton = (ImageView) rootView
                .findViewById(R.id.subscribe_add_bansi);
        addSubscribeButton.setOnClickListener(this);
        aboutSubscribeButton = (ImageView) rootView
                .findViewById(R.id.about_subscribe);
        aboutSubscribeButton.setOnClickListener(this);

        // The content area leaves a compose gap on both sides and room for the top and bottom
        // bars. With a visible width of 1280 and a gap of 10 the content width is 1260.
        int visibleWidth = WindowSizeManager.getInstance().getVisibleWidth();
        int visibleHeight = WindowSizeManager.getInstance().getVisibleHeight();

        int contentWidth = (int) (visibleWidth - getResources().getDimension(
                R.dimen.content_compose_gap) * 2.0f);

        int contentHeight = (int) (visibleHeight
                - getResources().getDimension(R.dimen.content_top_land_height) - getResources()
                .getDimension(R.dimen.content_bottom_land_height));

        // subscribe may be absent in favourite mode; the code reads it only in the other modes,
        // apart from openArticle which passes it on as it is.
        subscribe = (Subscribe) arguments.getParcelable("subscribe");
        firstPageUrl = arguments.getString("first_page_url");
        prevPageUrl = arguments.getString("prev_page_url");
        nextPageUrl = arguments.getString("next_page_url");
        contentMode = arguments.getInt("content_mode");
        previewMode = arguments.getInt("preview_mode");

        refreshTime = arguments.getString("refresh_time");
        slogan = arguments.getString("slogan");
        slogan = ReaderTemplates.replaceLogoUrl(slogan);
        bookReviewUrl = arguments.getString("book_review_url");

        // A details page left below this view is dropped from the stack
        if (ActivityStack.getInstance().getSecondTop() instanceof SubscribeDetailsActivity1) {
            ActivityStack.getInstance().remove(ActivityStack.getInstance().getSecondTop());
        } else {
            // mainActivity is only looked up when the screen below is not a details page.
            mainActivity = MainActivity.getInstance();
        }

        // Only opening a subscription directly updates its last open time.
        if (contentMode == MODE_SUBSCRIBE) {
            SubscribeDao.updateLastOpenTime(this.context, subscribe);
        }
        // The sort flag is true when the HOME_PAGE_SORT_MODE setting is 1.
        subscribeCursor = SubscribeDao.queryBookCursor(this.context,
                preferences.getInt(ConfigPreferences.HOME_PAGE_SORT_MODE, 0) == 1);
        // Favourite mode reads every saved favourite; other modes read the cached articles of this
        // subscription by uid.
        if (contentMode != MODE_FAVORITE) {
            pageCursor = TmpArticleStore.queryBySubId(this.context,
                    subscribe.getUid());
        } else {
            pageCursor = TmpArticleStore.queryFavorites(this.context);
        }

        // Copies each cursor row into an ItemInfo: index is the row position, label the article
        // uid and selected whether it has an image. An empty cursor leaves pages empty.
        pages = new Vector();
        pageCursor.moveToFirst();
        int i = 0;
        while (!pageCursor.isAfterLast()) {
            ItemInfo itemInfo = new ItemInfo();
            itemInfo.index = i;
            itemInfo.label = ArticleRecord.getUid(pageCursor);
            itemInfo.selected = ArticleRecord.hasImage(pageCursor);
            pages.add(itemInfo);
            i++;
            pageCursor.moveToNext();
        }

        // With no articles a toast is shown and the main activity is started, yet the rest of init
        // still runs, so the view is built anyway.
        if (pages.size() == 0) {
            ToastUtil.showToast(this.context, this.context.getResources()
                    .getString(R.string.can_not_preview));
            ActivityStack.getInstance().startActivity(MainActivity.class);
        } else {
            // The first and last rows give the two dates of the index bar.
            ItemInfo itemInfo = pages.firstElement();
            if (itemInfo != null) {
                firstDateView.setText(formatDate(itemInfo));
            }
            itemInfo = pages.lastElement();
            if (itemInfo != null) {
                lastDateView.setText(formatDate(itemInfo));
            }
        }

        // Article-list mode keeps -1 when the cursor is empty; favourite mode always keeps -1.
        if (contentMode == MODE_NEXT_PAGE) {
            pageType = previewMode;
        } else if (contentMode == MODE_ARTICLE_LIST) {
            if (pageCursor.moveToPosition(0)) {
                pageType = ArticleRecord.getCategory(pageCursor);
            }
        } else if (contentMode != MODE_FAVORITE) {
            pageType = subscribe.getStyleFlags();
        }

        Log.e(TAG, "yulanType: " + pageType);

        // Non-favourite modes always show the gallery and header; page type 1024 also shows the
        // subscription's head photo. Page type 4096 uses the same article adapter as 256 but
        // disables the title and hides its triangle.
        if (contentMode != MODE_FAVORITE) {
            showGallery();

            updateHeader(subscribe);

            if (pageType == 256) {
                setupArticleAdapter(contentWidth, contentHeight);
            } else if (pageType == 512) {
                setupTitleAdapter(contentWidth, contentHeight);
            } else if (pageType == 2048) {
                setupTranslationAdapter();
            } else if (pageType == 1024) {
                headPhoto.setVisibility(View.VISIBLE);
                loadHeadPhoto();
                setupIndexAdapter(contentWidth, contentHeight);
            } else if (pageType == 4096) {
                triangleImage.setVisibility(View.GONE);
                titleLayout.setEnabled(false);
                setupArticleAdapter(contentWidth, contentHeight);
            }

            currentTitle = getTitle(subscribe);
            setTitle(currentTitle);
        } else {
            // Favourites have no subscription header: the add button, head photo and triangle are
            // hidden and the title is fixed. With no favourites the empty image replaces the
            // gallery.
            addSubscribeButton.setVisibility(View.GONE);
            headPhoto.setVisibility(View.GONE);
            triangleImage.setVisibility(View.GONE);
            titleLayout.setEnabled(false);
            currentTitle = this.context.getString(R.string.my_favorite);
            titleView.setText(currentTitle);

            if (pages.size() == 0) {
                showEmptyFavorite();
            } else {
                showGallery();
                setupFavoriteAdapter(contentWidth, contentHeight);
            }
        }

        // rootView becomes the only child of this frame; onTouchEvent later removes it and re-adds
        // it at index 0 under the cube.
        addView(rootView);

        // Closes the loading popup that onItemClick shows while a new subscription is fetched.
        if (LoadingPopup.getInstance().isShowing()) {
            LoadingPopup.getInstance().dismiss();
        }
    }

    // True when x lies in the left half of the screen
    private boolean isLeftHalf(float x) {
        // A touch exactly on the boundary counts as left: with a boundary of 640, x 640 is left
        // and 641 is right.
        boolean ret = true;
        if (x > halfScreenWidth) {
            ret = false;
        }
        return ret;
    }

    /**
     * Returns true when the subscription's feed type needs no account or its account is enabled.
     * Otherwise it shows a dialog offering to bind and returns false, which makes onItemClick
     * stop.
     */
    private boolean checkBinding(FeedType feedType) {
        int accountType;
        // Only these four feed types are tied to an account; each maps to the account type code
        // stored with its account, and any other type passes straight away.
        switch (feedType) {
        case SinaMblog:
            accountType = 3;
            break;
        case NetEaseMblog:
            accountType = 1;
            break;
        case GoogleReader:
            accountType = WeiboAccount.GOOGLE_READER_TYPE_CODE;
            break;
        case YoudaoReader:
            accountType = WeiboAccount.YOUDAO_READER_TYPE_CODE;
            break;
        default:
            return true;
        }
        RequestInfo account = WeiboAccountStore
                .loadCurrentAccount(accountType);
        // unbound stays true when no account exists; an existing but disabled account switches the
        // message to the authorization failure text.
        boolean unbound = true;
        if (account != null) {
            if (account.isEnabled()) {
                return true;
            }
            unbound = false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.notes));
        String msg;
        if (unbound) {
            msg = context.getString(R.string.unbinde_to_binde);
        } else {
            msg = context.getString(R.string.authorization_fail);
        }
        builder.setMessage(msg);
        builder.setNegativeButton(getResources().getString(R.string.cancle),
                new DismissClickListener(this));
        builder.setPositiveButton(getResources().getString(R.string.binde_to),
                new BindDialogClickListener(this, feedType));
        builder.show();
        return false;
    }

    /**
     * Null before the first view is built and after destroy.
     */
    public static TurnpageView getInstance() {
        return sInstance;
    }

    /**
     * Null titles become empty and others are trimmed, so setTitle never receives null from here.
     */
    String getTitle(Subscribe subscribe) {
        String title = subscribe.getTitle();
        return title == null ? "" : title.trim();
    }

    /**
     * Same scheme as setupArticleAdapter: landscape books hold the landscape groups, portrait books
     * the portrait ones.
     */
    final void setupFavoriteAdapter(int width, int height) {
        // Both callers run showGallery first, since flingGallery must exist here.
        favoriteAdapter = new FavoriteAdapter(this.context, pageCursor, this);

        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeWidth = width;
            landscapeHeight = height;
            Vector books = ComposeManager.splitIntoArrangeGroups(pages,
                    width, height, Configuration.ORIENTATION_LANDSCAPE);
            favoriteAdapter.setLandscapeBooks(books);
            favoriteAdapter.setDisplayMode(Configuration.ORIENTATION_LANDSCAPE);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitWidth = width;
            portraitHeight = height;
            Vector books = ComposeManager.splitIntoArrangeGroups(pages,
                    width, height, Configuration.ORIENTATION_PORTRAIT);
            favoriteAdapter.setPortraitBooks(books);
            favoriteAdapter.setDisplayMode(Configuration.ORIENTATION_PORTRAIT);
        }

        // The gallery restarts at page 0 and the dots are rebuilt from the gallery's new page
        // count.
        flingGallery.setAdapter(favoriteAdapter, 0);
        contentDotView.reset();
        contentDotView.addPages(flingGallery.getCount());
    }

    /**
     * Shortens long titles to fit the header. In landscape a title over 16 characters is cut to
     * its first 16. In portrait a title over 10 characters is cut to 7, so a 12 character title
     * shows 7 and a 10 character one shows whole. Null shows empty text.
     */
    void setTitle(String title) {
        if (title != null) {
            Configuration configuration = getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (title.length() > 16) {
                    String shortTitle = title.substring(0, 16);
                    titleView.setText(shortTitle);
                } else {
                    titleView.setText(title);
                }
            } else {
                if (title.length() > 10) {
                    String shortTitle = title.substring(0, 7);
                    titleView.setText(shortTitle);
                } else {
                    titleView.setText(title);
                }
            }
        } else {
            titleView.setText("");
        }
    }

    /**
     * Adds a further batch of articles to the existing layout. A size of zero, or a missing
     * landscape list, means that orientation was not laid out. When both are known, the portrait
     * pages are derived from the new landscape chapters, and the dots grow by the landscape count.
     * When only portrait is known, the batch is split for portrait directly.
     */
    void appendArticles(Vector pages) {
        if (landscapeWidth > 0 && landscapeHeight > 0 && articleAdapter.getLandscapePages() != null) {
            Vector chapters = ComposeManager.splitIntoComposeGroups(
                    pages, landscapeWidth, landscapeHeight,
                    Configuration.ORIENTATION_LANDSCAPE);

            articleAdapter.getLandscapePages().addAll(chapters);

            if (portraitWidth > 0 && portraitHeight > 0) {
                // Built from just this batch's landscape chapters and appended after the existing
                // portrait pages, so both lists grow together.
                Vector portraitChapters = ComposeManager
                        .relayoutComposeGroups(chapters, portraitWidth,
                                portraitHeight,
                                Configuration.ORIENTATION_PORTRAIT);
                articleAdapter.getPortraitPages().addAll(portraitChapters);
            }

            contentDotView.addPages(chapters.size());
        } else if (portraitWidth > 0 && portraitHeight > 0) {
            Vector chapters = ComposeManager.splitIntoComposeGroups(
                    pages, portraitWidth, portraitHeight,
                    Configuration.ORIENTATION_PORTRAIT);
            articleAdapter.getPortraitPages().addAll(chapters);
            contentDotView.addPages(chapters.size());
        }
    }

    /**
     * Lays out pages for the current orientation only and records the size used. Landscape pages hold
     * the landscape layout and portrait pages the portrait one. The other list stays null until
     * relayoutArticles or appendArticles fills it. The gallery restarts at page 0 and the dots are
     * rebuilt to match its count.
     */
    final void setupArticleAdapter(int width, int height) {
        articleAdapter = new ComposePageAdapter(this.context, pageCursor, this);

        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeWidth = width;
            landscapeHeight = height;
            Vector chapters = ComposeManager.splitIntoComposeGroups(
                    pages, width, height,
                    Configuration.ORIENTATION_LANDSCAPE);
            articleAdapter.setLandscapePages(chapters);
            articleAdapter
                    .setMode(Configuration.ORIENTATION_LANDSCAPE);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitWidth = width;
            portraitHeight = height;
            Vector chapters = ComposeManager.splitIntoComposeGroups(
                    pages, width, height, Configuration.ORIENTATION_PORTRAIT);
            articleAdapter.setPortraitPages(chapters);
            articleAdapter
                    .setMode(Configuration.ORIENTATION_PORTRAIT);
        }

        flingGallery.setAdapter(articleAdapter, 0);
        contentDotView.reset();
        contentDotView.addPages(flingGallery.getCount());
    }

    /**
     * Book-style subscriptions get the plain header; otherwise the header depends on whether the
     * user subscribes, which decides whether the title opens the subscription popup or the add
     * button is shown.
     */
    void updateHeader(Subscribe subscribe) {
        if (subscribe.isBookStyle()) {
            setNormalTitleMode();
        } else {
            if (subscribe.isSubscribed()) {
                setSubscribeTitleMode();
            } else {
                setUnsubscribedTitleMode();
            }
        }
    }

    /**
     * Same rule as appendArticles, for landscape rows and portrait rows.
     */
    void appendTitles(Vector pages) {
        if (landscapeWidth > 0 && landscapeHeight > 0 && titleAdapter.getLandscapeRows() != null) {
            Vector rows = ComposeManager.splitIntoRandomGroups(pages,
                    landscapeWidth, landscapeHeight,
                    Configuration.ORIENTATION_LANDSCAPE);

            titleAdapter.getLandscapeRows().addAll(rows);
            if (portraitWidth > 0 && portraitHeight > 0) {
                Vector portraitRows = ComposeManager.relayoutRandomGroups(
                        rows, portraitWidth, portraitHeight,
                        Configuration.ORIENTATION_PORTRAIT);
                titleAdapter.getPortraitRows().addAll(portraitRows);
            }

            contentDotView.addPages(rows.size());

        } else if (portraitWidth > 0 && portraitHeight > 0) {
            Vector rows = ComposeManager.splitIntoRandomGroups(pages,
                    portraitWidth, portraitHeight,
                    Configuration.ORIENTATION_PORTRAIT);

            titleAdapter.getPortraitRows().addAll(rows);
            contentDotView.addPages(rows.size());
        }
    }

    /**
     * Moves pageCursor to the item's row and formats its date; a row without a date gives an empty
     * string.
     */
    String formatDate(ItemInfo itemInfo) {
        String timeString = null;
        pageCursor.moveToPosition(itemInfo.index);
        Date date = ArticleRecord.getTime(pageCursor);

        if (date != null) {
            timeString = CommonUtil.formatDate(date, context);
        }

        return timeString == null ? "" : timeString;
    }

    /**
     * Same scheme as setupArticleAdapter: landscape chapters hold the landscape layout, portrait chapters
     * the portrait one.
     */
    final void setupIndexAdapter(int width, int height) {
        indexAdapter = new ComposeLayoutAdapter(this.context, pageCursor, this);

        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeWidth = width;
            landscapeHeight = height;
            Vector chapters = ComposeManager
                    .splitIntoComposeGroupsAlt(pages, width, height,
                            Configuration.ORIENTATION_LANDSCAPE);
            indexAdapter.setLandscapeChapters(chapters);
            indexAdapter
                    .setViewMode(Configuration.ORIENTATION_LANDSCAPE);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitWidth = width;
            portraitHeight = height;
            Vector chapters = ComposeManager
                    .splitIntoComposeGroupsAlt(pages, width, height,
                            Configuration.ORIENTATION_PORTRAIT);
            indexAdapter.setPortraitChapters(chapters);
            indexAdapter
                    .setViewMode(Configuration.ORIENTATION_PORTRAIT);
        }

        flingGallery.setAdapter(indexAdapter, 0);
        contentDotView.reset();
        contentDotView.addPages(flingGallery.getCount());
    }

    /**
     * Same rule as appendArticles, for landscape and portrait chapters.
     */
    void appendIndexes(Vector pages) {
        if (landscapeWidth > 0 && landscapeHeight > 0 && indexAdapter.getLandscapeChapters() != null) {
            Vector chapters = ComposeManager
                    .splitIntoComposeGroupsAlt(pages, landscapeWidth,
                            landscapeHeight,
                            Configuration.ORIENTATION_LANDSCAPE);
            indexAdapter.getLandscapeChapters().addAll(chapters);
            if (portraitWidth > 0 && portraitHeight > 0) {
                Vector portraitChapters = ComposeManager
                        .relayoutComposeGroupsAlt(chapters, portraitWidth,
                                portraitHeight,
                                Configuration.ORIENTATION_PORTRAIT);
                indexAdapter.getPortraitChapters().addAll(portraitChapters);
            }

            contentDotView.addPages(chapters.size());
        } else if (portraitWidth > 0 && portraitHeight > 0) {
            Vector chapters = ComposeManager
                    .splitIntoComposeGroupsAlt(pages, portraitWidth,
                            portraitHeight,
                            Configuration.ORIENTATION_PORTRAIT);

            indexAdapter.getPortraitChapters().addAll(chapters);
            contentDotView.addPages(chapters.size());
        }
    }

    /**
     * Builds one row of the index popup from the item's cursor row: title, date and time, and
     * author. Each missing value becomes empty text, so a row never keeps text from the layout.
     */
    private LinearLayout createTitleSourceView(ItemInfo itemInfo) {
        pageCursor.moveToPosition(itemInfo.index);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.content_index_page_title_source, null);
        TextView titleText = (TextView) layout.findViewById(R.id.textView_title);
        TextView timeText = (TextView) layout.findViewById(R.id.textView_time);
        TextView sourceText = (TextView) layout.findViewById(R.id.textView_source);
        String title = ArticleRecord.getTitle(pageCursor);
        if (title != null) {
            titleText.setText(title);
        } else {
            titleText.setText("");
        }
        Date date = ArticleRecord.getTime(pageCursor);
        String time;
        if (date != null) {
            time = CommonUtil.formatDateTime(date, context);
        } else {
            time = null;
        }
        if (time != null) {
            timeText.setText(time);
        } else {
            timeText.setText("");
        }
        String source = ArticleRecord.getAuthor(pageCursor);
        if (source != null) {
            sourceText.setText(source);
        } else {
            sourceText.setText("");
        }
        return layout;
    }

    /**
     * Same scheme as setupArticleAdapter: landscape rows hold the landscape layout, portrait rows the
     * portrait one.
     */
    final void setupTitleAdapter(int width, int height) {
        titleAdapter = new PhotoComposeAdapter(this.context, pageCursor, this);

        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeWidth = width;
            landscapeHeight = height;
            Vector rows = ComposeManager.splitIntoRandomGroups(pages,
                    width, height, Configuration.ORIENTATION_LANDSCAPE);
            titleAdapter.setLandscapeRows(rows);
            titleAdapter.setMode(Configuration.ORIENTATION_LANDSCAPE);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitWidth = width;
            portraitHeight = height;
            Vector rows = ComposeManager.splitIntoRandomGroups(pages,
                    width, height, Configuration.ORIENTATION_PORTRAIT);
            titleAdapter.setPortraitRows(rows);
            titleAdapter.setMode(Configuration.ORIENTATION_PORTRAIT);
        }

        flingGallery.setAdapter(titleAdapter, 0);
        contentDotView.reset();
        contentDotView.addPages(flingGallery.getCount());
    }

    /**
     * Same rule as appendArticles, for landscape and portrait books.
     */
    void appendFavorites(Vector pages) {
        if (landscapeWidth > 0 && landscapeHeight > 0 && favoriteAdapter.getLandscapeBooks() != null) {
            Vector books = ComposeManager.splitIntoArrangeGroups(pages,
                    landscapeWidth, landscapeHeight,
                    Configuration.ORIENTATION_LANDSCAPE);
            favoriteAdapter.getLandscapeBooks().addAll(books);
            if (portraitWidth > 0 && portraitHeight > 0) {
                Vector portraitBooks = ComposeManager.relayoutArrangeGroups(books,
                        portraitWidth, portraitHeight,
                        Configuration.ORIENTATION_PORTRAIT);
                favoriteAdapter.getPortraitBooks().addAll(portraitBooks);
            }
            contentDotView.addPages(books.size());
        } else if (portraitWidth > 0 && portraitHeight > 0) {
            Vector books = ComposeManager.splitIntoArrangeGroups(pages,
                    portraitWidth, portraitHeight,
                    Configuration.ORIENTATION_PORTRAIT);
            favoriteAdapter.getPortraitBooks().addAll(books);
            contentDotView.addPages(books.size());
        }
    }

    // Builds the layout for the current orientation when it is still missing
    private void relayoutArticles(int width, int height) {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeWidth = width;
            landscapeHeight = height;
            if (articleAdapter.getLandscapePages() == null) {
                Vector chapters = ComposeManager.relayoutComposeGroups(
                        articleAdapter.getPortraitPages(), width, height,
                        Configuration.ORIENTATION_LANDSCAPE);
                articleAdapter.setLandscapePages(chapters);
            }
            articleAdapter.setMode(Configuration.ORIENTATION_LANDSCAPE);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitWidth = width;
            portraitHeight = height;
            if (articleAdapter.getPortraitPages() == null) {
                Vector chapters = ComposeManager.relayoutComposeGroups(
                        articleAdapter.getLandscapePages(), width, height,
                        Configuration.ORIENTATION_PORTRAIT);
                articleAdapter.setPortraitPages(chapters);
            }
            articleAdapter.setMode(Configuration.ORIENTATION_PORTRAIT);
        }
    }

    private void relayoutTitles(int width, int height) {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeWidth = width;
            landscapeHeight = height;
            if (titleAdapter.getLandscapeRows() == null) {
                Vector rows = ComposeManager.relayoutRandomGroups(
                        titleAdapter.getPortraitRows(), width, height,
                        Configuration.ORIENTATION_LANDSCAPE);
                titleAdapter.setLandscapeRows(rows);
            }
            titleAdapter.setMode(Configuration.ORIENTATION_LANDSCAPE);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitWidth = width;
            portraitHeight = height;
            if (titleAdapter.getPortraitRows() == null) {
                Vector rows = ComposeManager.relayoutRandomGroups(
                        titleAdapter.getLandscapeRows(), width, height,
                        Configuration.ORIENTATION_PORTRAIT);
                titleAdapter.setPortraitRows(rows);
            }
            titleAdapter.setMode(Configuration.ORIENTATION_PORTRAIT);
        }
    }

    private void relayoutIndexes(int width, int height) {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeWidth = width;
            landscapeHeight = height;
            if (indexAdapter.getLandscapeChapters() == null) {
                Vector chapters = ComposeManager.relayoutComposeGroupsAlt(
                        indexAdapter.getPortraitChapters(), width, height,
                        Configuration.ORIENTATION_LANDSCAPE);
                indexAdapter.setLandscapeChapters(chapters);
            }
            indexAdapter.setViewMode(Configuration.ORIENTATION_LANDSCAPE);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitWidth = width;
            portraitHeight = height;
            if (indexAdapter.getPortraitChapters() == null) {
                Vector chapters = ComposeManager.relayoutComposeGroupsAlt(
                        indexAdapter.getLandscapeChapters(), width, height,
                        Configuration.ORIENTATION_PORTRAIT);
                indexAdapter.setPortraitChapters(chapters);
            }
            indexAdapter.setViewMode(Configuration.ORIENTATION_PORTRAIT);
        }
    }

    private void relayoutFavorites(int width, int height) {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeWidth = width;
            landscapeHeight = height;
            if (favoriteAdapter.getLandscapeBooks() == null) {
                Vector books = ComposeManager.relayoutArrangeGroups(
                        favoriteAdapter.getPortraitBooks(), width, height,
                        Configuration.ORIENTATION_LANDSCAPE);
                favoriteAdapter.setLandscapeBooks(books);
            }
            favoriteAdapter.setDisplayMode(Configuration.ORIENTATION_LANDSCAPE);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitWidth = width;
            portraitHeight = height;
            if (favoriteAdapter.getPortraitBooks() == null) {
                Vector books = ComposeManager.relayoutArrangeGroups(
                        favoriteAdapter.getLandscapeBooks(), width, height,
                        Configuration.ORIENTATION_PORTRAIT);
                favoriteAdapter.setPortraitBooks(books);
            }
            favoriteAdapter.setDisplayMode(Configuration.ORIENTATION_PORTRAIT);
        }
    }

    /**
     * A new StringBuilder is set as the photo's tag and passed to the loader as the request key
     * each time, which ties the loaded image to this call. An empty thumbnail link loads nothing
     * and leaves the current image.
     */
    final void loadHeadPhoto() {
        StringBuilder tag = new StringBuilder();
        headPhoto.setTag(tag);
        String url = subscribe.getDisplayImageThumb();
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().loadImage(tag, 0, url.trim(), imageCallback, 1, 0);
        }
    }

    /**
     * Uses the static landscape size of MainActivity and swaps it for portrait; with 1280 by 800
     * in landscape, portrait pages become 800 by 1280.
     */
    private void resizeTranslationAdapter() {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            translationAdapter.setPageSize(MainActivity.sLandscapeWidth, MainActivity.sLandscapeHeight);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            translationAdapter.setPageSize(MainActivity.sLandscapeHeight, MainActivity.sLandscapeWidth);
        }
    }

    /**
     * Adds only the difference to the dots: with 3 pages before and 5 after, 2 dots are added.
     * This assumes updatePageCount does not lower the count.
     */
    final void refreshTranslationPages() {
        int oldCount = translationAdapter.getCount();
        translationAdapter.updatePageCount();
        int newCount = translationAdapter.getCount();
        contentDotView.addPages(newCount - oldCount);
    }

    /**
     * Unlike the other setup methods this one ignores the computed content size and uses the full
     * MainActivity size, swapped for portrait. An undefined orientation gives a page size of 0 by
     * 0.
     */
    final void setupTranslationAdapter() {
        translationAdapter = new OpenClassAdapter(this.context, pageCursor,
                pages);
        translationAdapter.setItemClickListener(this);
        int width;
        int height;
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = MainActivity.sLandscapeWidth;
            height = MainActivity.sLandscapeHeight;
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = MainActivity.sLandscapeHeight;
            height = MainActivity.sLandscapeWidth;
        } else {
            height = 0;
            width = 0;
        }
        translationAdapter.setPageSize(width, height);
        flingGallery.setAdapter(translationAdapter, 0);
        contentDotView.reset();
        contentDotView.addPages(flingGallery.getCount());
    }

    /**
     * Swaps the refresh button for a spinning loader and starts a refresh. The link is the book
     * review link for book-style subscriptions, the feed link when subscribed and the preview link
     * otherwise. The returned id blocks openArticle until it is reset.
     */
    final void refreshFromSubscribe() {
        refreshButton.setVisibility(View.GONE);
        refreshLoading.setVisibility(View.VISIBLE);
        refreshLoading.startAnimation();
        if (contentMode == MODE_FAVORITE) {
            refreshRequestId = SubscribeManager.getInstance().requestFavorites();
        } else {
            String url = subscribe.isBookStyle() ? bookReviewUrl
                    : subscribe.isSubscribed() ? subscribe.getLink() : subscribe.getBookPreviewHref();
            refreshRequestId = SubscribeManager.getInstance().refreshArticles(url, subscribe, false);
        }
    }

    /**
     * Built anew on every title click. With a popup width of 400 and a title width of 200 the
     * offset is 100, and onClick shows the popup 100 pixels to the left so both are centred.
     */
    private ArrowPopup createSubscribePopup() {
        int popupWidth = (int) context.getResources().getDimension(
                R.dimen.content_subscribe_popup_window_width);
        subscribePopupOffsetX = (popupWidth - titleLayout.getWidth()) / 2;
        subscribePopup = new ArrowPopup(context, true, popupWidth, LayoutParams.WRAP_CONTENT);
        subscribePopup.setCustomViewResource(R.layout.content_subscribe_list_middle);
        subscribePopup.setTitle(context.getString(R.string.my_subscribe));
        ListView listView = (ListView) subscribePopup.findCustomViewById(R.id.listView_subscribe);
        listView.setAdapter(new SubscribeCursorAdapter2(context, subscribe.getUid(), subscribeCursor));
        listView.setOnItemClickListener(this);
        // Finds the open subscription's row so the list scrolls to it. If no row matches, the
        // index keeps its earlier value.
        subscribeCursor.moveToFirst();
        int i = 0;
        while (!subscribeCursor.isAfterLast()) {
            String uid = Subscribe.readUid(subscribeCursor, false);
            if (subscribe.getUid().equals(uid)) {
                selectedSubscribeIndex = i;
                break;
            }
            subscribeCursor.moveToNext();
            i++;
        }
        listView.setSelection(selectedSubscribeIndex);
        return subscribePopup;
    }

    /**
     * Built lazily and reused. Code that dismisses it also sets indexPopup to null, so the next
     * use rebuilds it, for instance with the height of a new orientation.
     */
    private PopupWindow getIndexPopup() {
        if (indexPopup == null) {
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.content_index_page, null);
            popupTitleLayout = (LinearLayout) layout.findViewById(R.id.linearLayout_page_title);
            popupArrows = (ImageView) layout.findViewById(R.id.imageView_arrows);
            popupFirstDateView = (TextView) layout.findViewById(R.id.textView_firstDate);
            popupLastDateView = (TextView) layout.findViewById(R.id.textView_lastDate);
            arrowOffset = BitmapFactory.decodeResource(getResources(), R.drawable.layout_bottom_board_point)
                    .getWidth() / 2;
            // The popup spans the full width and is 37 pixels shorter than the visible height.
            indexPopup = new PopupWindow(layout, LayoutParams.FILL_PARENT,
                    WindowSizeManager.getInstance().getVisibleHeight() - 37, false);
        }
        return indexPopup;
    }

    /**
     * Sends at most one load-more request at a time: while nextRequestId holds an id, later calls
     * do nothing.
     */
    private void requestNextPage() {
        if (nextRequestId == -1) {
            if (contentMode == MODE_FAVORITE) {
                nextRequestId = SubscribeManager.getInstance().requestNextFavorites(nextPageUrl);
            } else {
                nextRequestId = SubscribeManager.getInstance().requestNextPage(nextPageUrl, subscribe);
            }
        }
    }

    /**
     * Header for book-style subscriptions: title clickable, no triangle and no subscribe buttons.
     */
    private void setNormalTitleMode() {
        titleLayout.setEnabled(true);
        triangleImage.setVisibility(View.GONE);
        addSubscribeButton.setVisibility(View.GONE);
        aboutSubscribeButton.setVisibility(View.GONE);
    }

    /**
     * Header for subscribed feeds: the triangle shows that the title opens the subscription popup.
     */
    final void setSubscribeTitleMode() {
        titleLayout.setEnabled(true);
        triangleImage.setVisibility(View.VISIBLE);
        addSubscribeButton.setVisibility(View.GONE);
        aboutSubscribeButton.setVisibility(View.GONE);
    }

    /**
     * Header for feeds the user does not subscribe to: the title is disabled, the add button
     * shows, and the about button only shows for normal feeds.
     */
    private void setUnsubscribedTitleMode() {
        titleLayout.setEnabled(false);
        triangleImage.setVisibility(View.GONE);
        addSubscribeButton.setVisibility(View.VISIBLE);
        if (subscribe.getAccountTypeValue().equals(FeedType.Normal)) {
            aboutSubscribeButton.setVisibility(View.VISIBLE);
        } else {
            aboutSubscribeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the gallery for the empty image once. flingGallery is set to null, which
     * setSize checks for.
     */
    final void showEmptyFavorite() {
        // Does nothing when the empty image is already the first child.
        if (contentLayout.getChildCount() == 0
                || !(contentLayout.getChildAt(0) instanceof ImageView)) {
            if (contentLayout.getChildCount() != 0) {
                contentLayout.removeAllViews();
                flingGallery = null;
            }
            ImageView emptyView = new ImageView(context);
            emptyView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            emptyView.setImageResource(R.drawable.wushoucang);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            contentLayout.addView(emptyView, lp);
            topLineImage.setVisibility(View.INVISIBLE);
            indexLayout.setVisibility(View.INVISIBLE);
        }
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * Moves the selected dot to the given page. Reaching the last page while a next link exists
     * loads more, except for an unsubscribed feed outside favourite mode, which only gets the
     * read-more dialog.
     */
    @Override
    public void onValueChanged(int page) {
        contentDotView.setSelectedIndex(page);
        if (page == flingGallery.getCount() - 1 && !TextUtils.isEmpty(nextPageUrl)) {
            if (contentMode == MODE_FAVORITE) {
                loadingImageView.setVisibility(View.VISIBLE);
                loadingImageView.startAnimation();
                requestNextPage();
            } else if (!subscribe.isSubscribed()) {
                showReadMoreDialog();
            } else {
                loadingImageView.setVisibility(View.VISIBLE);
                loadingImageView.startAnimation();
                requestNextPage();
            }
        }
    }

    // Shows the article titles of the page under the index dot being dragged
    @Override
    public void onPageScrolled(int index, float x) {
        // mSkipPopup is set when a size change closed the popup in the middle of a drag. The rest
        // of that drag shows nothing, and onPageSelected clears the flag. The 1024 page type never
        // shows this popup.
        if (!mSkipPopup && pageType != 1024) {
            // Left edge of the dot row relative to this view; the scroll x is measured from it.
            int dotLeft = indexLayout.getLeft() + contentDotView.getLeft();
            if (!getIndexPopup().isShowing()) {
                getIndexPopup().showAtLocation(mainLayout, Gravity.BOTTOM, 0, contentDotView.getHeight());
            }
            // The popup lists the articles of the page under the finger, taken from the list for
            // the current orientation; favourites use books, page types 256 and 4096 chapters, 512
            // rows and 2048 the translation adapter's page items.
            popupTitleLayout.removeAllViews();
            Vector items;
            if (contentMode == MODE_FAVORITE) {
                items = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? (Book) favoriteAdapter.getLandscapeBooks().get(index)
                        : (Book) favoriteAdapter.getPortraitBooks().get(index)).chapters;
            } else if (pageType == 256) {
                items = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? (Chapter) articleAdapter.getLandscapePages().get(index)
                        : (Chapter) articleAdapter.getPortraitPages().get(index)).nodes;
            } else if (pageType == 4096) {
                items = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? (Chapter) articleAdapter.getLandscapePages().get(index)
                        : (Chapter) articleAdapter.getPortraitPages().get(index)).nodes;
            } else if (pageType == 512) {
                items = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? (Group) titleAdapter.getLandscapeRows().get(index)
                        : (Group) titleAdapter.getPortraitRows().get(index)).items;
            } else if (pageType == 2048) {
                items = translationAdapter.getPageItems(index);
            } else {
                items = null;
            }
            // Every row but the last gets titleLineGap below it, so three items give two gaps.
            int size = items.size();
            for (int i = 0; i < size; i++) {
                LinearLayout itemView = createTitleSourceView((ItemInfo) items.get(i));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                if (i != size - 1) {
                    lp.bottomMargin = titleLineGap;
                }
                popupTitleLayout.addView(itemView, lp);
            }
            int textSize = this.dateTextSize;
            popupFirstDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            popupLastDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The popup shows the newest date on the left label and the oldest on the right.
            String[] dates = getDateRange(items);
            popupFirstDateView.setText(dates[0]);
            popupLastDateView.setText(dates[1]);
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) popupArrows.getLayoutParams();
            // Places the arrow under the finger: with dotLeft 300, x 120, arrowOffset 8 and
            // rightPadding 12 the margin is 400.
            arrowParams.leftMargin = (int) (dotLeft + x - arrowOffset - rightPadding);
            popupArrows.setLayoutParams(arrowParams);
        }
    }

    /**
     * Called with a new visible size, for example after rotation. Open popups are closed because
     * they were placed for the old size; closing the index popup during a drag sets mSkipPopup.
     * The current orientation's layout is then filled in if missing, and the three pages held by
     * the gallery are redrawn.
     */
    public void setSize(int width, int height) {
        if (subscribePopup != null && subscribePopup.isShowing()) {
            subscribePopup.dismiss();
        }
        if (subscribePopupWrapper != null && subscribePopupWrapper.isShowing()) {
            subscribePopupWrapper.dismiss();
        }
        if (indexPopup != null && indexPopup.isShowing()) {
            mSkipPopup = true;
            indexPopup.dismiss();
            indexPopup = null;
        }
        if (contentMode != MODE_FAVORITE) {
            setTitle(currentTitle);
        }
        // Same content size formula as init, using the new width and height.
        int contentWidth = (int) (width - getResources().getDimension(R.dimen.content_compose_gap) * 2.0f);
        int contentHeight = (int) (height - getResources().getDimension(R.dimen.content_top_land_height)
                - getResources().getDimension(R.dimen.content_bottom_land_height));
        if (pageType == 256) {
            relayoutArticles(contentWidth, contentHeight);
        } else if (pageType == 512) {
            relayoutTitles(contentWidth, contentHeight);
        } else if (pageType == 1024) {
            relayoutIndexes(contentWidth, contentHeight);
        } else if (pageType == 4096) {
            relayoutArticles(contentWidth, contentHeight);
        } else if (pageType == 2048) {
            resizeTranslationAdapter();
        }
        // Favourites are relaid out only while a gallery exists, since showEmptyFavorite sets it
        // to null.
        if (contentMode == MODE_FAVORITE && flingGallery != null) {
            relayoutFavorites(contentWidth, contentHeight);
        }
        if (flingGallery != null) {
            flingGallery.refreshPrev();
            flingGallery.refreshCurrent();
            flingGallery.refreshNext();
        }
    }

    /**
     * Clears the highlight of every compose item in a page layout, or of every class item in a
     * CellLayout1 page. Other view types are ignored.
     */
    @Override
    public void onViewClick(View view) {
        if (view instanceof AbsoluteLayout) {
            AbsoluteLayout layout = (AbsoluteLayout) view;
            int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = layout.getChildAt(i);
                if (child instanceof ArticleComposeView) {
                    ((ArticleComposeView) child).setHighlight(false);
                } else if (child instanceof MicroBlogComposeView) {
                    ((MicroBlogComposeView) child).setHighlight(false);
                } else if (child instanceof PhotoComposeView) {
                    ((PhotoComposeView) child).setHighlight(false);
                }
            }
        } else if (view instanceof CellLayout1) {
            CellLayout1 layout = (CellLayout1) view;
            int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ((OpenClassAdapter.ClassItemView) layout.getChildAt(i)).setHighlight(false);
            }
        }
    }

    public void setCurrentSubscribe(Subscribe currentSubscribe) {
        this.currentSubscribe = currentSubscribe;
    }

    @Override
    public void onComposeClick(ItemInfo item) {
        openArticle(item);
    }

    /**
     * Applies refreshed data after the cursor has been requeried. Favourite mode always rebuilds
     * pages, dates and adapter, or shows the empty image when nothing is left. Other modes rebuild
     * only when the first article changed, and leave everything untouched when the cursor is
     * empty.
     */
    public void onDataLoaded(AtomResult response) {
        pageCursor.requery();
        if (contentMode == MODE_FAVORITE) {
            if (pageCursor.getCount() > 0) {
                showGallery();
                // Favourite results may come without a feed; the paging links and slogan then keep
                // their previous values.
                if (response.feed != null) {
                    firstPageUrl = response.feed.getLinkValue(ApiAction.EPageFirst);
                    prevPageUrl = response.feed.getLinkValue(ApiAction.EPagePre);
                    nextPageUrl = response.feed.getLinkValue(ApiAction.EPageNext);
                    slogan = response.feed.getSlogan();
                    slogan = ReaderTemplates.replaceLogoUrl(slogan);
                }
                int visibleWidth = WindowSizeManager.getInstance().getVisibleWidth();
                int visibleHeight = WindowSizeManager.getInstance().getVisibleHeight();
                int contentWidth = (int) (visibleWidth
                        - getResources().getDimension(R.dimen.content_compose_gap) * 2.0f);
                int contentHeight = (int) (visibleHeight
                        - getResources().getDimension(R.dimen.content_top_land_height)
                        - getResources().getDimension(R.dimen.content_bottom_land_height));
                // The existing pages vector is emptied and refilled, so adapters built from it see
                // the new rows.
                if (pages == null) {
                    pages = new Vector();
                } else {
                    pages.removeAllElements();
                }
                pageCursor.moveToFirst();
                int i = 0;
                while (!pageCursor.isAfterLast()) {
                    ItemInfo itemInfo = new ItemInfo();
                    itemInfo.index = i;
                    itemInfo.label = ArticleRecord.getUid(pageCursor);
                    itemInfo.selected = ArticleRecord.hasImage(pageCursor);
                    pages.add(itemInfo);
                    i++;
                    pageCursor.moveToNext();
                }
                ItemInfo itemInfo = pages.firstElement();
                if (itemInfo != null) {
                    firstDateView.setText(formatDate(itemInfo));
                }
                itemInfo = pages.lastElement();
                if (itemInfo != null) {
                    lastDateView.setText(formatDate(itemInfo));
                }
                setupFavoriteAdapter(contentWidth, contentHeight);
            } else {
                showEmptyFavorite();
            }
        } else if (pageCursor.getCount() > 0) {
            pageCursor.moveToPosition(0);
            // Rebuild only when there was no article or the first article has changed
            if (pages.isEmpty() || !pages.get(0).label.equals(ArticleRecord.getUid(pageCursor))) {
                firstPageUrl = response.feed.getLinkValue(ApiAction.EPageFirst);
                prevPageUrl = response.feed.getLinkValue(ApiAction.EPagePre);
                nextPageUrl = response.feed.getLinkValue(ApiAction.EPageNext);
                slogan = response.feed.getSlogan();
                slogan = ReaderTemplates.replaceLogoUrl(slogan);
                int visibleWidth = WindowSizeManager.getInstance().getVisibleWidth();
                int visibleHeight = WindowSizeManager.getInstance().getVisibleHeight();
                int contentWidth = (int) (visibleWidth
                        - getResources().getDimension(R.dimen.content_compose_gap) * 2.0f);
                int contentHeight = (int) (visibleHeight
                        - getResources().getDimension(R.dimen.content_top_land_height)
                        - getResources().getDimension(R.dimen.content_bottom_land_height));
                currentTitle = getTitle(subscribe);
                setTitle(currentTitle);
                if (pages == null) {
                    pages = new Vector();
                } else {
                    pages.removeAllElements();
                }
                pageCursor.moveToFirst();
                int i = 0;
                while (!pageCursor.isAfterLast()) {
                    ItemInfo itemInfo = new ItemInfo();
                    itemInfo.index = i;
                    itemInfo.label = ArticleRecord.getUid(pageCursor);
                    itemInfo.selected = ArticleRecord.hasImage(pageCursor);
                    pages.add(itemInfo);
                    i++;
                    pageCursor.moveToNext();
                }
                ItemInfo itemInfo = pages.firstElement();
                if (itemInfo != null) {
                    firstDateView.setText(formatDate(itemInfo));
                }
                itemInfo = pages.lastElement();
                if (itemInfo != null) {
                    lastDateView.setText(formatDate(itemInfo));
                }
                // The page type is read again from the subscription, so a change of style flags
                // switches the adapter. The head photo is shown only for page type 1024; 4096
                // leaves it as it was.
                pageType = subscribe.getStyleFlags();
                if (pageType == 256) {
                    headPhoto.setVisibility(View.GONE);
                    setupArticleAdapter(contentWidth, contentHeight);
                } else if (pageType == 512) {
                    headPhoto.setVisibility(View.GONE);
                    setupTitleAdapter(contentWidth, contentHeight);
                } else if (pageType == 2048) {
                    headPhoto.setVisibility(View.GONE);
                    setupTranslationAdapter();
                } else if (pageType == 1024) {
                    headPhoto.setVisibility(View.VISIBLE);
                    loadHeadPhoto();
                    setupIndexAdapter(contentWidth, contentHeight);
                } else if (pageType == 4096) {
                    setupArticleAdapter(contentWidth, contentHeight);
                }
            }
        }
    }

    public void setBookReviewUrl(String bookReviewUrl) {
        this.bookReviewUrl = bookReviewUrl;
    }

    // Returns the newest and the oldest article date of the given items
    public String[] getDateRange(Vector items) {
        Date earliest = null;
        int i = 0;
        Date latest = null;
        // Keeps the newest date in latest and the oldest in earliest, skipping rows without a
        // date. For dates 5, 3 and 8: the first gives both 5, the second lowers earliest to 3, the
        // third raises latest to 8 and keeps earliest at 3.
        while (i < items.size()) {
            ItemInfo itemInfo = (ItemInfo) items.get(i);
            pageCursor.moveToPosition(itemInfo.index);
            Date date = ArticleRecord.getTime(pageCursor);
            if (date != null) {
                if (latest == null) {
                    latest = date;
                } else {
                    long time = date.getTime();
                    long latestTime = latest.getTime();
                    long earliestTime = earliest.getTime();
                    if (time > latestTime) {
                        latest = date;
                    }
                    if (time >= earliestTime) {
                        date = earliest;
                    }
                }
            } else {
                date = earliest;
            }
            i++;
            earliest = date;
        }
        // Items without any date show today's date on both labels.
        if (latest == null) {
            latest = new Date();
            earliest = new Date();
        }
        return new String[]{CommonUtil.formatDate(latest, context), CommonUtil.formatDate(earliest, context)};
    }

    /**
     * Ends a drag on the dot index. The first call after setSize closed the popup only clears
     * mSkipPopup and does not move the gallery. Otherwise the popup is closed, the gallery jumps
     * to the page, and the last page loads more as in onValueChanged.
     */
    @Override
    public void onPageSelected(int index) {
        if (mSkipPopup) {
            mSkipPopup = false;
        } else {
            if (getIndexPopup().isShowing()) {
                getIndexPopup().dismiss();
                indexPopup = null;
            }
            flingGallery.setPosition(index);
            if (index == flingGallery.getCount() - 1 && !TextUtils.isEmpty(nextPageUrl)) {
                if (subscribe != null && !subscribe.isSubscribed()) {
                    showReadMoreDialog();
                } else {
                    loadingImageView.setVisibility(View.VISIBLE);
                    loadingImageView.startAnimation();
                    requestNextPage();
                }
            }
        }
    }

    /**
     * While a refresh is running only a toast is shown. Otherwise the open is logged with the
     * subscription uid, or a fixed value for favourites, and the article screen starts with the
     * item's cursor position and this view's paging and display values.
     */
    public void openArticle(ItemInfo item) {
        if (refreshRequestId != -1) {
            Toast.makeText(context, R.string.refreshing_now_please_wait, Toast.LENGTH_SHORT).show();
        } else {
            if (contentMode == MODE_FAVORITE) {
                StatTracker.logActionWithValue(4105, "80f7d393-988", item.label);
            } else {
                StatTracker.logActionWithValue(4105, subscribe.getUid(), item.label);
            }
            new Bundle();
            Bundle bundle = ArticleContentActivity.createArguments(subscribe, item.index, contentMode,
                    nextPageUrl, slogan, refreshTime, bookReviewUrl);
            IntentParams params = new IntentParams(false, -1, bundle);
            ActivityStack.getInstance().startActivityWithFlags(ArticleContentActivity.class, params);
        }
    }

    public AtomEntry getFeedAccount() {
        return feedAccount;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public void onItemClicked(ItemInfo item) {
        openArticle(item);
    }

    public Vector getPendingPages() {
        return pendingPages;
    }

    /**
     * Moves the gallery to the page that holds the article at position pageSkip of pages. The
     * landscape list is searched when it exists, else the portrait one; an item not found leaves
     * page 0. A position past the end does nothing, and the gallery only moves when the dot
     * selection differs.
     */
    public void scrollToPage(int pageSkip) {
        if (pageSkip <= pages.size() - 1) {
            ItemInfo item = pages.get(pageSkip);
            int gallerySkip = 0;
            if (contentMode == MODE_FAVORITE) {
                StatTracker.logActionWithValue(4105, "80f7d393-988", item.label);
                Vector books = favoriteAdapter.getLandscapeBooks();
                if (books == null) {
                    books = favoriteAdapter.getPortraitBooks();
                }
                for (int i = 0; i < books.size(); i++) {
                    Book book = (Book) books.get(i);
                    if (book.chapters.indexOf(item) > -1) {
                        gallerySkip = i;
                        break;
                    }
                }
            } else {
                if (subscribe != null) {
                    StatTracker.logActionWithValue(4105,
                            subscribe.getUid(), item.label);
                }
                if (pageType == 256) {
                    Vector chapters = articleAdapter.getLandscapePages();
                    if (chapters == null) {
                        chapters = articleAdapter.getPortraitPages();
                    }
                    for (int i = 0; i < chapters.size(); i++) {
                        Chapter chapter = (Chapter) chapters.get(i);
                        if (chapter.nodes.indexOf(item) > -1) {
                            gallerySkip = i;
                            break;
                        }
                    }
                } else if (pageType == 4096) {
                    Vector chapters = articleAdapter.getLandscapePages();
                    if (chapters == null) {
                        chapters = articleAdapter.getPortraitPages();
                    }
                    for (int i = 0; i < chapters.size(); i++) {
                        Chapter chapter = (Chapter) chapters.get(i);
                        if (chapter.nodes.indexOf(item) > -1) {
                            gallerySkip = i;
                            break;
                        }
                    }
                } else if (pageType == 512) {
                    Vector rows = titleAdapter.getLandscapeRows();
                    if (rows == null) {
                        rows = titleAdapter.getPortraitRows();
                    }
                    for (int i = 0; i < rows.size(); i++) {
                        Group row = (Group) rows.get(i);
                        if (row.items.indexOf(item) > -1) {
                            gallerySkip = i;
                            break;
                        }
                    }
                } else if (pageType == 1024) {
                    Vector chapters = indexAdapter.getLandscapeChapters();
                    if (chapters == null) {
                        chapters = indexAdapter.getPortraitChapters();
                    }
                    for (int i = 0; i < chapters.size(); i++) {
                        Chapter chapter = (Chapter) chapters.get(i);
                        if (chapter.nodes.indexOf(item) > -1) {
                            gallerySkip = i;
                            break;
                        }
                    }
                } else if (pageType == 2048) {
                    // Translation pages are looked up by the article position instead of by
                    // searching page contents.
                    gallerySkip = translationAdapter.pageOfPosition(pageSkip);
                }
            }

            if (contentDotView.getSelectedIndex() != gallerySkip) {
                contentDotView.setSelectedIndex(gallerySkip);
                flingGallery.setPosition(gallerySkip);
            }
        }
    }

    /**
     * Tells the user to subscribe before more articles can be read; its only button closes the
     * dialog.
     */
    public void showReadMoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.context.getResources().getString(R.string.notes));
        builder.setMessage(this.context.getResources().getString(
                R.string.add_read_more));
        builder.setPositiveButton(
                this.context.getResources().getString(R.string.sure),
                new DismissClickListener(this));
        builder.show();
    }

    /**
     * Only drops the references; the page lists are not cleared, unlike in destroy.
     */
    public void clearAdapters() {
        articleAdapter = null;
        titleAdapter = null;
        translationAdapter = null;
        indexAdapter = null;
        favoriteAdapter = null;
    }

    /**
     * Releases everything this view holds. The listener is removed first so no update arrives
     * while views are torn down. Adapter lists are cleared and the adapters notified before the
     * references are dropped, and both cursors are closed last. Afterwards the fields are null, so
     * the view must not be used again.
     */
    public void destroy() {
        SubscribeManager.getInstance().removeListener(updateListener);
        updateListener = null;
        if (flingGallery != null) {
            flingGallery.release();
            flingGallery = null;
        }

        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }

        if (mainLayout != null) {
            mainLayout.removeAllViews();
            mainLayout = null;
        }

        if (indexLayout != null) {
            indexLayout.removeAllViews();
            indexLayout = null;
        }

        if (contentDotView != null) {
            contentDotView.setListener(null);
            contentDotView = null;
        }

        refreshButton.setOnClickListener(null);
        titleLayout.setOnClickListener(null);
        addSubscribeButton.setOnClickListener(null);
        aboutSubscribeButton.setOnClickListener(null);

        if (articleAdapter != null) {
            if (articleAdapter.getPortraitPages() != null) {
                articleAdapter.getPortraitPages().clear();
            }
            if (articleAdapter.getLandscapePages() != null) {
                articleAdapter.getLandscapePages().clear();
            }
            articleAdapter.notifyDataSetChanged();

            articleAdapter = null;
        }

        if (titleAdapter != null) {
            if (titleAdapter.getPortraitRows() != null) {
                titleAdapter.getPortraitRows().clear();
            }
            if (titleAdapter.getLandscapeRows() != null) {
                titleAdapter.getLandscapeRows().clear();
            }
            titleAdapter.notifyDataSetChanged();
            titleAdapter = null;
        }

        if (indexAdapter != null) {
            if (indexAdapter.getPortraitChapters() != null) {
                indexAdapter.getPortraitChapters().clear();
            }
            if (indexAdapter.getLandscapeChapters() != null) {
                indexAdapter.getLandscapeChapters().clear();
            }
            indexAdapter.notifyDataSetChanged();

            indexAdapter = null;
        }

        if (favoriteAdapter != null) {
            if (favoriteAdapter.getPortraitBooks() != null) {
                favoriteAdapter.getPortraitBooks().clear();
            }
            if (favoriteAdapter.getLandscapeBooks() != null) {
                favoriteAdapter.getLandscapeBooks().clear();
            }
            favoriteAdapter.notifyDataSetChanged();

            favoriteAdapter = null;
        }

        if (rootView != null) {
            rootView.removeAllViews();
            rootView = null;
        }
        imageCallback = null;
        subscribeCallback = null;
        if (refreshLoading != null) {
            refreshLoading.releaseHandler();
            refreshLoading = null;
        }
        if (loadingImageView != null) {
            loadingImageView.releaseHandler();
            loadingImageView = null;
        }
        context = null;
        sInstance = null;
        pageCursor.close();
        pageCursor = null;
        subscribeCursor.close();
        subscribeCursor = null;
    }

    public int getPageType() {
        return pageType;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getBookReviewUrl() {
        return bookReviewUrl;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public int getContentMode() {
        return contentMode;
    }

    public int getCurrentPageIndex() {
        return flingGallery.getPosition();
    }

    public Subscribe getSubscribe() {
        return subscribe;
    }

    /**
     * Dispatches the header buttons and the two page-turn option rows. TURN_PAGE_WAY 0 selects the
     * cube animation used by the touch methods, and 1 leaves turning to the gallery.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.subscribe_add_bansi:
            favoriteRequestId = SubscribeManager.getInstance().addSubscribe(subscribe);
            break;
        case R.id.btn_shuaxin:
            refreshFromSubscribe();
            break;
        case R.id.linearLayout_title:
            // The negative offset shifts the popup left by half the width difference so it is
            // centred on the title.
            createSubscribePopup().showAtAnchor(titleLayout, -subscribePopupOffsetX, 0);
            break;
        case R.id.about_subscribe:
            SubscribeDetailsActivity1.openSubscribe(context, subscribe);
            break;
        case R.id.relativeLayout_flip_page:
            preferences.putInt(ConfigPreferences.TURN_PAGE_WAY, 0);
            flipPageIcon.setVisibility(View.VISIBLE);
            translationIcon.setVisibility(View.INVISIBLE);
            break;
        case R.id.relativeLayout_translation:
            preferences.putInt(ConfigPreferences.TURN_PAGE_WAY, 1);
            flipPageIcon.setVisibility(View.INVISIBLE);
            translationIcon.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * Decides whether this view takes a gesture from its children. Touches that start above or
     * below contentLayout are never taken. In cube mode a move of more than SWIPE_THRESHOLD pixels
     * is taken, and so is an ACTION_UP once a flip is running; in any other mode nothing is
     * intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int top = contentLayout.getTop();
            int bottom = contentLayout.getBottom();
            float y = event.getY();
            if (y < top || y > bottom) {
                mTouchInside = false;
                return ret;
            }
            mTouchInside = true;
        } else {
            if (!mTouchInside) {
                return ret;
            }
        }

        // Touches are taken over only in the cube page turning mode
        if (preferences.getInt(ConfigPreferences.TURN_PAGE_WAY, 1) == 0) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchInside = true;
                mFlipping = false;
                touchDownX = event.getX();
                mTurnLeft = this.isLeftHalf(event.getX());
                if (flingGallery == null) {
                    // No gallery is shown, so there is no page to turn and the gesture is dropped.
                    mTouchInside = false;
                } else if (mTurnLeft) {
                    // A left turn from the first page has no target, shown by -1, so the gesture
                    // is dropped.
                    int skip = flingGallery.getLeftPosition(flingGallery.getPosition());
                    if (skip == -1) {
                        mTouchInside = false;
                    }
                } else {
                    int skip = flingGallery
                            .getRightPosition(flingGallery.getPosition());
                    // A right turn from the last page gives the page count as target, so the
                    // gesture is dropped too.
                    if (skip == flingGallery.getCount()) {
                        mTouchInside = false;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mFlipping) {
                    ret = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                boolean bChanged = Math.abs(touchDownX - event.getX()) > SWIPE_THRESHOLD;
                if (bChanged) {
                    ret = true;
                }
                break;
            default:
                break;
            }
        }
        return ret;
    }

    /**
     * Opens another subscription picked from the popup. Picking the open one only closes the
     * popup; a feed whose account is missing or disabled stops at the binding dialog. Otherwise
     * the loading popup covers the view and a refresh is requested, whose id is kept in requestId.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position,
            long id) {
        if (selectedSubscribeIndex == position) {
            subscribePopup.dismiss();
            return;
        }
        subscribePopup.dismiss();
        subscribeCursor.moveToPosition(position);

        currentSubscribe = new Subscribe(subscribeCursor, false);
        if (!checkBinding(currentSubscribe.getAccountTypeValue())) {
            return;
        }

        LoadingPopup.getInstance().show(rootView);
        requestId = SubscribeManager.getInstance().refreshArticles(currentSubscribe.getLink(), currentSubscribe, false);
    }

    /**
     * Only user changes are saved and applied. Brightness maps progress linearly from 20 to 255
     * out of 255: progress 0 gives about 0.078, 50 gives about 0.54 and 100 gives 1.0.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (fromUser) {
            preferences.putInt(ConfigPreferences.LIGHT, progress);
            WindowManager.LayoutParams params = window.getAttributes();
            params.screenBrightness = (20.0f + (float) progress / 100.0f * 235.0f)
                    / 255.0f;
            window.setAttributes(params);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Runs the cube page turn for gestures that onInterceptTouchEvent took. Outside cube mode, or
     * for a gesture that began outside the content, every event is consumed with no effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchInside) {
            return true;
        }

        if (preferences.getInt(ConfigPreferences.TURN_PAGE_WAY, 1) != 0) {
            return true;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            return true;

        case MotionEvent.ACTION_MOVE:
            // The first move builds the animation: rootView is detached, shot once on the current
            // page, the gallery is moved one page, and it is shot again. rootView is then put back
            // at index 0 with the cube over it at index 1.
            if (!mFlipping) {
                mFlipping = true;
                this.removeViewAt(0);

                int skip = mTurnLeft ? flingGallery
                        .getLeftPosition(flingGallery.getPosition())
                        : flingGallery.getRightPosition(flingGallery
                                .getPosition());

                cubeView = new CubeView(context);
                List<Bitmap> bitmaps = new ArrayList<Bitmap>();

                long t = System.currentTimeMillis();

                // The start frame is taken on every flip, so it shows the page displayed now.
                snapshotBitmap = ViewBitmapUtil.snapshotView(rootView,
                        rootView.getWidth(), rootView.getHeight());

                bitmaps.add(snapshotBitmap);
                if (mTurnLeft) {
                    flingGallery.movePrev();
                } else {
                    flingGallery.moveNext();
                }
                // skip was computed before the gallery moved, so it is the page the turn leads to.
                contentDotView.setSelectedIndex(skip);

                snapshotBitmap = ViewBitmapUtil.snapshotView(rootView,
                        rootView.getWidth(), rootView.getHeight());
                // The cube gets the bitmap returned by Bitmap.createBitmap. snapshotBitmap itself
                // stays with this view.
                bitmaps.add(Bitmap.createBitmap(snapshotBitmap));

                Log.d(TAG, "time1:" + (System.currentTimeMillis() - t));
                cubeView.setBitmaps(bitmaps);
                this.addView(rootView, 0);
                this.addView(cubeView, 1);
            }
            // Every move, including the first, is then handled by the cube.
            return cubeView.onTouchEvent(event);

        // An ACTION_UP without a running flip falls through to the default case and is only
        // consumed.
        case MotionEvent.ACTION_UP:
            if (mFlipping) {
                // On a completed turn only the cube is removed, since the gallery already sits on
                // the new page. A turn onto the last page then loads more, the same way
                // onValueChanged does.
                if (cubeView.isTurnCompleted()) {
                    this.removeViewAt(1);
                    if (flingGallery.getPosition() == flingGallery.getCount() - 1 && !TextUtils.isEmpty(nextPageUrl)) {
                        if (subscribe != null && !subscribe.isSubscribed()) {
                            showReadMoreDialog();
                        } else {
                            loadingImageView.setVisibility(View.VISIBLE);
                            loadingImageView.startAnimation();
                            requestNextPage();
                        }
                    }
                } else {
                    // The turn was cancelled: go back to the page shown before
                    this.removeAllViews();
                    // The target is on the opposite side of the turn direction: a right turn that
                    // moved the gallery from 3 to 4 goes back to 3.
                    int skip = flingGallery.getPosition();
                    skip = mTurnLeft ? flingGallery.getRightPosition(skip) : flingGallery.getLeftPosition(skip);
                    flingGallery.setPosition(skip);
                    contentDotView.setSelectedIndex(skip);
                    this.addView(rootView);
                }
                // The cube is told the turn ended and then receives the up event, in both the
                // completed and the cancelled case.
                cubeView.finishTurn();
                return cubeView.onTouchEvent(event);
            }

        default:
            return true;

        }
    }
}
