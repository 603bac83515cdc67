/*
 * Shows one article inside a web view, with a title bar of actions and a comment panel that slides
 * in from the right. onFinishInflate first builds the child views, listeners and web view
 * settings. Callers then pass the subscription through setArticleData and the article record
 * through setCommentData, which registers commentListener with SubscribeManager and starts the
 * article load. loadArticleContent turns an article result into HTML through ReaderTemplates,
 * either when called directly or, when pendingLoad is set, on the next layout pass using
 * articleResult. articleResult and commentResult also feed the share, retweet and praise actions.
 * resetView clears per-article state for reuse, and onDetachedFromWindow releases listeners and
 * destroys the web view.
 */
package com.netease.pris.hd.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.settings.SettingsKeys;
import com.netease.activity.util.ToastUtil;
import com.netease.pris.transaction.RequestManager;
import com.netease.http.cache.CacheManager;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ContentType;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.VoteDirection;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.AccountManagerRetweetActivity;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.IntentParams;
import com.netease.pris.hd.adapter.CatalogCursorAdapter;
import com.netease.pris.hd.adapter.CatalogPictureCursorAdapter;
import com.netease.pris.hd.adapter.CommentListAdapter;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.webview.WebAdapter;
import com.netease.pris.hd.webview.WebAdapterFactory;
import com.netease.pris.hd.widget.ArrowPopup;
import com.netease.pris.hd.widget.LoadingView;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.template.ReaderTemplates;
import com.netease.pris.template.TemplateMeta;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.ShareText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper objects such as the request listener, web view client, click listener and the posted
 * runnables receive this view and work on its package-private fields directly, so those fields act
 * as state shared with them.
 */
public class ArticleContentView extends RelativeLayout {

    private static final String TAG = "ArticleContentView";

    /**
     * Routes the page's own status value, read from its pris object, into the Java bridge that
     * initWebView registers under the name "WebView".
     */
    private static final String PAGE_STATUS_SCRIPT = "javascript:window.WebView.getPageStatus(pris.getPageStatus());";

    // ///////Display Section///////////
    Context                     context;

    /**
     * Holds the subscription's style flags, or 8192 when no subscription is given. openRetweet and
     * buildShareText compare it with 8192 and 4096 to pick the author and the share text.
     */
    int                         articleType;

    /**
     * Normal when there is no subscription. Its name() is passed to the retweet screen, and any
     * value other than Normal selects the customised or special share text.
     */
    FeedType                    articleStyle;

    /**
     * Copied from the record in setCommentData. Only bit 0x400 is read, by isSpecialArticle.
     */
    private int                 articleFlags;

    /**
     * Cleared for account-backed subscriptions and for RSS records. The value is forwarded to the
     * retweet screen.
     */
    boolean                     commentsEnabled     = true;

    String                      shareText           = null;

    // //////Content Section//////////
    Subscribe                   subscribeData;

    /**
     * Set by setCommentData. loadArticleContent, isSpecialArticle and both share builders read it,
     * so they need that call to have happened first.
     */
    ArticleRecord               articleData;

    /**
     * Raw list handed to CommentListAdapter when the adapter is created in initWebView.
     */
    LinkedList                  comments            = new LinkedList();

    CommentListAdapter          commentAdapter;

    CatalogCursorAdapter        catalogAdapter;

    CatalogPictureCursorAdapter catalogPictureAdapter;

    /**
     * Its first entry is treated as the article itself, for links, ids, author and sharing.
     * resetView sets it to null, and onLayout renders it when pendingLoad is set.
     */
    AtomResult                  articleResult;

    /**
     * Its first entry supplies the praise target (the bump link) and the reference links used when
     * retweeting. A null value or an empty entry list disables both.
     */
    AtomResult                  commentResult;

    // 任务ID
    int                         articleTaskId       = -1;

    int                         commentTaskId       = -1;

    int                         loadTaskId          = -1;

    int                         praiseTaskId        = -1;

    int                         shareTaskId         = -1;

    /**
     * Stores the request id returned by votePraise in praiseArticle. It stays -1 until a vote is
     * sent.
     */
    int                         praiseResultId      = -1;

    // //////UI Section///////////////
    View                        popupContainer;

    /**
     * Its width comes from comment_width_l in landscape and comment_width_p in portrait. It is
     * pinned to the right edge in both initViews and onConfigurationChanged.
     */
    View                        commentPanel;

    /**
     * Gets the default content_title_bg background when the page is not translated or comes from
     * old data. resetView hides it.
     */
    View                        titleBar;

    private ListView            commentList;

    private View                writeCommentButton;

    private TextView            articleListButton;

    TextView                    commentNumView;

    private TextView            favButton;

    TextView                    retweetButton;

    /**
     * Built lazily on the first call to getRetweetPopup and reused after that.
     */
    private ArrowPopup          retweetPopup;

    private ImageView           imageView;

    /**
     * The web view is inserted at child index 0, so the container's other children are drawn above
     * it.
     */
    private FrameLayout         webContainer;

    /**
     * Created in code with the application context instead of being declared in the layout.
     */
    WebAdapter                  webView;

    /**
     * Shown together with loadingView's animation while content loads. showLoadError and resetView
     * switch between the two states.
     */
    View                        waitingZone;

    LoadingView                 loadingView;

    // /////option items/////////////
    boolean                     attached;

    /**
     * Decides which of the two praise items getRetweetPopup shows. resetView clears it.
     */
    boolean                     praised;

    /**
     * Taken from TemplateMeta on each load. It gates horizontal scrolling in scrollWebBy and the
     * spinner that replaces the page on rotation.
     */
    boolean                     isTranslated;

    /**
     * Obtained in initWebView. showTranslatePopup and getRetweetPopup need it, so they can only
     * run after inflation has finished.
     */
    private LayoutInflater      layoutInflater;

    /**
     * Configuration cache that supplies the FONT_SIZE setting, with 1 as the default, for page
     * creation.
     */
    SettingsKeys                activityHelper;

    String articleTitle;
    /**
     * Passed through to ReaderTemplates.createPage together with the record.
     */
    String articleUrl;
    String articleDisplayTitle;
    String articleSummary;
    String articleSource;
    /**
     * The only value updateFavIcon looks at when choosing the favourite button's background.
     */
    boolean isFavorite;

    int sourceType;
    boolean isOldData;
    /**
     * When true, the next onLayout renders articleResult and clears the flag. By then the web view
     * has a size, and its width and height are fed into createPage.
     */
    boolean pendingLoad;
    /**
     * 1 means landscape and 0 means portrait. It goes into createPage and the
     * pris.updateOrientation call.
     */
    int orientationMode;
    /**
     * Set in onConfigurationChanged and cleared by every onSizeChanged, so only the first size
     * change after a rotation reaches the page.
     */
    boolean orientationChanged;
    boolean reset;

    // ////////Listeners Holder/////////////
    PrisCallback commentListener        = new ArticleContentRequestListener(this);

    /**
     * The view, the click handler and the scroll helper are all created with a reference to this
     * view. The client is dropped in onDetachedFromWindow.
     */
    WebViewClient         webViewClient = new ArticleWebViewClient(this);

    /**
     * One listener serves the title bar buttons, the image view and every item in the retweet
     * popup, so it has to tell them apart by the view it receives.
     */
    OnClickListener       clickListener = new ArticleContentClickListener(this);

    /**
     * resetView clears it between articles, and onDetachedFromWindow releases it for good.
     */
    ArticleImageCallback2 scrollHelper  = new ArticleImageCallback2(this);

    public ArticleContentView(Context context) {
        this(context, null);
    }

    public ArticleContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ReaderTemplates.initScreenSize(context);
        this.context = context;
        RequestManager.getInstance();
        activityHelper = PrisHDApp.getInstance().getConfigCache();
        // screenDensity is static, so every construction overwrites the density used by all
        // instances. It converts the web view's pixel size into the density-independent sizes sent
        // to the page.
        screenDensity = PhoneUtil.getDensity(this.context);
    }

    /**
     * Builds a minimal HTML page that centres the failure string. The span is placed at 50%/50%,
     * and the margins of -130 and -10 are half of its 260×20 box, which puts its centre on the
     * centre of the page. The colour format with 0 yields "#000000".
     */
    private String getNoDataContent() {
        String style = "font-size:20px;width:260px;height:20px;"
            + "margin-top:-10px;margin-left:-130px;color:" + String.format("#%06x", 0);
        String content = getResources().getString(R.string.article_get_fail);
        return "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
            + "<meta name=\"viewport\" content=\"initial-scale=1.0,user-scalable=no,target-densityDpi=device-dpi,width=device-width\" />"
            + "<span style=\"" + "position:absolute;left:50%;top:50%;"
            + "text-align:center;" + style + String.format("\">%s</span>", content);
    }

    /**
     * Replaces the spinner with the web view and fills it with the failure page. It is used when
     * there is no record and when createPage returns null.
     */
    final void showLoadError() {
        waitingZone.setVisibility(View.INVISIBLE);
        loadingView.stopAnimation();
        webView.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL(null, getNoDataContent(), "text/html", "UTF-8", null);
    }

    // save captured bitmap to file; any failure is passed on to the caller unchanged
    String saveBitmapToFile(Bitmap bitmap) {
        // The target path is fixed to capture.jpg under the cache root, so each call overwrites
        // the previous capture. The image is written as JPEG at quality 90, and a null bitmap
        // makes the method return null without touching the file.
        try {
            String filePath = CacheManager.getCacheRoot() + "capture.jpg";
            if (bitmap != null) {
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(new File(filePath));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                    fileOutputStream.close();
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (Exception closeError) {
                        }
                    }
                    // The bitmap is recycled in the finally block whether or not compression
                    // succeeded, so callers must not draw it again after this call in either case.
                    if (bitmap != null) {
                        bitmap.recycle();
                        System.gc();
                    }
                }
            } else {
                filePath = null;
            }

            return filePath;
        } catch (Throwable thrown) {
            // rethrow always throws and never returns. The surrounding throw only gives the method
            // a complete exit path, and the original Throwable propagates unwrapped.
            throw ArticleContentView.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * The icon depends only on isFavorite. The entry argument does not affect the choice.
     */
    void updateFavIcon(AtomEntry entry) {
        if (isFavorite) {
            favButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fav_cancel_selector));
        } else {
            favButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.collect_selector));
        }
    }

    /**
     * Orientation is read from the current configuration rather than from orientationMode. Sizes
     * are passed in density-independent units: for example, a 1280×752 pixel view at density 2.0
     * becomes 640×376. With the default FONT_SIZE of 1, mapShareType passes 4.
     */
    void loadArticleContent(AtomResult result) {
        if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = 1;
        } else {
            orientationMode = 0;
        }
        TemplateMeta meta = ReaderTemplates.createPage(articleData.getUid(),
            articleData.getTemplate(),articleUrl, result, orientationMode,
            (int) (webView.getViewWidth() / screenDensity),
            (int) (webView.getViewHeight() / screenDensity),
            false,
            mapShareType(activityHelper.getInt(ConfigPreferences.FONT_SIZE, 1)),
            false, 0, 1);
        // A null meta means no page could be built, and the failure page is shown instead.
        if (meta != null) {
            String html = meta.getHtml();
            // Only non-translated pages reset the title bar background here. Translated pages
            // leave it as it was.
            if (meta.isTranslated()) {
                isTranslated = true;
            } else {
                isTranslated = false;
                titleBar.setBackgroundResource(R.drawable.content_title_bg);
            }
            // Old-data pages get an extra class added to every "m-mb" occurrence, chosen by
            // orientation and content type. Album, picture-news and iStyle content gets m-mb-3 in
            // landscape and m-mb-4 in portrait, and other content gets m-mb-1 or m-mb-2. For
            // example, a portrait text article turns "m-mb" into "m-mb m-mb-2".
            if (meta.isOldData()) {
                Log.d(TAG, "is old data");
                isOldData = true;
                titleBar.setBackgroundResource(R.drawable.content_title_bg);
                if (orientationMode == 1) {
                    if (articleData.getType() == ContentType.EAlbum || articleData.getType() == ContentType.EPIC_News || articleData.getType() == ContentType.EIStyle) {
                        html = html.replace("m-mb", "m-mb m-mb-3");
                    } else {
                        html = html.replace("m-mb", "m-mb m-mb-1");
                    }
                } else {
                    if (articleData.getType() == ContentType.EAlbum || articleData.getType() == ContentType.EPIC_News || articleData.getType() == ContentType.EIStyle) {
                        html = html.replace("m-mb", "m-mb m-mb-4");
                    } else {
                        html = html.replace("m-mb", "m-mb m-mb-2");
                    }
                }
            } else {
                isOldData = false;
            }

            Log.d(TAG, "loadDataWithBaseURL:" + meta.getTag());
            // Loading the HTML is posted to this view's message queue instead of running inline,
            // so it happens after the current call has returned.
            post(new ArticleHtmlLoader(this, meta, html));
        } else {
            Log.d(TAG, "article null");
            showLoadError();
        }
    }

    /**
     * Loads the URL into a TranslateWebview inside a focusable popup centred over the article web
     * view. A new popup is inflated on each call, and the non-null background drawable is what
     * lets PopupWindow dismiss on an outside touch or the back key.
     */
    void showTranslatePopup(String url) {
        View popview = layoutInflater.inflate(R.layout.translate_popu, null);
        TranslateWebview mTransWebView = (TranslateWebview) popview.findViewById(R.id.webview);
        mTransWebView.loadUrl(url);

        PopupWindow mTranslatePop = new PopupWindow(popview, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTranslatePop.setBackgroundDrawable(new BitmapDrawable());
        mTranslatePop.setFocusable(true);
        mTranslatePop.showAtLocation(webView, Gravity.CENTER, 0, 0);
    }

    /**
     * Maps 0→2, 1→4, 2→5 and 3→6. Any other input keeps the default of 4. The only caller passes
     * the FONT_SIZE setting.
     */
    private int mapShareType(int shareType) {
        int viewType = 4;
        switch (shareType) {
        case 0:
            viewType = 2;
            break;
        case 1:
            viewType = 4;
            break;
        case 2:
            viewType = 5;
            break;
        case 3:
            viewType = 6;
            break;
        }
        return viewType;
    }

    /**
     * Returns everything after the first "sourceid=" found at or after from, or the URL from
     * `from` onward when there is none. For example, "a?x=1&sourceid=42&y=3" with from 0 gives
     * "42&y=3", and "a?x=1" with from 2 gives "x=1", because indexOf returns -1, which is below
     * from.
     */
    static String extractSourceId(String url, int from) {
        String ret = "";
        String targetStr = "sourceid=";
        int qindex = url.indexOf(targetStr, from);
        if (qindex >= from) {
            ret = url.substring(qindex + targetStr.length());
        } else {
            ret = url.substring(from);
        }
        return ret;
    }

    /**
     * Opens the retweet screen for the current article, with share text, ids, links and an
     * optional image. It shows a toast when there is no article entry.
     */
    void openRetweet(String imgUrl) {
        if (articleResult != null && articleResult.entries != null && articleResult.entries.getFirst() != null) {
            AtomEntry articleEntry = articleResult.entries.getFirst();
            String fromWho;
            boolean isWonderfulBook;
            FeedType type = articleStyle;
            // For a style of 8192, the author and the book-review flag come from the entry, and
            // RSS records are treated as FeedType.RSS. Otherwise the subscription title is the
            // author, and a style of 4096 marks a book comment.
            if (articleType == 8192) {
                fromWho = articleEntry.getAuthorName();
                isWonderfulBook = articleEntry.isBookReviewSource();
                if (articleData.isRss()) {
                    type = FeedType.RSS;
                }
            } else {
                fromWho = articleTitle;
                isWonderfulBook = articleType == 4096;
            }
            String shareText;
            String shareSummary = null;
            // Feeds other than Normal choose between special and customised text only. Normal
            // feeds first check the book-comment case, which also takes the subscription's book
            // source as a fallback image.
            if (type != null && type != FeedType.Normal) {
                if (isSpecialArticle()) {
                    shareText = ShareText.getWeiboShareText(articleData.getContent());
                } else {
                    shareText = ShareText.getCustomizeArticleShareText(articleData.getTitle());
                }
            } else {
                if (isWonderfulBook) {
                    shareText = ShareText.getWonderfulBookCommentShareText(articleData.getTitle(), fromWho);
                    shareSummary = subscribeData != null ? subscribeData.getBookSource() : null;
                } else if (isSpecialArticle()) {
                    shareText = ShareText.getWeiboShareText(articleData.getContent());
                } else {
                    shareText = ShareText.getWholeArticleShareText(articleData.getTitle(), fromWho);
                }
            }
            String bookId = articleEntry.getId();
            String alternateLink = articleEntry.getLinkHref(ApiAction.EAlernate);
            String imagePath = !TextUtils.isEmpty(imgUrl) ? "file://" + imgUrl : shareSummary;
            String refImgUrl;
            String refTitle;
            if (commentResult != null && commentResult.entries != null && !commentResult.entries.isEmpty() && commentResult.entries.getFirst() != null) {
                AtomEntry reference = commentResult.entries.getFirst();
                // Reference values that are not network URLs are treated as relative paths and
                // prefixed with a fixed host, while absolute http or https values are passed
                // through as they are.
                if (!URLUtil.isNetworkUrl(reference.getAssessText())) {
                    refTitle = "http://reader.example" + reference.getAssessText();
                } else {
                    refTitle = reference.getAssessText();
                }

                if (!URLUtil.isNetworkUrl(reference.getSharingHref())) {
                    refImgUrl = "http://reader.example" + reference.getSharingHref();
                } else {
                    refImgUrl = reference.getSharingHref();
                }
            } else {
                refImgUrl = null;
                refTitle = null;
            }
            // Arguments are packed by AccountManagerRetweetActivity itself, and the activity is
            // started through the app's ActivityStack rather than the context.
            IntentParams params = new IntentParams(false, 0,
                    AccountManagerRetweetActivity.buildCommentForwardArgs(shareText, bookId, refTitle, refImgUrl, alternateLink, imagePath, commentsEnabled, isWonderfulBook, articleStyle.name()));
            ActivityStack.getInstance().startActivityWithFlags(AccountManagerRetweetActivity.class, params);
        } else {
            ToastUtil.showToast(context, R.string.no_retweet_content);
        }
    }

    /**
     * Looks up the child views, sizes the comment panel for the current orientation, and creates
     * the web view. bindListeners and initWebView depend on every field set here.
     */
    private void initViews() {
        popupContainer = findViewById(R.id.popu_container);
        commentPanel = findViewById(R.id.comment);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = (int) getResources().getDimension(R.dimen.comment_width_l);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, LayoutParams.FILL_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            commentPanel.setLayoutParams(lp);
        } else {
            int width = (int) getResources().getDimension(R.dimen.comment_width_p);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, LayoutParams.FILL_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            commentPanel.setLayoutParams(lp);
        }
        titleBar = findViewById(R.id.title_bar);
        commentList = (ListView) findViewById(R.id.comment_list);
        imageView = (ImageView) findViewById(R.id.imageView);
        articleListButton = (TextView) findViewById(R.id.article_list);
        writeCommentButton = findViewById(R.id.write_comment);
        commentNumView = (TextView) findViewById(R.id.comment_num);
        favButton = (TextView) findViewById(R.id.fav);
        retweetButton = (TextView) findViewById(R.id.retweet);
        webContainer = (FrameLayout) findViewById(R.id.webview_container);
        // The web view starts invisible behind the spinner. showLoadError and the HTML loading
        // path make it visible.
        webView = WebAdapterFactory.createWebView(PrisHDApp.getInstance());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(getResources().getColor(R.color.webview_bg));
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        webContainer.addView(webView, 0);
        webView.setVisibility(View.INVISIBLE);
        waitingZone = findViewById(R.id.waiting_zone);
        loadingView = (LoadingView) findViewById(R.id.wait_progress);
        loadingView.startAnimation();

    }

    /**
     * Must run after initViews, since it dereferences the views found there.
     */
    private void bindListeners() {
        popupContainer.setOnTouchListener(new TouchDismissListener(this));
        imageView.setOnClickListener(clickListener);
        articleListButton.setOnClickListener(clickListener);

        // titlebar buttons
        writeCommentButton.setOnClickListener(clickListener);
        favButton.setOnClickListener(clickListener);
        retweetButton.setOnClickListener(clickListener);
        // Context-menu actions from the web view are handled by ContextMenuBuilder, which receives
        // this view.
        webView.setMenuCallback(new ContextMenuBuilder(this));
    }

    /**
     * Besides configuring the web view, it obtains the layout inflater and creates the comment
     * adapter. Both must exist before popups or comments are used.
     */
    private void initWebView() {

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        commentAdapter = new CommentListAdapter(context, comments);
        // The observer registered here is unregistered in onDetachedFromWindow.
        commentAdapter.registerObserver();
        commentList.setAdapter(commentAdapter);

        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setPluginsEnabled(true);

        // LOAD_NO_CACHE makes the web view skip its HTTP cache for resources the page requests.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(webViewClient);

        // The bridge name "WebView" is the object that PAGE_STATUS_SCRIPT calls from page
        // JavaScript.
        webView.addJavascriptInterface(new ArticleJavaScriptInterface(webView), "WebView");
    }

    /**
     * Returns the alternate link of the first article entry, or null when there is no result or it
     * has no entries.
     */
    private String getAlternateLink() {
        String alternateLink = null;
        AtomEntry articleEntry = null;
        if (articleResult != null) {
            if (articleResult.entries.size() > 0) {
                articleEntry = articleResult.entries.getFirst();
            }
            if (articleEntry != null) {
                alternateLink = articleEntry.getLinkHref(ApiAction.EAlernate);
            }
        }
        return alternateLink;
    }

    /**
     * This and the five methods after it share one pattern: commit the web view's current
     * selection, then post a runnable bound to this view through postSafely. Only the runnable
     * class differs between them.
     */
    final void setScrollListener() {
        SaveContentRunnable scrollRunnable = new SaveContentRunnable(this);
        webView.onSelectionCommit();
        webView.postSafely(scrollRunnable);
    }

    /**
     * Posts ProtocolTextRunnable after committing the selection.
     */
    final void setPageListener() {
        ProtocolTextRunnable pageRunnable = new ProtocolTextRunnable(this);
        webView.onSelectionCommit();
        webView.postSafely(pageRunnable);
    }

    /**
     * Posts ProtocolTextAltRunnable after committing the selection.
     */
    final void setTouchListener() {
        ProtocolTextAltRunnable pageRunnable = new ProtocolTextAltRunnable(this);
        webView.onSelectionCommit();
        webView.postSafely(pageRunnable);
    }

    /**
     * Posts ShareArticleRunnable after committing the selection.
     */
    final void setLoadListener() {
        ShareArticleRunnable loadRunnable = new ShareArticleRunnable(this);
        webView.onSelectionCommit();
        webView.postSafely(loadRunnable);
    }

    /**
     * Posts SaveArticleRunnable after committing the selection.
     */
    final void setOrientationListener() {
        SaveArticleRunnable orientationRunnable = new SaveArticleRunnable(this);
        webView.onSelectionCommit();
        webView.postSafely(orientationRunnable);
    }

    /**
     * Posts SaveArticleAltRunnable after committing the selection.
     */
    final void setRefreshListener() {
        SaveArticleAltRunnable refreshRunnable = new SaveArticleAltRunnable(this);
        webView.onSelectionCommit();
        webView.postSafely(refreshRunnable);
    }

    /**
     * Opens the alternate link in whatever app handles ACTION_VIEW. An empty link does nothing,
     * and any exception from parsing or starting the activity is only printed.
     */
    final void openAlternateLink() {
        String alternateLink = getAlternateLink();
        if (!TextUtils.isEmpty(alternateLink)) {
            try {
                Uri uri = Uri.parse(alternateLink);
                Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(webIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a transparent, undimmed, untitled panel that contains only a spinner, and then starts
     * a WatermarkThread that holds both this view and the dialog.
     */
    final void showLoadingDialog() {
        if (webView == null) {
            return;
        }

        final Dialog dialog = new Dialog(getContext(),
                android.R.style.Theme_Panel);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams windowParams = dialog.getWindow()
                .getAttributes();
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.gravity = Gravity.CENTER;
        windowParams.dimAmount = 0;
        dialog.getWindow().setAttributes(windowParams);

        ProgressBar bar = new ProgressBar(getContext());
        bar.setIndeterminateDrawable(getContext().getResources().getDrawable(
                R.drawable.progress_loading));
        dialog.setContentView(bar);
        dialog.show();
        WatermarkThread water = new WatermarkThread(this, dialog);
        water.start();
    }

    /**
     * Does nothing when buildShareText returns null. Otherwise it opens a chooser for plain-text
     * sharing.
     */
    final void shareArticle() {
        String shareText = buildShareText();
        if (shareText != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            context.startActivity(
                Intent.createChooser(intent, getResources().getString(R.string.share)
                )
            );
        }
    }

    /**
     * Uses the same author and text selection as openRetweet, then appends the alternate link. For
     * example, text T with link L becomes "T L", and L alone becomes "L". An empty result returns
     * null, and a missing article result shows a toast.
     */
    private String buildShareText() {
        String shareText = null;
        if (articleResult != null && articleResult.entries != null) {
            AtomEntry articleEntry = articleResult.entries.getFirst();
            String fromWho = null;
            boolean isWonderfulBook = false;
            FeedType type = articleStyle;
            if (articleType == 8192) {
                fromWho = articleEntry.getAuthorName();
                isWonderfulBook = articleEntry.isBookReviewSource();
                if (articleData.isRss()) {
                    type = FeedType.RSS;
                }
            } else {
                fromWho = articleTitle;
                isWonderfulBook = articleType == 4096;
            }
            StringBuilder builder = new StringBuilder();
            if (type != null && type != FeedType.Normal) {
                if (isSpecialArticle()) {
                    builder.append(ShareText.getWeiboShareText(articleData.getContent()));
                } else {
                    builder.append(ShareText.getCustomizeArticleShareText(articleData.getTitle()));
                }
            } else {
                if (isWonderfulBook) {
                    builder.append(ShareText.getWonderfulBookCommentShareText(articleData.getTitle(), fromWho));
                } else if (isSpecialArticle()) {
                    builder.append(ShareText.getWeiboShareText(articleData.getContent()));
                } else {
                    builder.append(ShareText.getWholeArticleShareText(articleData.getTitle(), fromWho));
                }
            }
            String link = articleEntry.getLinkHref(ApiAction.EAlernate);
            if (!TextUtils.isEmpty(link)) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(link);
            }
            if (builder.length() > 0) {
                shareText = builder.toString();
            }
        } else {
            ToastUtil.showToast(context, R.string.no_share_content);
        }
        return shareText;
    }

    /**
     * Voting needs both a bump link from the comments and a loaded article. Without either, it
     * only shows the failure toast. It does not set praised itself.
     */
    final void praiseArticle() {
        String praiseTarget = getPraiseTarget();
        if (!TextUtils.isEmpty(praiseTarget) && articleResult != null) {
            AtomEntry atomEntry = articleResult.entries.getFirst();
            SubscribeManager manager = SubscribeManager.getInstance();
            praiseResultId = manager.votePraise(praiseTarget, atomEntry.getId(), "", VoteDirection.EUp);
        } else {
            ToastUtil.showToast(context, getResources().getString(R.string.praise_fail));
        }
    }

    /**
     * Returns null for a missing comment result, an empty entry list or a null first entry.
     * Otherwise it returns that entry's bump link.
     */
    private String getPraiseTarget() {
        if (commentResult == null) {
            return null;
        }
        if (commentResult != null && (commentResult.entries == null || commentResult.entries.isEmpty())) {
            return null;
        }
        AtomEntry entry = commentResult.entries.getFirst();
        return entry == null ? null : entry.getBumpHref();
    }

    /**
     * True when bit 0x400 is set in either the flags copied at setCommentData time or the record's
     * current flags. For example, flags 0x401 return true and 0x001 return false.
     */
    private boolean isSpecialArticle() {
        if ((articleFlags & 0x400) != 0) {
            return true;
        }
        if ((articleData.getFlags() & 0x400) != 0) {
            return true;
        }
        return false;
    }

    /**
     * The popup is inflated and measured once. measure(0, 0) passes unspecified specs, so the
     * content takes its natural size, and the popup adds 45 and 35 pixels to it. The praise items
     * are re-evaluated on each call: account subscriptions hide both, a praised article shows only
     * the "already" item, and everything else shows only the praise action.
     */
    final ArrowPopup getRetweetPopup() {
        if (retweetPopup == null) {
            View view = layoutInflater.inflate(R.layout.retweet_popu_item, null);
            ((TextView) view.findViewById(R.id.ret_mblog)).setOnClickListener(clickListener);
            ((TextView) view.findViewById(R.id.share)).setOnClickListener(clickListener);
            ((TextView) view.findViewById(R.id.praise)).setOnClickListener(clickListener);
            ((TextView) view.findViewById(R.id.original)).setOnClickListener(clickListener);
            ((TextView) view.findViewById(R.id.report)).setOnClickListener(clickListener);

            view.measure(0, 0);
            retweetPopup = new ArrowPopup(context, false, view.getMeasuredWidth() + 45, view.getMeasuredHeight() + 35);
            retweetPopup.setTitleVisibility(View.GONE);
            retweetPopup.setCustomView(view);
        }
        if (subscribeData != null && subscribeData.hasAccount()) {
            ((TextView) retweetPopup.findCustomViewById(R.id.praise)).setVisibility(View.GONE);
            ((TextView) retweetPopup.findCustomViewById(R.id.praise_already)).setVisibility(View.GONE);
        } else if (praised) {
            ((TextView) retweetPopup.findCustomViewById(R.id.praise)).setVisibility(View.GONE);
            ((TextView) retweetPopup.findCustomViewById(R.id.praise_already)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) retweetPopup.findCustomViewById(R.id.praise)).setVisibility(View.VISIBLE);
            ((TextView) retweetPopup.findCustomViewById(R.id.praise_already)).setVisibility(View.GONE);
        }
        return retweetPopup;
    }

    /**
     * Scrolls to a y offset of 1 rather than 0.
     */
    public void scrollToTop() {
        webView.scrollTo(0, 1);
    }

    /**
     * For example, index 3 runs "javascript:pris.refreshPageByImg(3);" in the page.
     */
    public void refreshPageByImg(int index) {
        Log.d(TAG, "refreshPageByImg index = " + index);
        webView.loadUrl("javascript:pris.refreshPageByImg(" + index + ");");
    }

    /**
     * Touches favButton and writeCommentButton, so it must come after inflation. A null
     * subscription sets style 8192, a Normal feed and a fixed display title, and leaves
     * articleTitle unchanged. Account subscriptions disable comments and hide the favourite button
     * only when ifCanDownload is true.
     */
    public void setArticleData(Subscribe data, String url, String isBook, boolean ifCanDownload, int sourceType) {
        subscribeData = data;
        articleUrl = url;
        this.sourceType = sourceType;
        this.articleSource = isBook;
        if (subscribeData == null) {
            articleType = 8192;
            articleStyle = FeedType.Normal;
            articleDisplayTitle = "收藏";
        } else {
            articleType = subscribeData.getStyleFlags();
            articleStyle = subscribeData.getAccountTypeValue();
            articleDisplayTitle = articleTitle = subscribeData.getTitle();
        }

        if (subscribeData != null && subscribeData.hasAccount()) {
            if (ifCanDownload) {
                favButton.setVisibility(View.GONE);
            }
            writeCommentButton.setVisibility(View.GONE);
            commentsEnabled = false;
        }

    }

    /**
     * A null record shows the failure page at once. Otherwise flags are copied, RSS records lose
     * the comment button, and the listener is registered before the load task starts, so its
     * results can be delivered.
     */
    public void setCommentData(ArticleRecord data) {
        articleData = data;
        if (articleData == null) {
            showLoadError();
        } else {
            articleFlags = articleData.getFlags();
            if (articleData.isRss()) {
                writeCommentButton.setVisibility(View.GONE);
                commentsEnabled = false;
            }
            SubscribeManager manager = SubscribeManager.getInstance();
            manager.addCallback(commentListener);
            articleTaskId = manager.loadArticleTask(articleData, 1, 0, true);
        }
    }

    /**
     * Reports whether the page can still scroll by offsetX. It only asks the web view for
     * translated pages once attached is true, and returns false in every other case.
     */
    public boolean scrollWebBy(float offsetX) {
        boolean ret = false;
        if (isTranslated && attached) {
            ret = webView.canScroll(offsetX);
        }
        return ret;
    }

    /**
     * Cancels only the article task and returns the UI to its loading state. articleData and
     * subscribeData are kept until the next setters. Setting pendingLoad to false stops an earlier
     * article from being rendered on the next layout.
     */
    public void resetView() {
        SubscribeManager.getInstance().cancelRequest(articleTaskId);
        commentAdapter.clearComments();
        scrollHelper.clear();
        webView.clearHistory();
        webView.stopLoading();
        favButton.setVisibility(View.VISIBLE);
        writeCommentButton.setVisibility(View.VISIBLE);
        commentNumView.setVisibility(View.GONE);
        waitingZone.setVisibility(View.VISIBLE);
        loadingView.startAnimation();
        titleBar.setVisibility(View.GONE);
        webView.setVisibility(View.INVISIBLE);
        webView.resetState();
        pendingLoad = false;
        attached = false;
        praised = false;
        articleResult = null;
        commentResult = null;
        reset = true;
    }

    /**
     * The badge is hidden at zero and capped: 99 shows "99", and 100 or more shows "99+".
     */
    public void updateCommentCount() {
        int commentCount = commentAdapter.getCount();
        if (commentCount == 0) {
            commentNumView.setVisibility(View.GONE);
        } else {
            commentNumView.setVisibility(View.VISIBLE);
            if (commentCount < 100) {
                commentNumView.setText(commentAdapter.getCount() + "");
            } else {
                commentNumView.setText("99+");
            }
        }
    }

    /**
     * Returns the comment result's own entry list, or null when no comments are loaded.
     */
    public LinkedList getComments() {
        return commentResult == null ? null : commentResult.entries;
    }

    public AtomEntry getCurrentArticle() {
        if (articleResult != null && articleResult.entries != null) {
            return articleResult.entries.getFirst();
        }
        return null;
    }

    /**
     * Prepends the app's pending comments. The badge is made visible first when the adapter was
     * empty, then the count is shown with the same 99+ cap as updateCommentCount.
     */
    public void refreshCommentList() {
        PrisHDApp app = PrisHDApp.getInstance();
        List list = app.getPendingList();
        if (commentAdapter.getCount() <= 0) {
            commentNumView.setVisibility(View.VISIBLE);
        }
        commentAdapter.prependComments(list);
        if (commentAdapter.getCount() < 100) {
            commentNumView.setText(commentAdapter.getCount() + "");
        } else {
            commentNumView.setText("99+");
        }
    }

    /**
     * Returns true only when the panel was visible. The panel is set to GONE before the slide-out
     * animation starts, and ArticleAnimationEndListener is told when the animation ends.
     */
    public boolean hideCommentPanel() {
        if (commentPanel.getVisibility() == View.VISIBLE) {
            commentPanel.setVisibility(View.GONE);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.popu_right_out);
            anim.setAnimationListener(new ArticleAnimationEndListener(ArticleContentView.this));
            commentPanel.startAnimation(anim);
            return true;
        }
        return false;
    }

    /**
     * Shared by all instances and overwritten by each constructor.
     */
    static float screenDensity;

    /**
     * orientationMode is updated here only once attached is true. Before that, loadArticleContent
     * reads the orientation from the configuration itself. For translated, attached pages the
     * content is hidden behind the spinner. The orientationChanged flag is handled by the
     * following onSizeChanged.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (attached) {
                orientationMode = 1;
            }
            int width = (int) getResources().getDimension(R.dimen.comment_width_l);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, LayoutParams.FILL_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            commentPanel.setLayoutParams(lp);
        } else {
            if (attached) {
                orientationMode = 0;
            }
            int width = (int) getResources().getDimension(R.dimen.comment_width_p);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, LayoutParams.FILL_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            commentPanel.setLayoutParams(lp);
        }
        if (isTranslated && attached) {
            webView.setVisibility(View.INVISIBLE);
            waitingZone.setVisibility(View.VISIBLE);
            loadingView.startAnimation();
        }
        orientationChanged = true;
        // getRetweetPopup builds the popup if it does not exist yet, so rotation requires
        // layoutInflater to be set.
        getRetweetPopup().dismiss();
    }

    /**
     * The callback is removed from SubscribeManager before the field is nulled. The web view is
     * destroyed but the field stays set, and the buttons, scroll helper and popup container are
     * nulled. After this the view cannot be reused: resetView or setArticleData would reach null
     * fields.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (commentAdapter != null) {
            commentAdapter.unregisterObserver();
        }

        SubscribeManager.getInstance().removeCallback(commentListener);
        if (commentListener != null) {
            commentListener = null;
        }

        if (popupContainer != null) {
            popupContainer.setOnTouchListener(null);
            popupContainer = null;
        }

        if (webView != null) {
            webView.setFocusable(false);
            webView.setMenuCallback(null);
            webView.destroy();
        }

        webViewClient = null;

        if (writeCommentButton != null) {
            writeCommentButton.setOnClickListener(null);
            writeCommentButton = null;
        }

        if (favButton != null) {
            favButton.setOnClickListener(null);
            favButton = null;
        }

        if (retweetButton != null) {
            retweetButton.setOnClickListener(null);
            retweetButton = null;
        }

        if (imageView != null) {
            imageView.setOnClickListener(null);
            imageView = null;
        }

        if (articleListButton != null) {
            articleListButton.setOnClickListener(null);
            articleListButton = null;
        }

        if (scrollHelper != null) {
            scrollHelper.release();
            scrollHelper = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * The order matters: initViews creates the views, bindListeners attaches to them, and
     * initWebView configures the web view and the comment list.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        bindListeners();
        initWebView();
    }

    /**
     * Renders a deferred article once layout has given the web view its size, then clears the flag
     * so later layouts do not render it again.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingLoad) {
            loadArticleContent(articleResult);
            pendingLoad = false;
        }
    }

    /**
     * After a rotation, sends the new mode and density-independent size to the page. For example,
     * landscape at 1280×752 pixels with density 1.5 runs
     * "javascript:pris.updateOrientation(1,853,501)".
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (orientationChanged && attached) {
            String url = "javascript:pris.updateOrientation("+orientationMode+","+((int)(webView.getViewWidth() / screenDensity))+","
                            +((int)(webView.getViewHeight() / screenDensity))+")";
            webView.loadUrl(url);
        }
        orientationChanged = false;
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and has no effect at run time, so the same Throwable object
        // is thrown. Callers choose RuntimeException for T.
        throw (T) thrown;
    }

}
