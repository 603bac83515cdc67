/*
 * Shows a full-screen gallery of an article's images, with a synced thumbnail strip, a caption
 * panel, and actions to forward the image, save one image or save all images. readArguments builds
 * both galleries from three parallel URL and text lists taken from saved state or the launching
 * intent. onScrollFinished keeps the caption, the thumbnail selection and image loading in step
 * with the main gallery. When loadFlags is 512, a fling past the first or last image slides in a
 * neighbouring article's title, and switchToNextArticle or switchToPreviousArticle rotates the
 * cached AtomResult slots, moves position through the cursor and requests the next neighbour. The
 * transitioning flag blocks touches until a switch ends, and finish cancels pending requests and
 * returns the position.
 */
package com.netease.pris.hd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.transaction.RequestManager;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ImageCategory;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.gallery.DoubleTapListener;
import com.netease.pris.hd.gallery.ImageIndexAdapter;
import com.netease.pris.hd.gallery.ImageScanAdapter;
import com.netease.pris.hd.gallery.MyGallery;
import com.netease.pris.hd.gallery.OnDataChangeListener;
import com.netease.pris.hd.gallery.OnFlingListener;
import com.netease.pris.hd.gallery.OnItemClickListener;
import com.netease.pris.hd.gallery.OnScrollListener;
import com.netease.pris.hd.gallery.ScanGallery;
import com.netease.pris.hd.gallery.ScanGalleryInterceptor;
import com.netease.pris.hd.gallery.ScrollListener;
import com.netease.pris.hd.image.video.ImageItem;
import com.netease.pris.hd.image.video.ImageItemList;
import com.netease.pris.hd.image.video.ItemList;
import com.netease.pris.hd.image.video.VideoImageItem;
import com.netease.pris.hd.util.BitmapCache;
import com.netease.pris.hd.widget.ImageIndexView;
import com.netease.pris.hd.widget.ImageScanView;
import com.netease.pris.hd.widget.WaitingDialog;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.stat.StatTracker;
import com.netease.pris.util.ShareText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click, double-tap, scroll, item-tap, fling and thumbnail data-change handler for its
 * own views; bindListeners wires each role.
 */
public class ImageViewScanActivity extends BaseActivity implements View.OnClickListener, DoubleTapListener,ScrollListener,ScanGalleryInterceptor,OnFlingListener,OnDataChangeListener,OnScrollListener
{
    public static final String TAG ="ImageViewScanActivity";
    private static final int DIALOG_DEFAULT = 1;
    /**
     * Extra keys shared by buildArguments, readArguments and onSaveInstanceState, so a key changed
     * in one place must change in all three.
     */
    public static final String EXTRA_NEXT_URL = "extra_nexturl";
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_SUBSCRIBE = "extra_subscribe";
    public static final String EXTRA_ARTICLE_URL = "extra_articleurl";
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_COMMENT_URL = "extra_comment_url";
    public static final String EXTRA_A_HREF = "extra_a_herf";
    public static final String EXTRA_HREF = "extra_herf";
    public static final String EXTRA_TEXT  = "extra_text";
    public static final String EXTRA_INDEX = "extra_index";
    public static final String EXTRA_NEED_COMMENT = "extra_need_comment";
    public static final String EXTRA_ARTICLE_TITLE = "extra_article_title";
    public static final String EXTRA_SRC_TITLE = "extra_src_title";
    public static final String EXTRA_CTYPE = "extra_ctype";
    /**
     * Animation lengths in milliseconds: FADE_DURATION drives the panel fades and the caption
     * open/close slides, and SLIDE_DURATION drives the article-title slides.
     */
    public static int FADE_DURATION = 500;
    public static int SLIDE_DURATION = 500;
    /**
     * Delay in milliseconds before sendDelayedMessage delivers its message to delayHandler.
     */
    public static int MESSAGE_DELAY = 1000;
    /**
     * Id passed to showDialog by the downall action; onCreateDialog maps it to a WaitingDialog.
     */
    private static final int DIALOG_SAVING = 0;
    private boolean needComment;
    /**
     * Direction of the pending article switch, set in onFling. true makes loadCurrentArticleImages
     * land on the first image, and false on the last.
     */
    private boolean forward;
    private String articleId; 
    private String commentUrl;
    private String articleTitle;
    private String sourceTitle;
    private String contentType;
    ScanGallery scanGallery;
    ImageScanAdapter scanAdapter;
    private MyGallery thumbGallery;
    private ImageIndexAdapter thumbAdapter;
    /**
     * Items of the thumbnail strip built in readArguments; onDataChanged reads URIs from it by
     * adapter position.
     */
    private ItemList thumbList;
    private View containerView;
    TextView contentText;
    private TextView retweetButton;
    private TextView downOneButton;
    private TextView downAllButton;
    private TextView openTextButton;
    private TextView closeTextButton;
    /**
     * Banner that shows the incoming article title during a switch. While it is visible, onFling
     * starts no second switch.
     */
    private TextView changeTextView;
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    private TranslateAnimation openTextAnimation;
    private TranslateAnimation closeTextAnimation;
    private TranslateAnimation slideInFromRightAnimation;
    private TranslateAnimation slideOutToLeftAnimation;
    private TranslateAnimation slideInFromLeftAnimation;
    private TranslateAnimation slideOutToRightAnimation;
    /**
     * Style flags. readArguments replaces this initial value with 8192 when there is no subscribe,
     * and with the subscribe's style flags otherwise. Only the value 512 enables page preloading
     * and cross-article flings.
     */
    private int loadFlags = 256;
    /**
     * Items of the main gallery, where index i matches index i of thumbList. It stays null when
     * the two href lists differ in size.
     */
    ItemList imageList;
    Subscribe subscribe;
    View actionIconPanel;
    /**
     * Article rows indexed by position; onResume, the switch methods and onDestroy read it.
     */
    Cursor cursor =  null;
    private String articleUrl;
    /**
     * Base id returned by RequestManager.queryStatus. Image i is loaded under pageOffset + i, so
     * base 40 and index 3 give 43.
     */
    int pageOffset;
    /**
     * Base id for the thumbnail strip, used the same way as pageOffset: thumbnail i loads under
     * thumbOffset + i.
     */
    private int thumbOffset;
    /**
     * Request ids stay -1 until a request is made. finish cancels the next, previous, both thumb and
     * next-page ids.
     */
    int loadRequestId=-1;
    int prefetchRequestId=-1;
    int nextRequestId=-1;
    int prevRequestId=-1;
    int prevThumbRequestId=-1;
    int nextThumbRequestId=-1;
    int nextPageRequestId=-1;
    /**
     * Index of the current article in cursor. totalCount is refreshed from the cursor in
     * onResume, but only when the cursor is set.
     */
    int position;
    /**
     * Image selected at launch. Only readArguments sets it and it does not follow the gallery, so
     * saved state restores the launch image.
     */
    private int startIndex;
    /**
     * URL of the next page of articles. switchToNextArticle requests it once the cursor has no row
     * after position, and finish returns it.
     */
    String nextUrl;
    int totalCount;
    /**
     * Set by showReadMoreDialog, so the onFling paths ask an unsubscribed reader at most once.
     */
    boolean nextDialogShown;
    /**
     * Set by applyExtras; a later back key press then asks ActivityStack to relaunch the current
     * activity.
     */
    private boolean hasPendingLaunch;
    /**
     * Reset by the downall action before each new save-all starts.
     */
    boolean downloadingAll;
    /**
     * True from the moment onFling starts a title slide until a switch method clears it. While it
     * is set, dispatchTouchEvent swallows every touch and onFling and onScroll report gestures as
     * consumed.
     */
    private boolean transitioning;
    /**
     * Caption state chosen with the open and close buttons. onScrollFinished applies it to each
     * newly selected image, so the choice persists across swipes.
     */
    private boolean textExpanded;
    /**
     * Cached article request results. A forward fling takes its article from prevArticleSlot and a
     * backward one from nextArticleSlot. The switch methods then rotate all three pairs and null
     * the side they vacated.
     */
    AtomResult currentArticleSlot;
    AtomResult currentThumbSlot;
    AtomResult prevArticleSlot;
    AtomResult nextArticleSlot;
    AtomResult prevThumbSlot;
    AtomResult nextThumbSlot;
    /**
     * Article being switched to, whose image categories feed loadCurrentArticleImages. nextArticle
     * comes from the matching thumb slot and supplies commentUrl.
     */
    private AtomEntry currentArticle;
    private AtomEntry nextArticle;
    /**
     * Scaled touch slop in pixels. onFling uses it as the minimum velocity that counts as a
     * deliberate fling toward an image edge.
     */
    private int touchSlop;
    /**
     * anchorHrefs feeds the main gallery, imageHrefs the thumbnail strip and imageTexts the
     * captions; entry i of each list describes the same image.
     */
    ArrayList<String> anchorHrefs = new ArrayList<String>();
    ArrayList<String> imageHrefs = new ArrayList<String>();
    ArrayList<String> imageTexts = new ArrayList<String>();
    /**
     * Runs the delayed single-tap toggle and the control retry. onDestroy nulls it, which is why
     * onItemTapped checks for null.
     */
    Handler uiHandler = new Handler(); 
    /**
     * Each helper object receives this activity. galleryListener handles thumbnail taps, and
     * articleListener is registered with SubscribeManager in bindListeners and removed in
     * onDestroy.
     */
    OnItemClickListener galleryListener = new GalleryItemSelectListener(this);
    private Runnable doubleTapRunnable = new ScanBarToggleRunnable(this);
    Handler delayHandler = new ScanHandler(this); 
    /**
     * slideInListener is attached to the slide-in-from-right title animation, and slideOutListener
     * to the slide-in-from-left one.
     */
    Animation.AnimationListener slideInListener = new ScanFadeOutListener(this);
    Runnable delayedRunnable = new ScanHideRunnable(this);
    Animation.AnimationListener slideOutListener = new ScanFadeInListener(this);
    Runnable finishRunnable = new ScanRefreshRunnable(this);
    PrisCallback articleListener = new ImageScanRequestCallback(this);
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // findViews must run before bindListeners and readArguments, because both use the views it
        // looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_image_scan);
        findViews();
        bindListeners();

        readArguments(savedInstanceState);

    }

    /**
     * Packs launch extras under the same keys readArguments reads from the intent. aHref and
     * imageHref must be equal in length for the galleries to be built, and imageText must be
     * index-aligned with them.
     */
    public static Bundle buildArguments(String nextUrl, int position,
            Subscribe Subscribe, String articleUrl, String articleId,
            String articleTitle, String sourceTitle, String commentUrl, ArrayList<String> aHref, ArrayList<String> imageHref,
            ArrayList<String> imageText,int startIndex,boolean needComment,String contentType)
    {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_POSITION, position);
        arguments.putParcelable(EXTRA_SUBSCRIBE, Subscribe);
        arguments.putString(EXTRA_NEXT_URL, nextUrl);
        arguments.putString(EXTRA_ARTICLE_URL, articleUrl);
        arguments.putString(EXTRA_ID, articleId);
        arguments.putString(EXTRA_COMMENT_URL, commentUrl);
        arguments.putString(EXTRA_ARTICLE_TITLE, articleTitle);
        arguments.putString(EXTRA_SRC_TITLE, sourceTitle);
        arguments.putStringArrayList(EXTRA_A_HREF, aHref);
        arguments.putStringArrayList(EXTRA_HREF, imageHref);
        arguments.putStringArrayList(EXTRA_TEXT, imageText);
        arguments.putInt(EXTRA_INDEX,startIndex);
        arguments.putBoolean(EXTRA_NEED_COMMENT, needComment);
        arguments.putString(EXTRA_CTYPE, contentType);
        return arguments;
    }

    private void findViews()
    {
        scanGallery = (ScanGallery) findViewById(R.id.scaleimage);
        actionIconPanel  = findViewById(R.id.action_icon_panel);
        retweetButton = (TextView)findViewById(R.id.retweet);
        downOneButton = (TextView)findViewById(R.id.downone);
        downAllButton = (TextView) findViewById(R.id.downall);
        openTextButton = (TextView) findViewById(R.id.open_text);
        closeTextButton = (TextView) findViewById(R.id.close_text);
        changeTextView = (TextView) findViewById(R.id.change_text);
        containerView = findViewById(R.id.container);
        contentText = (TextView) findViewById(R.id.text);
        // Lets a long caption scroll inside its TextView; code that changes the caption resets it
        // with scrollTo(0, 0).
        contentText.setMovementMethod(new ScrollingMovementMethod());
        thumbGallery = (MyGallery) findViewById(R.id.mygallery);
    }
    private void bindListeners()
    {
        // Registration here is paired with removal in onDestroy, so each activity instance adds
        // one callback.
        SubscribeManager.getInstance().addCallback(articleListener);
        scanGallery.setScrollListener((ScrollListener)this);
        scanGallery.setItemClickListener((ScanGalleryInterceptor) this);
        scanGallery.setDoubleTapListener((DoubleTapListener)this);
        // The scroll interceptor slot receives this as an OnFlingListener and the fling slot
        // receives it as an OnScrollListener; onFling and onScroll are reached through those two
        // slots.
        scanGallery.setScrollInterceptor( (OnFlingListener) this);
        scanGallery.setFlingInterceptor((OnScrollListener) this);
        thumbGallery.setOnDataChangeListener(this);
        thumbGallery.setOnItemClickListener(galleryListener);
        retweetButton.setOnClickListener(this);
        downOneButton.setOnClickListener(this);
        downAllButton.setOnClickListener(this);
        openTextButton.setOnClickListener(this);
        closeTextButton.setOnClickListener(this);
    }
    private void readArguments(Bundle savedInstanceState)
    {
        // Restores state, preferring savedInstanceState over the intent so a recreated activity
        // keeps its values. It then derives loadFlags and builds both galleries. needComment
        // defaults to true only on the intent path.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // The thumbnail strip moves only by selection, never by fling.
        thumbGallery.setFlingEnabled(false);
        if (savedInstanceState != null)
        {
            subscribe = savedInstanceState.getParcelable(ImageViewScanActivity.EXTRA_SUBSCRIBE);
            position = savedInstanceState.getInt(ImageViewScanActivity.EXTRA_POSITION);
            startIndex = savedInstanceState.getInt(ImageViewScanActivity.EXTRA_INDEX);
            nextUrl = savedInstanceState.getString(ImageViewScanActivity.EXTRA_NEXT_URL);
            articleId = savedInstanceState.getString(ImageViewScanActivity.EXTRA_ID);
            commentUrl = savedInstanceState.getString(ImageViewScanActivity.EXTRA_COMMENT_URL);
            articleTitle = savedInstanceState.getString(ImageViewScanActivity.EXTRA_ARTICLE_TITLE);
            sourceTitle = savedInstanceState.getString(ImageViewScanActivity.EXTRA_SRC_TITLE);
            contentType = savedInstanceState.getString(ImageViewScanActivity.EXTRA_CTYPE);
            articleUrl = savedInstanceState.getString(ImageViewScanActivity.EXTRA_ARTICLE_URL);
            needComment = savedInstanceState.getBoolean(ImageViewScanActivity.EXTRA_NEED_COMMENT);
            anchorHrefs = savedInstanceState.getStringArrayList(ImageViewScanActivity.EXTRA_A_HREF);
            imageHrefs = savedInstanceState.getStringArrayList(ImageViewScanActivity.EXTRA_HREF);
            imageTexts = savedInstanceState.getStringArrayList(ImageViewScanActivity.EXTRA_TEXT);
        } 
        else 
        {
            subscribe = getIntent().getParcelableExtra(ImageViewScanActivity.EXTRA_SUBSCRIBE);
            position = getIntent().getIntExtra(ImageViewScanActivity.EXTRA_POSITION, 0);
            startIndex = getIntent().getIntExtra(ImageViewScanActivity.EXTRA_INDEX,0);
            nextUrl = getIntent().getStringExtra(ImageViewScanActivity.EXTRA_NEXT_URL);
            articleId = getIntent().getStringExtra(ImageViewScanActivity.EXTRA_ID);
            commentUrl = getIntent().getStringExtra(ImageViewScanActivity.EXTRA_COMMENT_URL);
            articleTitle = getIntent().getStringExtra(ImageViewScanActivity.EXTRA_ARTICLE_TITLE);
            sourceTitle = getIntent().getStringExtra(ImageViewScanActivity.EXTRA_SRC_TITLE);
            needComment = getIntent().getBooleanExtra(ImageViewScanActivity.EXTRA_NEED_COMMENT, true);
            contentType = getIntent().getStringExtra(ImageViewScanActivity.EXTRA_CTYPE);
            articleUrl = getIntent().getStringExtra(ImageViewScanActivity.EXTRA_ARTICLE_URL);
            anchorHrefs = getIntent().getStringArrayListExtra(ImageViewScanActivity.EXTRA_A_HREF);
            imageHrefs = getIntent().getStringArrayListExtra(ImageViewScanActivity.EXTRA_HREF);
            imageTexts = getIntent().getStringArrayListExtra(ImageViewScanActivity.EXTRA_TEXT);
        }
        // Without a subscribe the flags become 8192, so cross-article flings and preloading stay
        // off.
        if (subscribe == null) {
            loadFlags = 8192;
        } else {
            loadFlags = subscribe.getStyleFlags();
        }
        List<Uri> scanUris = new ArrayList<Uri>();
        List<Uri> thumbUris = new ArrayList<Uri>();
        List<String> imageInfo = new ArrayList<String>();
        // The gallery is only built when every image link has a matching image
        if (anchorHrefs.size() == imageHrefs.size())
        {
            for (int i = 0; i < anchorHrefs.size(); i++)
            {
                scanUris.add(Uri.parse(anchorHrefs.get(i)));
                thumbUris.add(Uri.parse(imageHrefs.get(i)));
                // imageTexts must hold at least anchorHrefs.size() entries.
                imageInfo.add(imageTexts.get(i));
            }

            imageList = new ImageItemList(scanUris, imageInfo, true);
            pageOffset = RequestManager.queryStatus(imageList.size());
            scanAdapter = new ImageScanAdapter(this, imageList, pageOffset);
            // The adapter and the gallery both select startIndex, so the first layout shows the
            // launch image.
            scanAdapter.setSelectedPosition(startIndex);
            scanGallery.setAdapter(scanAdapter);
            scanGallery.setSelection(startIndex);
            // A null or blank caption hides the caption and its close button. Otherwise the
            // caption starts expanded, textExpanded is set and the text is scrolled to the top.
            // openTextButton keeps its layout visibility in both cases.
            if ( (imageList.get(startIndex).getTitle() == null)||(imageList.get(startIndex).getTitle().toString().trim().length() == 0) )
            {
                closeTextButton.setVisibility(View.GONE);
                contentText.setVisibility(View.GONE);
            } else 
            {
                textExpanded = true;
                contentText.setText(imageList.get(startIndex).getTitle().toString());
                contentText.scrollTo(0, 0); 
            }
            thumbList = new ImageItemList(thumbUris, imageInfo, true);
            thumbOffset = RequestManager.queryStatus(thumbList.size());
            thumbAdapter = new ImageIndexAdapter(this, thumbList, thumbOffset);
            thumbGallery.setAdapter(thumbAdapter);
            thumbGallery.setSelection(startIndex);
            // With flag 512, a PagePreloadThread is started on this activity.
            if (loadFlags == 512) {
                new PagePreloadThread(this).start();
            }
        }
    }

    /**
     * Starts downloads of the images on either side of startIndex with no result listener,
     * skipping a side that is out of range. startIndex 0 in a 4-image list fetches only index 1,
     * and startIndex 3 fetches only index 2. Each download uses pageOffset plus the neighbour's
     * index.
     */
    private void prefetchAdjacentImages()
    {
        if (startIndex - 1 >= 0)
        {
            ImageLoader.getInstance().downloadImage( imageList.get(startIndex - 1).getUri().toString(), -1,-1,  4, pageOffset + startIndex - 1, null);
        }
        if (startIndex + 1 < imageList.size()) 
        {
            ImageLoader.getInstance().downloadImage(imageList.get(startIndex + 1).getUri().toString(),  -1,-1, 4, pageOffset + startIndex + 1, null);
        }
    }

    /**
     * Rebuilds both galleries from currentArticle's image categories. Repeated alt URLs are
     * dropped, keeping the first. Each full URL and exif text follows its alt URL. The alt
     * URLs feed the scan gallery and the full URLs feed the index strip.
     */
    final void loadCurrentArticleImages()
    {
        List<Uri> scanUris = new ArrayList<Uri>();
        List<Uri> thumbUris = new ArrayList<Uri>();
        List<String> imageInfo = new ArrayList<String>();
        ArrayList<String> thumbList = new ArrayList<String>();
        ArrayList<String> fullList = new ArrayList<String>();
        ArrayList<String> exifList = new ArrayList<String>();
        ImageCategory[] categories = currentArticle.getImageCategories();
        if (categories != null)
        {
            for (int i = 0; i < categories.length; i++)
            {	    
                String thumbUrl = categories[i].getAltUrl();
                String fullUrl = categories[i].getFullUrl();
                if(!thumbList.contains(thumbUrl))
                {
                    thumbList.add(thumbUrl);
                    exifList.add(categories[i].getExifInfoText());
                    fullList.add(fullUrl);
                }
            }
            // articleId and commentUrl are refreshed only when the article has image categories.
            // commentUrl comes from nextArticle's assess text and keeps its old value when
            // nextArticle is null.
            articleId = currentArticle.getId();
            if (nextArticle != null)
            {
                // Relative comment links are resolved against the service host
                if (!URLUtil.isNetworkUrl(nextArticle.getAssessText()))
                {
                    commentUrl = "http://reader.example" + nextArticle.getAssessText();
                }
                else
                {
                    commentUrl = nextArticle.getAssessText();
                }

            }
        }
        for (int i = 0; i < thumbList.size(); i++)
        {
            scanUris.add(Uri.parse(thumbList.get(i)));
            thumbUris.add(Uri.parse(fullList.get(i)));
            imageInfo.add(exifList.get(i));
        }
        // Each adapter gets its new items together with a fresh base id from queryStatus, sized to
        // the new list.
        ItemList scanItems = new ImageItemList(scanUris, imageInfo, true);
        int thumbStatus = RequestManager.queryStatus(scanItems.size());
        scanAdapter.setData(scanItems, thumbStatus);
        ItemList thumbItems = new ImageItemList(thumbUris, imageInfo, true);
        int fullStatus = RequestManager.queryStatus(thumbItems.size());
        thumbAdapter.setData(thumbItems, fullStatus);
        // A forward switch lands on the first image. A backward switch lands on the last one, so
        // with 5 images both galleries select index 4 and show its caption. Auto-load is turned
        // back on before each thumbnail selection, undoing onDataChanged turning it off.
        if (forward)
        {
            scanGallery.setSelection(0);
            thumbGallery.setAutoLoad(true);
            thumbGallery.setSelection(0);
            contentText.setText(scanItems.get(0).getTitle().toString());
        }
        else
        {
            if ((scanItems.size() - 1) < 0)
            {
                scanGallery.setSelection(0);
                thumbGallery.setAutoLoad(true);
                thumbGallery.setSelection(0);
                contentText.setText(scanItems.get(0).getTitle().toString());
            }
            else
            {
                scanGallery.setSelection(scanItems.size() - 1);
                thumbGallery.setAutoLoad(true);
                thumbGallery.setSelection(thumbItems.size()-1);
                contentText.setText(scanItems.get(thumbItems.size()-1).getTitle().toString());
            }

        }
    } 

    /**
     * Completes a forward switch. It reloads the first image into the selected view, or into the
     * first child when nothing is selected, slides the title banner out to the left, ends the
     * transition, rotates the slots, advances position and requests the following neighbour.
     */
    final void switchToNextArticle()
    {
        if (imageList != null)
        {
            if (imageList.get(0) != null)
            {
                if (imageList.get(0).getUri() != null)
                {
                    if (scanGallery.getSelectedView() != null)
                    {
                        ((ImageScanView) scanGallery.getSelectedView()).startLoad(imageList.get(0).getUri().toString(), 260, pageOffset);
                    }
                    else if(scanGallery.getChildAt(0) != null)
                    {
                        ((ImageScanView) scanGallery.getChildAt(0)).startLoad(imageList.get(0).getUri().toString(), 260, pageOffset);
                    }
                }
            }
        }
        changeTextView.startAnimation(getSlideOutToLeftAnimation());
        changeTextView.setVisibility(View.GONE);
        transitioning = false;
        // Shift the cached neighbour results one article forward
        nextArticleSlot = currentArticleSlot;
        nextThumbSlot = currentThumbSlot;
        currentArticleSlot = prevArticleSlot;
        currentThumbSlot = prevThumbSlot;
        prevArticleSlot = null;
        prevThumbSlot = null;
        // With totalCount 6, position 3 becomes 4 and cursor row 5 is requested. From position 4
        // it becomes 5, and since no row 6 exists, the next page is requested if nextUrl is set.
        position++; 
        if ((position + 1) <= (totalCount - 1))
        {
            cursor.moveToPosition(position + 1);
            ArticleRecord record = new ArticleRecord(cursor);
            nextRequestId = SubscribeManager.getInstance().requestArticle(record, 1, 0, true);
        }
        else
        {
            if (nextUrl != null)
            {
                nextPageRequestId = SubscribeManager.getInstance().requestNextPage(nextUrl, subscribe);
            }
        }
    }

    /**
     * Mirror of switchToNextArticle for a backward switch. It reloads the last image, using id
     * pageOffset + last index, into the selected view or the last child, then slides the banner
     * out to the right.
     */
    final void switchToPreviousArticle()
    {
        if (imageList != null)
        {
            if (imageList.get(imageList.size() -1) != null)
            {
                if (imageList.get(imageList.size() - 1).getUri() != null)
                {

                    if (scanGallery.getSelectedView() != null)
                    {
                        ((ImageScanView) scanGallery.getSelectedView()).startLoad(imageList.get(imageList.size() -1).getUri().toString(), 260, pageOffset + imageList.size() -1);
                    }
                    else if(scanGallery.getChildAt(scanGallery.getChildCount()-1)!=null)
                    {
                        ((ImageScanView) scanGallery.getChildAt(scanGallery.getChildCount()-1)).startLoad(imageList.get(imageList.size() -1).getUri().toString(), 260, pageOffset + imageList.size() -1);
                    }
                }
            }

        }
        changeTextView.startAnimation(getSlideOutToRightAnimation());
        changeTextView.setVisibility(View.GONE);
        transitioning = false;
        // Shift the cached neighbour results one article back
        prevArticleSlot = currentArticleSlot;
        prevThumbSlot = currentThumbSlot;
        currentArticleSlot = nextArticleSlot;
        currentThumbSlot = nextThumbSlot;
        nextArticleSlot = null;
        nextThumbSlot = null;
        // position 2 becomes 1 and row 0 is requested; from position 1 it becomes 0 and nothing is
        // requested.
        position--; 
        if ((position - 1) >= 0)
        {
            cursor.moveToPosition(position - 1);
            ArticleRecord record = new ArticleRecord(cursor);
            prevRequestId = SubscribeManager.getInstance().requestArticle(record, 1, 0, true);
        }
    }
    @Override
    public void onClick(View v)
    {
        // Dispatches on view id. The open and close cases animate the caption, swap which toggle
        // button is visible, and record the choice in textExpanded.
        switch(v.getId())
        {
            case R.id.retweet:
            {
                retweetCurrentImage();
                break;
            }
            case R.id.downone:
            {
                saveCurrentImage();
                break;
            }
            case R.id.downall:
            {
                // Clears downloadingAll, shows the saving dialog, whose stop callback is a
                // ScanDismissListener, and starts the first download.
                downloadingAll = false;
                showDialog(DIALOG_SAVING); 
                downloadAllImages();
                break;
            }
            case R.id.open_text:
            {
                contentText.startAnimation(getOpenTextAnimation());
                contentText.setVisibility(View.VISIBLE);
                openTextButton.setVisibility(View.GONE);
                closeTextButton.setVisibility(View.VISIBLE);
                textExpanded = true;
                break;
            }
            case R.id.close_text:
            {
                contentText.startAnimation(getCloseTextAnimation());
                contentText.setVisibility(View.INVISIBLE);
                closeTextButton.setVisibility(View.GONE);
                openTextButton.setVisibility(View.VISIBLE);
                textExpanded = false;
                break;
            }
            default:
                break;
        }

    }
    @Override
    public void onAttachedToWindow()
    {
        // The neighbour prefetch waits until the window is attached, which is after readArguments
        // has built imageList.
        super.onAttachedToWindow();
        prefetchAdjacentImages();
    }
    @Override
    public void applyExtras(Class className, Bundle extras)
    {
        hasPendingLaunch = true;
    }

    /**
     * Acts only when the first child's item is a VideoImageItem; any other item type does nothing.
     * It builds a forward text from articleTitle, adding sourceTitle when that is set, then starts
     * AccountManagerRetweetActivity with that text, the article URL, id, comment URL, content type
     * and the item's image URI.
     */
    private void retweetCurrentImage()
    {
        ImageScanView imageScanView = (ImageScanView) scanGallery.getChildAt(0);
        ImageItem item=imageScanView.getListener();
        if (item instanceof VideoImageItem)
        {
            String forwardText;
            if(sourceTitle==null)
            {
                forwardText=ShareText.getFavoriteArticleImageForwardText(articleTitle);
            }
            else
            {
                forwardText=ShareText.getArticleImageForwardText(articleTitle, sourceTitle);
            }
            IntentParams params = new IntentParams(
                    false,
                    0,
                    AccountManagerRetweetActivity.buildIconForwardArgs(articleUrl,articleId,
                                forwardText,commentUrl,((VideoImageItem) item).getImageUri().toString(),needComment,contentType)
                                );
            ActivityStack.getInstance().startActivityWithFlags(
                    AccountManagerRetweetActivity.class, params);
        }
    }

    /**
     * Copies the cached file of the shown image into the app image directory as the current
     * millisecond time plus .jpg. It only toasts, without saving, when external storage is not
     * mounted or when the gallery holds more than one child view.
     */
    private void saveCurrentImage()
    {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  
        {  
            ToastUtil.showToast(this, getString(R.string.no_sdcard)); 
        }
        else if (scanGallery.getChildCount() > 1)
        {
            ToastUtil.showToast(this, getString(R.string.pic_save_unnormal));
        }
        else 
        {
            ImageScanView imageScanView = (ImageScanView) scanGallery.getChildAt(0);
            boolean result = false;
            try {
                // Opening the cached file throws FileNotFoundException when the file is absent;
                // the catch leaves result false, so the failure toast shows.
                result = saveStreamToFile(new java.io.FileInputStream(ImageLoader.getInstance().getLocalPath(imageScanView.getListener().getUri().toString())), PrisHDApp.getInstance().getImageDir() + System.currentTimeMillis() + ".jpg");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            if (result)
            {
                ToastUtil.showToast(this, getString(R.string.pic_save_one_success));
            }
            else
            {
                ToastUtil.showToast(this, getString(R.string.pic_save_one_fail));
            }
        }
    }
    /**
     * Copies inputStream to filePath in 1 KB chunks and returns true on success; the loop stops at
     * any non-positive read count, which includes -1 at end of stream. Any exception shows the
     * abnormal-save toast and returns false. The finally block closes both streams again on every
     * path and ignores errors from a stream that is already closed.
     */
    boolean saveStreamToFile(InputStream inputStream, String filePath)
    {
        FileOutputStream fos = null;
        try
        {
            File file = new File(filePath); 
            fos = new FileOutputStream(file);
            byte buffer[] = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0)
            {
                fos.write(buffer, 0, length);
            }
            inputStream.close();
            fos.flush();
            fos.close();
            return true;
        } 
        catch (Exception e)
        {
            ToastUtil.showToast(this, getString(R.string.pic_save_unnormal));
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (Exception ignored)
            {
            }
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Exception ignored)
                {
                }
            }
        }
        return false;
    }

    /**
     * Copies the file at path to newFilePath in 1 KB chunks. A null path returns false without
     * touching the file system, and any exception shows the abnormal-save toast and returns false.
     */
    private boolean copyFile(String path, String newFilePath)
    {
        if (path != null)
        {
            File file = new File(path);
            File newFile = new File(newFilePath);
            try
            {
                InputStream inputStream = new FileInputStream(file);
                FileOutputStream fos = new FileOutputStream(newFile);
                byte buffer[] = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0)
                {
                    fos.write(buffer, 0, length);
                }
                inputStream.close();
                fos.flush();  
                fos.close();
                return true;
            } 
            catch (Exception e)
            {
                ToastUtil.showToast(this, getString(R.string.pic_save_unnormal));
            }
        }
        return false;
    }
    /**
     * Needs mounted external storage and only toasts otherwise. It starts by downloading the first
     * image with an ImageSaveCallback as the listener that receives the outcome.
     */
    private void downloadAllImages()
    {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))   
        {  
            ToastUtil.showToast(this, getString(R.string.no_sdcard));
        } else {
            ImageSaveCallback listener = new ImageSaveCallback(
                    ImageViewScanActivity.this);
            ImageLoader.getInstance().downloadImage(
                    imageList.get(0).getUri().toString(), -1, -1,
                    260, pageOffset, listener);
        }
    }

    /**
     * Fades in the action panel and the thumbnail container, each only when it is not already
     * visible, so repeated calls do not restart the animation.
     */
    final void showControls()
    {
        // Retry once the views are attached to the window
        if ( (actionIconPanel.getWindowToken() == null) ||(thumbGallery.getWindowToken() == null) )
        {
            uiHandler.post(new HideControlsRunnable(this));
        }
        else
        {
            if(actionIconPanel.getVisibility()!=View.VISIBLE)
            {
                actionIconPanel.startAnimation(getFadeInAnimation());
                actionIconPanel.setVisibility(View.VISIBLE);
            }
            if(containerView.getVisibility()!=View.VISIBLE)
            {
                containerView.startAnimation(getFadeInAnimation());
                containerView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Fades each panel out only while it is visible. INVISIBLE keeps the panels' layout space, so
     * the gallery is not resized.
     */
    final void hideControls()
    {
        if (actionIconPanel.getVisibility() == View.VISIBLE)
        {
            actionIconPanel.startAnimation(getFadeOutAnimation());
            actionIconPanel.setVisibility(View.INVISIBLE);
        }
        if (containerView.getVisibility() == View.VISIBLE)
        {
            containerView.startAnimation(getFadeOutAnimation());
            containerView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Queues an empty message for ScanHandler after MESSAGE_DELAY ms; sending the same code twice
     * queues two messages.
     */
    void sendDelayedMessage(int message)
    {
        if (delayHandler != null)
        {
            delayHandler.sendEmptyMessageDelayed(message, MESSAGE_DELAY);
        }
    }
    @Override
    public void onScrollFinished()
    {
        // Runs when the main gallery settles on an image. A blank caption hides the caption and
        // both toggles; otherwise textExpanded decides between showing the caption with the close
        // toggle or showing only the open toggle. It then moves the thumbnail strip to the same
        // index and restarts the selected view's load under id pageOffset + index.
        int currentIndex = scanGallery.getSelectedPosition();
        if ((imageList.get(currentIndex).getTitle() == null)||(imageList.get(currentIndex).getTitle().toString().trim().length() == 0))
        {
            contentText.setVisibility(View.GONE);
            openTextButton.setVisibility(View.GONE);
            closeTextButton.setVisibility(View.GONE);
        } 
        else 
        {
            contentText.setText(imageList.get(currentIndex).getTitle().toString());
            contentText.scrollTo(0, 0);
            if (textExpanded)
            {
                openTextButton.setVisibility(View.GONE);
                closeTextButton.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.VISIBLE);      
            }
            else
            {
                contentText.setVisibility(View.GONE);
                openTextButton.setVisibility(View.VISIBLE);
                closeTextButton.setVisibility(View.GONE);
            }
        } 
        thumbGallery.setAutoLoad(true);
        thumbGallery.setSelection(currentIndex);
        if (scanGallery.getSelectedView() != null) 
        {
            if ((imageList.get(currentIndex) != null) && (imageList.get(currentIndex).getUri() != null))
            {
                ((ImageScanView) scanGallery.getSelectedView()).startLoad(imageList.get(currentIndex).getUri().toString(), 260, pageOffset + currentIndex);
            }
        }
    }
    @Override
    public boolean consumeDoubleTap()
    {
        // Cancels the pending single-tap toggle so a double tap never also toggles the controls.
        // At scale 1 it reports the image index back and closes the top activity; when zoomed it
        // resets to scale 1 instead. It returns false in every case.
        uiHandler.removeCallbacks(doubleTapRunnable);
        ImageScanView imageScanView = (ImageScanView) scanGallery.getChildAt(0);
        if (imageScanView != null)
        {
            if (imageScanView.getScale() == 1.0f)
            {
                syncPageProgress();
                ActivityStack.getInstance().finishTop();
            }
            else
            {
                imageScanView.zoom(1.0f);
            }
        }
        return false;
    }
    private void syncPageProgress()
    {
        // Passes the selected image index to the activity beneath, and only when that activity is
        // an ArticleContentActivity.
        Activity activity =	 ActivityStack.getInstance().getSecondTop();
        if(activity instanceof ArticleContentActivity)
        {
            int position=scanGallery.getSelectedPosition();
            ((ArticleContentActivity)activity).setPageProgress(position);
        }
    }
    private Animation getSlideInFromRightAnimation()
    {
        // Animations are created on first use and cached. RELATIVE_TO_SELF 1.0 is the view's full
        // width or height, so this one slides the title banner in from one width to the right. It
        // carries slideInListener.
        if (slideInFromRightAnimation == null) 
        {
            slideInFromRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            slideInFromRightAnimation.setDuration(ImageViewScanActivity.SLIDE_DURATION);
            slideInFromRightAnimation.setAnimationListener(slideInListener);
        }
        return slideInFromRightAnimation;
    }
    private Animation getSlideOutToLeftAnimation()
    {
        // Slides the banner one width off to the left; switchToNextArticle plays it.
        if (slideOutToLeftAnimation == null)
        {
            slideOutToLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            slideOutToLeftAnimation.setDuration(ImageViewScanActivity.SLIDE_DURATION);
        }
        return slideOutToLeftAnimation;
    }
    private Animation getSlideInFromLeftAnimation()
    {
        // Mirror of the slide-in from the right, starting one width to the left, with
        // slideOutListener attached.
        if (slideInFromLeftAnimation == null) 
        {
            slideInFromLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            slideInFromLeftAnimation.setDuration(ImageViewScanActivity.SLIDE_DURATION);
            slideInFromLeftAnimation.setAnimationListener(slideOutListener);
        }
        return slideInFromLeftAnimation;
    }
    private Animation getSlideOutToRightAnimation()
    {
        // Slides the banner one width off to the right; switchToPreviousArticle plays it.
        if (slideOutToRightAnimation == null)
        {
            slideOutToRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            slideOutToRightAnimation.setDuration(ImageViewScanActivity.SLIDE_DURATION);
        }
        return slideOutToRightAnimation;
    }
    private Animation getOpenTextAnimation()
    {
        // Slides the caption up from one height below into place; the open toggle plays it.
        if (openTextAnimation == null)
        {
            openTextAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
            openTextAnimation.setDuration(ImageViewScanActivity.FADE_DURATION);
        }
        return openTextAnimation;
    }
    private Animation getCloseTextAnimation()
    {
        // Slides the caption down by its own height, while its visibility is set to INVISIBLE as
        // the animation starts.
        if (closeTextAnimation == null)
        {
            closeTextAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
            closeTextAnimation.setDuration(ImageViewScanActivity.FADE_DURATION);
        }
        return closeTextAnimation;
    }
    private AlphaAnimation getFadeInAnimation()
    {
        // Full fade from transparent to opaque, shared by both control panels.
        if (fadeInAnimation == null)
        {
            fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setDuration(ImageViewScanActivity.FADE_DURATION);
        }
        return fadeInAnimation;
    }
    private AlphaAnimation getFadeOutAnimation()
    {
        if (fadeOutAnimation == null)
        {
            fadeOutAnimation = new AlphaAnimation(1, 0);
            fadeOutAnimation.setDuration(ImageViewScanActivity.FADE_DURATION);
        }
        return fadeOutAnimation;
    }
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Android calls this once per id for showDialog and reuses the result, so the
        // WaitingDialog and its ScanDismissListener stop callback are built on the first save-all.
        Dialog dialog = null;
        if (id == DIALOG_SAVING)
        {
            WaitingDialog waitingDialog = new WaitingDialog(this);
            dialog = waitingDialog;
            waitingDialog.setStopCallback(new ScanDismissListener(this));
        }
        else
        {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Decides whether a fling pans a zoomed image, switches articles, or goes back to the
        // gallery by returning false.
        if (transitioning) {
            return true;
        }
        ImageScanView imageScanView = (ImageScanView) scanGallery.getChildAt(0);
        if(imageScanView == null)
        {
            Log.d("ImageViewScanActivity", "image == null");
            return false;
        }
        // An image larger than the screen scrolls itself until it reaches an edge
        if (imageScanView.isHorizontalOverflow() || imageScanView.isVerticalOverflow())
        {
            // A horizontally overflowing image flung toward the edge it already touches falls
            // through to the article logic: velocityX above touchSlop at the right edge, or below
            // -touchSlop at the left edge. So does an image that overflows only vertically when
            // its vertical speed is within touchSlop. Otherwise a zoomed image pans by the negated
            // velocity and consumes the fling, and an unzoomed one returns false.
            if (imageScanView.isHorizontalOverflow()
                    && ((velocityX > touchSlop && imageScanView
                            .isAtRightEdge()) || (velocityX < -touchSlop && imageScanView
                            .isAtLeftEdge())))
            {
            }
            else if (!imageScanView.isHorizontalOverflow()
                    && imageScanView.isVerticalOverflow()
                    && Math.abs(velocityY) <= touchSlop)
            {
            }
            else if(imageScanView.getScale() > 1.0f && (imageScanView.isHorizontalOverflow() || imageScanView.isVerticalOverflow()))
            {
                imageScanView.scrollBy(-velocityX, -velocityY);
                return true;
            }
            else
            {
                return false;
            }
        }
        // Article switching needs flag 512; without it, every fling that reaches this point
        // returns false.
        if (loadFlags == 512)
        {
            // Positive velocityX at the last image moves forward. With no banner showing and
            // position below totalCount - 1, the fling is consumed even when no article is cached,
            // and an unsubscribed reader then gets the read-more dialog once. With totalCount 6
            // and position 5, it returns false.
            if (velocityX > 0)
            {
                int current = scanGallery.getSelectedPosition();
                if (current == (imageList.size() - 1))
                {
                    if(changeTextView.getVisibility() != View.VISIBLE)
                    {
                        if(position >= totalCount - 1)
                            return false;
                        if ((prevArticleSlot != null) && (prevArticleSlot.entries != null))
                        {
                            currentArticle = prevArticleSlot.entries.getFirst();
                            if ((prevThumbSlot != null) && (prevThumbSlot.entries != null))
                            {
                                nextArticle = prevThumbSlot.entries.getFirst();
                            }
                            if (currentArticle != null)
                            {
                                // forward is set to true and transitioning locks touches before
                                // the title banner slides in from the right.
                                StatTracker.logActionWithValue(4105, subscribe.getUid(), currentArticle.getId());
                                forward = true;
                                transitioning = true;
                                articleTitle = currentArticle.getTitle();
                                changeTextView.setText(articleTitle);
                                changeTextView.startAnimation(getSlideInFromRightAnimation());
                                changeTextView.setVisibility(View.VISIBLE);
                            }
                            else if(!nextDialogShown)
                            {
                                if(subscribe!=null)
                                {
                                    if(!subscribe.isSubscribed())
                                    {
                                        showReadMoreDialog();
                                    }
                                }
                            }
                        }  
                        else if(!nextDialogShown)
                        {
                            if(subscribe!=null)
                            {
                                if(!subscribe.isSubscribed())
                                {
                                    showReadMoreDialog();
                                }
                            }
                        }
                        return true;
                    }
                }
            }
            else if (velocityX < 0)
            {
                // Negative velocityX at the first image moves back. If that image still sits
                // partly left of the gallery, the gallery handles the fling itself. A backward
                // switch needs position above 0 and a cached nextArticleSlot. Only a started
                // switch consumes the fling, and this side shows no dialog.
                int current = scanGallery.getSelectedPosition();
                if (current == 0)
                {
                    if(scanGallery.getChildAt(0).getLeft() < scanGallery.getLeft())
                    {
                        return false;
                    }
                    else if(changeTextView.getVisibility() != View.VISIBLE)
                    {
                        if(position <= 0)
                            return false;
                        if ((nextArticleSlot != null) && (nextArticleSlot.entries != null))
                        {
                            currentArticle = nextArticleSlot.entries.getFirst();

                            if ((nextThumbSlot != null) && (nextThumbSlot.entries != null))
                            {
                                nextArticle = nextThumbSlot.entries.getFirst();
                            }
                            if (currentArticle != null)
                            {
                                StatTracker.logActionWithValue(4105, subscribe.getUid(), currentArticle.getId());
                                forward = false;
                                transitioning = true;
                                articleTitle = currentArticle.getTitle();
                                changeTextView.setText(articleTitle);
                                changeTextView.startAnimation(getSlideInFromLeftAnimation());
                                changeTextView.setVisibility(View.VISIBLE);
                                return true;
                            }
                        }
                    }
                }

            }
        }
        return false;

    }

    public void showReadMoreDialog()
    {
        // Shows an alert with a single positive button handled by ScanDialogClickListener, setting
        // nextDialogShown so onFling does not repeat it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.notes));
        builder.setMessage(getResources().getString(R.string.add_read_more));
        builder.setPositiveButton(getResources().getString(R.string.sure), new ScanDialogClickListener(this));
        nextDialogShown = true;
        builder.show();
    }
    /**
     * Each item tap cancels the pending toggle and posts it again after the double-tap
     * timeout. A double tap inside that window removes it in consumeDoubleTap, so the controls
     * toggle only on a single tap. Always returns false.
     */
    @Override
    public boolean onItemTapped()
    {
        if (uiHandler != null)
        {
            uiHandler.removeCallbacks(doubleTapRunnable);
            uiHandler.postDelayed(doubleTapRunnable, ViewConfiguration.getDoubleTapTimeout());
        }
        return false;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Consumes scrolls only during an article transition.
        return transitioning;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Returning true before calling super drops every touch, including those meant for child
        // views, while a transition runs.
        if (transitioning)
        {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDataChanged()
    {
        // Reloads the thumbnails that still show progress. firstUpdate pairs each child with its
        // adapter index, so first position 7 with 3 children reloads indexes 7, 8 and 9 under ids
        // thumbOffset + index. Auto-load is switched off first; onScrollFinished and
        // loadCurrentArticleImages switch it back on.
        int firstUpdate = thumbGallery.getFirstPosition();
        int childs = thumbGallery.getChildCount();
        thumbGallery.setAutoLoad(false);
        for (int i = 0; i < childs; ++i)
        {
            ImageIndexView imageView = (ImageIndexView) thumbGallery.getChildAt(i);
            if (imageView.isProgressVisible()) 
            {
                imageView.loadImage(thumbList.get(firstUpdate).getUri().toString(), 259, thumbOffset + firstUpdate);
            }
            firstUpdate++;
        }
    }
    @Override
    protected void onDestroy()
    {
        // Releases the lists, adapters, cached animations, cursor and bitmap cache, and
        // unregisters articleListener so SubscribeManager holds no reference to this activity. The
        // double-tap runnable is removed before uiHandler is nulled, so no toggle fires
        // afterwards.
        if (imageList != null)
        {
            imageList.clear();
        }
        if(thumbList!=null)
        {
            thumbList.clear();
        }
        if (uiHandler != null)
        {
            uiHandler.removeCallbacks(doubleTapRunnable);
            uiHandler = null;
        }
        if (scanAdapter != null)
        {
            scanAdapter.release();
            scanAdapter = null;
        }
        if (thumbAdapter != null)
        {
            thumbAdapter.release();
            thumbAdapter = null;
        }
        if (fadeInAnimation != null)
        {
            fadeInAnimation = null;
        }
        if (fadeOutAnimation != null)
        {
            fadeOutAnimation = null;
        }
        if (openTextAnimation != null)
        {
            openTextAnimation = null;
        }
        if (closeTextAnimation != null)
        {
            closeTextAnimation = null;
        }
        if (cursor != null)
        {
            cursor.close();
            cursor = null;
        }
        SubscribeManager.getInstance().removeCallback(articleListener);
        BitmapCache.getInstance().clearCache();
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On back, it first relaunches the current activity if applyExtras flagged a pending
        // launch, then reports the image index back, then defers to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (hasPendingLaunch) {
                ActivityStack.getInstance().relaunchCurrent((Bundle) null);
            }
            syncPageProgress();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onResume()
    {
        // Requerying refreshes the row count that onFling and switchToNextArticle use as the upper
        // bound for position.
        super.onResume();
        if (cursor != null)
        {
            cursor.requery();
            totalCount = cursor.getCount();
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves the same keys readArguments restores; startIndex is the launch index, not the
        // current selection.
        super.onSaveInstanceState(outState);
        outState.putParcelable(ImageViewScanActivity.EXTRA_SUBSCRIBE, subscribe);
        outState.putInt(ImageViewScanActivity.EXTRA_POSITION, position);
        outState.putInt(ImageViewScanActivity.EXTRA_INDEX, startIndex);
        outState.putString(ImageViewScanActivity.EXTRA_NEXT_URL, nextUrl);
        outState.putString(ImageViewScanActivity.EXTRA_ID, articleId);
        outState.putString(ImageViewScanActivity.EXTRA_COMMENT_URL, commentUrl);
        outState.putString(ImageViewScanActivity.EXTRA_ARTICLE_TITLE, articleTitle);
        outState.putString(ImageViewScanActivity.EXTRA_SRC_TITLE, sourceTitle);
        outState.putString(ImageViewScanActivity.EXTRA_CTYPE, contentType);
        outState.putString(ImageViewScanActivity.EXTRA_ARTICLE_URL, articleUrl);
        outState.putBoolean(ImageViewScanActivity.EXTRA_NEED_COMMENT,needComment);
        outState.putStringArrayList(ImageViewScanActivity.EXTRA_A_HREF, anchorHrefs);
        outState.putStringArrayList(ImageViewScanActivity.EXTRA_HREF, imageHrefs);
        outState.putStringArrayList(ImageViewScanActivity.EXTRA_TEXT, imageTexts);
    }

    @Override
    public void finish()
    {
        // Cancels the neighbour and next-page requests, then sets RESULT_OK with position under
        // EXTRA_POSITION and nextUrl under the literal key extra_next_url, and only then calls
        // super.finish.
        SubscribeManager.getInstance().cancelRequest(nextRequestId);
        SubscribeManager.getInstance().cancelRequest(prevRequestId);
        SubscribeManager.getInstance().cancelRequest(prevThumbRequestId);
        SubscribeManager.getInstance().cancelRequest(nextThumbRequestId);
        SubscribeManager.getInstance().cancelRequest(nextPageRequestId);
        Intent intent = new Intent();
        Bundle extra = new Bundle();
        extra.putInt(EXTRA_POSITION, position);
        extra.putString("extra_next_url",nextUrl);
        intent.putExtras(extra);
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
