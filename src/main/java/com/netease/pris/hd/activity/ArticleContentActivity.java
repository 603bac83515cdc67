/*
 * Shows one article per page in a FlingGallery, reading the articles from a TmpArticleStore
 * cursor; the same cursor also feeds a slide-in catalog list, so a gallery page and a catalog row
 * share one index. onCreate must inflate the layout and run findViews before initData, because
 * initData fills those views. SubscribeManager results come back through dataListener, which is
 * registered in initData and removed in onDestroy. Page turns are also sent to a
 * ContentCenterActivity1 that sits second on ActivityStack, and reaching the last page can start a
 * request for the next page of articles.
 */
package com.netease.pris.hd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.adapter.ArticleContentCursorAdapter;
import com.netease.pris.hd.adapter.CatalogCursorAdapter;
import com.netease.pris.hd.adapter.CatalogCursorAdapter.CatalogItem;
import com.netease.pris.hd.adapter.CatalogPictureCursorAdapter;
import com.netease.pris.hd.adapter.PageChangeListener;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.view.ActionCallback;
import com.netease.pris.hd.view.ArticleContentView;
import com.netease.pris.hd.view.FlingGallery;
import com.netease.pris.hd.view.NPullToFreshContainer;
import com.netease.pris.hd.view.Resettable;
import com.netease.pris.hd.view.ScrollInterceptor;
import com.netease.pris.hd.view.TurnpageView;
import com.netease.pris.hd.widget.LoadingView;
import com.netease.pris.storage.TmpArticleStore;

/**
 * 文章浏览界面
 */
public class ArticleContentActivity extends FullScreenActivity implements PageChangeListener, ScrollInterceptor, Resettable
{
    private static final String TAG = "ArticleContentActivity";
    /**
     * onActivityResult acts only on this request code together with RESULT_OK.
     */
    public static final int REQUEST_CODE_ARTICLE = 4096;
    
    /**
     * These keys are shared by createArguments, initData and onSaveInstanceState, so a saved state
     * restores exactly what a launch supplied.
     */
    private static final String EXTRA_SUBSCRIBE = "extra_subscribe";
    private static final String EXTRA_ARTICLE_INDEX = "extra_article_index";
    /**
     * Public keys that the result intent must carry for onActivityResult to reposition the gallery
     * and update nextUrl.
     */
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_NEXT_URL = "extra_next_url";
    private static final String EXTRA_MODE = "extra_mode";
    private static final String EXTRA_NEXTURL = "extra_nexturl";
    private static final String EXTRA_SLOGAN = "extra_slogan";
    private static final String EXTRA_FRESHTIME = "extra_freshtime";
    private static final String EXTRA_BOOK_URL = "extra_bookurl";
    
    
    private Subscribe subscribe;
    /**
     * Catalog row marked as read; it is changed by highlightCatalogItem and onActivityResult and
     * kept across recreation by onSaveInstanceState.
     */
    int currentPosition;
    /**
     * A TurnpageView mode constant; it sets hasMore and decides which request loadCurrentArticles
     * and requestNextArticles make.
     */
    private int mode;
    
    /**
     * URL of the next page of articles; requestNextArticles does nothing while it is null or
     * empty.
     */
    String nextUrl;
    private String slogan;
    String freshTime;
    
    private String bookUrl;
    
    private TextView titleView;
    
    RelativeLayout footerView;
    
    View catalogView;
    FlingGallery gallery;
    View popupContainer;
    ListView catalogList;
    NPullToFreshContainer pullContainer;
    
    ArticleContentCursorAdapter cursorAdapter;
    CatalogCursorAdapter catalogAdapter;
    CatalogPictureCursorAdapter contentAdapter;
    
    private Context context;
    private LayoutInflater inflater;
    LoadingView loadingView;
    
    int lastVisibleIndex;
    
    /**
     * Gallery page last reported by onPageChanged or reset; requestNextArticles compares it with
     * the last page before showing the read-more dialog.
     */
    int currentIndex;
    
    boolean hasMore; 
    
    /**
     * One cursor is shared by cursorAdapter and by whichever catalog adapter is built, so it is
     * closed only in onDestroy, after those adapters are dropped.
     */
    Cursor cursor;
    
    /**
     * Snapshots taken by loadCurrentArticles just before it asks for a fresh article list.
     */
    ArticleRecord firstArticle;
    ArticleRecord currentArticle;
        
    /**
     * Both stay -1 until a request is sent, then hold the task id SubscribeManager returned.
     */
    int nextTaskId = -1;
    int currentTaskId = -1;

    
    /**
     * Keeps 256 only until initData replaces it: 8192 when there is no subscription, otherwise the
     * subscription's style flags; 512 selects the picture catalog.
     */
    int contentType = 256;
    
    /**
     * Packs the launch values under the keys initData reads; when they come in as intent extras, a
     * missing index falls back to 0 and a missing mode to MODE_SUBSCRIBE.
     */
    public static Bundle createArguments(Subscribe subscribe, int currentPosition, int mode, String nextUrl, String slogan, String freshTime, String bookUrl)
    {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_SUBSCRIBE, subscribe);
        args.putInt(EXTRA_ARTICLE_INDEX, currentPosition);
        args.putInt(EXTRA_MODE, mode);
        args.putString(EXTRA_NEXTURL, nextUrl);
        args.putString(EXTRA_SLOGAN, slogan);
        args.putString(EXTRA_FRESHTIME, freshTime);
        args.putString(EXTRA_BOOK_URL, bookUrl);
        return args;
    }

    
    private void initData(Bundle bundle)
    {
        // Applied first, so the window flag is set before any content is shown.
        applyKeepScreenOn();
        context = this;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Registered before any request can be sent, so no SubscribeManager result is missed.
        SubscribeManager.getInstance().addCallback(dataListener);
        // A saved-instance bundle takes priority over the intent, so after recreation the reader
        // reopens at the last saved catalog position rather than the one it was launched with.
        if (null != bundle)
        {
            subscribe = bundle.getParcelable(EXTRA_SUBSCRIBE);
            currentPosition = bundle.getInt(EXTRA_ARTICLE_INDEX);
            mode = bundle.getInt(EXTRA_MODE);
            nextUrl = bundle.getString(EXTRA_NEXTURL);
            slogan = bundle.getString(EXTRA_SLOGAN);
            freshTime = bundle.getString(EXTRA_FRESHTIME);
            bookUrl = bundle.getString(EXTRA_BOOK_URL);
        }
        else
        {
            subscribe = getIntent().getParcelableExtra(EXTRA_SUBSCRIBE);
            currentPosition = getIntent().getIntExtra(EXTRA_ARTICLE_INDEX, 0);
            mode = getIntent().getIntExtra(EXTRA_MODE, TurnpageView.MODE_SUBSCRIBE);
            nextUrl = getIntent().getStringExtra(EXTRA_NEXTURL);
            slogan = getIntent().getStringExtra(EXTRA_SLOGAN);
            freshTime = getIntent().getStringExtra(EXTRA_FRESHTIME);
            bookUrl = getIntent().getStringExtra(EXTRA_BOOK_URL);
        }
        
        if (null == subscribe)
        {
            contentType = 8192;
        }
        else
        {
            contentType = subscribe.getStyleFlags();
        }
        // Without a subscription every stored article is read; otherwise only the subscription's
        // articles are.
        if (null == subscribe)
        {
            cursor = TmpArticleStore.queryAllArticles(this);
        }
        else
        {
            cursor = TmpArticleStore.queryBySubId(this, subscribe.getUid());
        }
        // An empty or null cursor leaves the gallery and catalog without adapters, and the user
        // only sees a toast.
        if (null != cursor && cursor.moveToFirst())
        {
            // Favorite and subscribe modes tell the adapter there are no further pages; any other
            // mode says more can be loaded.
            if (mode == TurnpageView.MODE_FAVORITE || mode == TurnpageView.MODE_SUBSCRIBE)
            {
                hasMore = false;
            }
            else
            {
                hasMore = true;
            }
            cursorAdapter = new ArticleContentCursorAdapter(context, cursor);
            cursorAdapter.setData(subscribe, slogan, hasMore, nextUrl);
            gallery.setDataChanged(true);
            gallery.setObserver(this);
            gallery.setFlingListener(this);
            gallery.setHeight(200);
            // The gallery opens directly at currentPosition rather than at the first article.
            gallery.setAdapter(cursorAdapter, currentPosition);
            gallery.setBackgroundColor(Color.WHITE);
            
            pullContainer = (NPullToFreshContainer) findViewById(R.id.nPullToFreshContainer_content_catalog);
            pullContainer.setUpdatedAtText(freshTime);
            pullContainer.setRefreshListener(pullRefreshListener);
            // contentType 512 can only come from a subscription's style flags, because a missing
            // subscription gives 8192, so subscribe is non-null in this branch.
            if (contentType == 512)
            {
                titleView.setText(subscribe.getTitle());
                catalogList.setDivider(null);
                catalogList.setOnScrollListener(scrollListener);
                // The footer is added before setAdapter because older ListView versions reject
                // addFooterView once an adapter is set.
                footerView = (RelativeLayout) inflater.inflate(R.layout.content_list_foot, null);
                loadingView = (LoadingView) footerView.findViewById(R.id.loadingView_load);
                catalogList.addFooterView(footerView);
                catalogList.setFooterDividersEnabled(false);
                //默认设置为不可见
                footerView.setVisibility(View.GONE);
                contentAdapter = new CatalogPictureCursorAdapter(context, cursor);
                // The picture catalog gets this activity as its listener and no item click
                // listener, and catalogAdapter stays null, so highlightCatalogItem has no effect
                // in this layout.
                contentAdapter.setListener(this);
                catalogList.setAdapter(contentAdapter);
            }
            else
            {
                // With no subscription there is no title to read, so a fixed caption is used.
                if (contentType == 8192)
                {
                    titleView.setText("收藏");
                }
                else
                {
                    titleView.setText(subscribe.getTitle());
                }
                catalogList.setOnScrollListener(scrollListener);
                footerView = (RelativeLayout) inflater.inflate(R.layout.content_list_foot, null);
                loadingView = (LoadingView) footerView.findViewById(R.id.loadingView_load);
                catalogList.addFooterView(footerView);
                catalogList.setFooterDividersEnabled(false);
                //默认设置为不可见
                footerView.setVisibility(View.GONE);
                catalogAdapter = new CatalogCursorAdapter(context, cursor);
                // The row for the opening article is marked before the list is first drawn.
                catalogAdapter.setSelectedPosition(currentPosition);
                catalogAdapter.rebuildSectionIndex();
                catalogList.setAdapter(catalogAdapter);
                catalogList.setOnItemClickListener(itemClickListener);
            }
            popupContainer.setOnTouchListener(new ArticleTouchListener(this));
        }
        else
        {
            ToastUtil.showToast(this, "文章载入失败");
        }
    }
    
    /**
     * 
     * 设置高亮目录项
     * 
     * @param index
     *            目录项位置
     */
    final void highlightCatalogItem(int index)
    {
        // Only the text catalog tracks a selection; with the picture catalog this method leaves
        // currentPosition unchanged.
        if (null != catalogAdapter)
        {
            catalogAdapter.setSelectedPosition(index);
            // This holds the first visible position, so subtracting it turns a list index into a
            // child index: with row 10 at the top, index 12 is child 2.
            int headerViewsCount = catalogList.getFirstVisiblePosition();
            View view = catalogList.getChildAt(index - headerViewsCount);
            // If the new row is off screen, the previously marked row is still cleared so that no
            // stale read mark stays visible.
            if (null == view)
            {
                view = catalogList.getChildAt(currentPosition - headerViewsCount);
                if (null != view && view instanceof CatalogCursorAdapter.CatalogItem)
                {
                    ((CatalogCursorAdapter.CatalogItem)view).setReadedVisible(false);
                }
            }
            else if (view instanceof CatalogCursorAdapter.CatalogItem)
            {
                View previous = catalogList.getChildAt(currentPosition - headerViewsCount);
                if (null != previous && previous instanceof CatalogCursorAdapter.CatalogItem)
                {
                    ((CatalogCursorAdapter.CatalogItem)previous).setReadedVisible(false);
                }
                ((CatalogCursorAdapter.CatalogItem)view).setReadedVisible(true);
            }
            // The field is updated last because the lookups above need the previous position to
            // find the old row.
            currentPosition = index;
        }
    }
    
    private void findViews()
    {
        gallery = (FlingGallery) findViewById(R.id.flinggallery);
        popupContainer = findViewById(R.id.popu_container);
        
        catalogView = findViewById(R.id.mulu);
        titleView = (TextView) findViewById(R.id.mulu_list_title);
        catalogList = (ListView) findViewById(R.id.mulu_list);
    }

    private void applyKeepScreenOn()
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // If the preference is missing, the screen is kept on; this method sets the flag but never
        // clears it.
        boolean alwaysOn = PrisHDApp.getInstance().getConfigCache().getBoolean(ConfigPreferences.LIGHT_ALWAYS , true);
        if (alwaysOn)
        {
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setAttributes(lp);
        }
    }

    
    /**
     * 
     * 隐藏目录界面
     * 
     */
    final void hideCatalog()
    {
        // The view is hidden at once, and the slide-out animation is attached only afterwards,
        // with HideAnimationListener as its listener.
        catalogView.setVisibility(View.INVISIBLE);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.popu_left_out);
        anim.setAnimationListener(new HideAnimationListener(this));
        catalogView.setAnimation(anim);
    }
    
    /**
     * 
     * 获取当前文章
     * 
     */
    public AtomEntry getCurrentArticle()
    {
        // Returns null when the gallery's current view is not an article view.
        View view = gallery.getCurrentView();
        if (view instanceof ArticleContentView)
        {
            return ((ArticleContentView)view).getCurrentArticle();
        }
        else
        {
            return null;
        }
    }
    
    @Override
    public void onPageChanged(int pos)
    {
        // The content center below, if the reader was opened from it, moves to the same page.
        currentIndex = pos;
        // Choosing a catalog entry moves the gallery to that page and closes the catalog.
        showPage(pos);
        hideCatalog();
        if(ActivityStack.getInstance().getSecondTop() instanceof ContentCenterActivity1){
            ((ContentCenterActivity1)ActivityStack.getInstance().getSecondTop()).setCurrentPage(pos);
        }
    }
    
    @Override
    public void applyExtras(Class sender, Bundle data)
    {
        // 刷新当前文章的评论列表
        if (null != getCurrentView() && (getCurrentView() instanceof ArticleContentView))
        {
            ((ArticleContentView)getCurrentView()).refreshCommentList();
        }
    }
    
    @Override
    public boolean shouldIntercept(float dy)
    {
        if (null != getCurrentView() && (getCurrentView() instanceof ArticleContentView))
        {
            // Returns true when the current article's web content takes in the vertical delta dy;
            // any other kind of page never intercepts.
            return ((ArticleContentView)getCurrentView()).scrollWebBy(dy);
        }
        else
        {
            return false;
        }
    }
    
    /**
     * 
     * 获取当前文章的章节文章或者当前文章
     * 
     */
    public AtomEntry getCurrentFirstArticle()
    {
        // Null when the current view is not an article view or has no comments.
        View view = gallery.getCurrentView();
        if (view instanceof ArticleContentView)
        {
            if (((ArticleContentView)view).getComments() == null)
                return null;
            else
            return (AtomEntry) ((ArticleContentView)view).getComments().getFirst();
        }
        else
        {
            return null;
        }
    }
    
    /**
     * 
     * 显示某一页文章
     * 
     * @param pos
     *            页数
     */
    public void showPage(int pos)
    {
        // Only the gallery position changes here; catalog highlighting happens when reset is
        // called.
        gallery.setPosition(pos);
    }
    
    /**
     * 
     * 设置页码
     * 
     * @param imgProgress
     *            图片的start值
     */
    public void setPageProgress(int imgProgress)
    {
        if (null != getCurrentView() && (getCurrentView() instanceof ArticleContentView))
        {
            ((ArticleContentView)getCurrentView()).refreshPageByImg(imgProgress);
        }
    }
    
    /**
     * 
     * 获取下一文章
     * 
     */
    public AtomEntry getAdjacentArticle()
    {
        // Reads the gallery's next view; when that view is not an article view, null is returned.
        View contentView = gallery.getNextView();
        if (contentView instanceof ArticleContentView)
        {
            return ((ArticleContentView)contentView).getCurrentArticle();
        }
        else
        {
            return null;
        }
    }
    
    /**
     * 
     * 获取下一篇文章或者章节文章
     * 
     */
    public AtomEntry getAdjacentFirstArticle()
    {
        View contentView = gallery.getNextView();
        if (contentView instanceof ArticleContentView)
        {
            if (((ArticleContentView)contentView).getComments() == null)
                return null;
            else
            return (AtomEntry) ((ArticleContentView)contentView).getComments().getFirst();
        }
        else
        {
            return null;
        }
    }
    
    public View getCurrentView()
    {
        return gallery.getCurrentView();
    }
    
    @Override
    public void reset()
    {
        // This local variable hides the field, so highlightCatalogItem still sees the old field
        // value and can clear the previous row's read mark.
        int currentPosition = gallery.getPosition();
        highlightCatalogItem(currentPosition);
        View view = getCurrentView();
        if (view instanceof ArticleContentView)
        {
            ((ArticleContentView)view).scrollToTop();
        }
        // 通知ContentCenterActivity1翻页
        Activity top = ActivityStack.getInstance().getSecondTop();
        if(top instanceof ContentCenterActivity1){
	        ((ContentCenterActivity1)ActivityStack.getInstance().getSecondTop()).setCurrentPage(gallery.getPosition());
	        
	        // Paging is requested only when a content center is below this reader and the gallery
	        // is showing its last page.
	        if (currentPosition == gallery.getCount() - 1)
	        {
	            requestNextArticles();
	        }
        }
        currentIndex = currentPosition;
    }
    
    /**
     * 
     * 获取gallery
     * 
     */
    public FlingGallery getGallery()
    {
        return gallery;
    }
    
    /**
     * 
     * 停止滑动
     * 
     */
    public void stopGallery()
    {
        // Stopping is done by moving the gallery back one page.
        gallery.movePrev();
    }

    /**
     * 
     * 请求下一页的文章数据
     * 
     */
    public void requestNextArticles()
    {
        if (!TextUtils.isEmpty(nextUrl))
        {
            // Favorite pages are requested without a subscription; any other mode can page only
            // while its subscription is subscribed.
            if (mode == TurnpageView.MODE_FAVORITE)
            {
                nextTaskId = SubscribeManager.getInstance().requestNextPage(nextUrl);
            }
            else
            {
                if (null != subscribe && subscribe.isSubscribed())
                {
                    nextTaskId = SubscribeManager.getInstance().requestNextPage(nextUrl, subscribe);
                }
                else
                {
                    // An unsubscribed feed cannot page, so the loading footer is hidden and its
                    // animation stopped.
                    footerView.setVisibility(View.GONE);
                    catalogList.setFooterDividersEnabled(false);
                    loadingView.stopAnimation();
                    // The prompt appears only when the reader is already on the last loaded page.
                    if (currentIndex == gallery.getCount() - 1)
                    {
                        showReadMoreDialog();
                    }
                }
            }
        }
    }
    
    /**
     * 
     * 加载当前的文章数据
     * 
     */
    public void loadCurrentArticles()
    {
        // The cursor has to be open and non-empty; outside favorite mode subscribe must also be
        // non-null, because its style flags and links are read.
        cursor.moveToFirst();
        firstArticle = new ArticleRecord(cursor);
        cursor.moveToPosition(gallery.getPosition());
        currentArticle = new ArticleRecord(cursor);
        if (mode == TurnpageView.MODE_FAVORITE)
        {
            // Stored favorites are deleted before the whole favorites list is requested again.
            TmpArticleStore.deleteFavorites(this);
            currentTaskId = SubscribeManager.getInstance().requestArticleList();
        }
        else
        {
            // Style flag 4096 loads from bookUrl instead of from a subscription link.
            if (subscribe.getStyleFlags() == 4096)
            {
                currentTaskId = SubscribeManager.getInstance().requestArticleContent(bookUrl, subscribe, false);
            }
            else if (mode == TurnpageView.MODE_FAVORITE || mode == TurnpageView.MODE_SUBSCRIBE)
            {
                currentTaskId = SubscribeManager.getInstance().requestArticleContent(subscribe.getLink(), subscribe, false);
            }
            else
            {
                currentTaskId = SubscribeManager.getInstance().requestArticleContent(subscribe.getSubscribeLink(), subscribe, false);
            }
        }
    }

    /**
     * 
     * 显示目录
     * 
     */
    public void showCatalog()
    {
        // Scrolls the selected row so that its top sits half the list's height from the top: with
        // an 800 px list, it sits at 400 px.
        catalogList.setSelectionFromTop(currentPosition, catalogList.getHeight() / 2);
        popupContainer.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.popu_left_in);
        catalogView.setVisibility(View.VISIBLE);
        catalogView.setAnimation(anim);
    }

    /**
     * 
     * 新增更多文章提示框
     * 
     */
    public void showReadMoreDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.notes));
        builder.setMessage(getResources().getString(R.string.add_read_more));
        builder.setPositiveButton(getResources().getString(R.string.sure), new DismissDialogListener2(this));
        builder.show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled result or a different request code leaves the reader unchanged.
        if (requestCode == REQUEST_CODE_ARTICLE && resultCode == Activity.RESULT_OK)
        {
            Bundle param = data.getExtras();
            currentPosition = param.getInt(EXTRA_POSITION);
            nextUrl = param.getString(EXTRA_NEXT_URL);
            // The adapter is refreshed before the count is read, so the count includes any
            // articles that were added.
            cursorAdapter.notifyDataSetChanged();
            int count = gallery.getCount();
            // The returned position is capped at the last page: with 5 pages and position 7, the
            // gallery moves to page 4.
            if (currentPosition < count)
            {
                gallery.setPosition(currentPosition);
            }
            else
            {
                gallery.setPosition(count - 1);
            }
            if(ActivityStack.getInstance().getSecondTop() instanceof ContentCenterActivity1){
                ((ContentCenterActivity1)ActivityStack.getInstance().getSecondTop()).setCurrentPage(gallery.getPosition());
                
                // The comparison uses the returned position, so a capped value (7 against 5 pages)
                // does not trigger paging.
                if (currentPosition == gallery.getCount() - 1)
                {
                    requestNextArticles();
                }
            }
        }
    }
    
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.ui_article_content);
        // The views must be looked up before initData, which configures them.
        findViews();
        initData(bundle);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removing the callback first stops SubscribeManager results from reaching the activity
        // while it is being torn down.
        SubscribeManager.getInstance().removeCallback(dataListener);
        if (null != cursorAdapter)
        {
            cursorAdapter.notifyDataSetChanged();
            cursorAdapter = null;
        }
        if (null != gallery)
        {
            gallery.setObserver(null);
            gallery.setFlingListener(null);
            gallery.release();
            gallery = null;
        }
        if (null != catalogAdapter)
        {
            catalogAdapter.notifyDataSetChanged();
            catalogAdapter = null;
        }
        if (null != contentAdapter)
        {
            contentAdapter.setListener(null);
            contentAdapter.notifyDataSetChanged();
            contentAdapter = null;
        }
        if (null != catalogList)
        {
            catalogList.setOnItemClickListener(null);
            catalogList.setOnScrollListener(null);
            catalogList.setAdapter(null);
            catalogList = null;
        }
        if (null != loadingView)
        {
            loadingView.releaseHandler();
            loadingView = null;
        }
        if (null != popupContainer)
        {
            popupContainer.setOnTouchListener(null);
            popupContainer = null;
        }
        if (null != pullContainer)
        {
            pullContainer.removeAllViews();
            pullContainer.setRefreshListener(null);
            pullContainer = null;
        }
        // The cursor is closed only after every adapter and the list have let go of it.
        if (null != cursor)
        {
            cursor.close();
            cursor = null;
        }
        // Temporary favorites are deleted on every destroy, whatever the mode.
        TmpArticleStore.deleteFavorites(ArticleContentActivity.this);
        itemClickListener = null;
        scrollListener = null;
        pullRefreshListener = null;
        dataListener = null;
        context = null;
        
        System.gc();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the catalog first, then an open comment panel, and only then finishes the
        // reader through ActivityStack; it returns true, so the system's default back handling is
        // skipped.
        boolean noError = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (catalogView.getVisibility() == View.VISIBLE)
            {
                hideCatalog();
            }
            else
            {
                if (getCurrentView() instanceof ArticleContentView && ((ArticleContentView)getCurrentView()).hideCommentPanel())
                {
                    // 空语句
                }
                else
                {
                    Log.d(TAG, "onKeyDown KEYCODE_BACK");
                    ActivityStack.getInstance().finishTop();
                }
            }
        }
        else
        {
            noError = super.onKeyDown(keyCode, event);
        }
        return noError;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Written under the same keys initData reads, so the saved-bundle branch there restores
        // these values.
        outState.putParcelable(EXTRA_SUBSCRIBE, subscribe);
        outState.putInt(EXTRA_ARTICLE_INDEX, currentPosition);
        outState.putInt(EXTRA_MODE, mode);
        outState.putString(EXTRA_NEXTURL, nextUrl);
        outState.putString(EXTRA_SLOGAN, slogan);
        outState.putString(EXTRA_FRESHTIME, freshTime);
        outState.putString(EXTRA_BOOK_URL, bookUrl);
        super.onSaveInstanceState(outState);
    }
    
    
    /**
     * The listeners are created when the instance is built, each holding this activity, and
     * onDestroy sets them to null.
     */
    AdapterView.OnItemClickListener itemClickListener = new CatalogItemClickListener(this);

    
    AbsListView.OnScrollListener scrollListener = new ArticleScrollListener(this);

    ActionCallback pullRefreshListener = new ArticleRetryListener(this);

    PrisCallback dataListener = new ArticleDataCallback(this);

}
