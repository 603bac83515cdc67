/*
 * Receives results of asynchronous requests for the turn-page view and writes them straight into
 * that view's fields and widgets. These results are string results of a favorite request, protocol
 * updates of the current subscription, favorites lists and article lists. Each list callback
 * either appends the stored rows beyond the pages already shown, or rebuilds the page list from
 * the cursor and sets up an adapter chosen by the subscription's style flags. Request ids held on
 * the view tell which pending call a result answers, and each is set back to -1 once its result or
 * failure is handled.
 */
package com.netease.pris.hd.view;

import android.view.View;

import com.netease.activity.util.DateFormatter;
import com.netease.activity.util.ToastUtil;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.MainActivity;
import com.netease.pris.hd.activity.WindowSizeManager;
import com.netease.pris.hd.compose.ItemInfo;
import com.netease.pris.hd.widget.LoadingPopup;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.storage.SubscribeDao;
import com.netease.pris.storage.TmpArticleStore;
import com.netease.pris.template.ReaderTemplates;

import java.util.Vector;

/**
 * Holds only the view; since every callback changes widgets, it relies on being invoked on the
 * thread that owns those views.
 */
final class TurnpageCallback extends PrisCallback {
    final TurnpageView view;

    TurnpageCallback(TurnpageView view) {
        this.view = view;
    }

    @Override
    public void onStringEvent(int id, int result, String strValue) {
            // The pending favorite request is marked finished whatever the id; a non-null string
            // is shown as the toast text, and a null one falls back to a fixed failure message.
            view.favoriteRequestId = -1;
            if (strValue != null) {
                ToastUtil.showToast(view.context, strValue);
            } else {
                ToastUtil.showToast(view.context, "添加失败!");
            }
            
    }

    @Override
    public void onProtocolEvent(int id, AtomResult result) {
            // On the first entry whose id equals the current subscription's uid, the subscription
            // is rebuilt from that entry. The title bar switches to subscription mode, the content
            // mode is set, the last-open time is stored and the subscription cursor is requeried.
            if (result != null) {
                for (AtomEntry entry : result.entries) {
                    if (entry.getId().equals(view.subscribe.getUid())) {
                        view.subscribe = new Subscribe(entry);
                        view.setSubscribeTitleMode();
    
                        view.contentMode = TurnpageView.MODE_SUBSCRIBE;
                        SubscribeDao.updateLastOpenTime(view.context, view.subscribe);
                        view.subscribeCursor.requery();
                        break;
                    }
                }
            }
            // When this event answers the pending favorite request, the matching entry is also
            // passed to the main activity; the pending id is cleared even if no entry matched.
            if (view.favoriteRequestId == id) {
                for (AtomEntry entry : result.entries) {
                    if (entry.getId().equals(view.subscribe.getUid())) {
                        MainActivity.getInstance().onSubscribeUpdated(entry);
                        break;
                    }
                }
                
                view.favoriteRequestId = -1;
            }
    }

    
    @Override
    public void onFavoritesFailed(int id, int result, String strValue,
            boolean append) {
            // A failed append hides the bottom loading indicator and frees the next-page request.
            // A failed refresh puts the refresh button back in place of its spinner and frees the
            // refresh request. Either way the pages already shown are left as they are.
            if (append) {
                view.loadingImageView.stopAnimation();
                view.loadingImageView.setVisibility(View.GONE);
                view.nextRequestId = -1;
            } else {
                view.refreshRequestId = -1;
                view.refreshLoading.stopAnimation();
                view.refreshButton.setVisibility(View.VISIBLE);
                view.refreshLoading.setVisibility(View.GONE);
            }
    }

    @Override
    public void onFavoritesLoaded(int id, AtomResult result, boolean append) {
            // Requery first so the cursor counts the rows this load just stored; both branches
            // read the refreshed cursor.
            view.pageCursor.requery();
            if (append) {
                // The next-page link changes only when the result carries a feed; otherwise the
                // old link stays.
                if (result.feed != null) {
                    view.nextPageUrl = result.feed.getLinkValue(ApiAction.EPageNext);
                }
                // Rows past the pages already listed are new. With 30 rows and 20 pages, items for
                // positions 20 to 29 are built with those indexes, so page indexes keep matching
                // cursor positions. With no extra rows nothing is appended.
                int dbCount = view.pageCursor.getCount();
                int curCount = view.pages.size();
                if (dbCount - curCount > 0) {
                    int i = curCount;
                    Vector<ItemInfo> items = new Vector<ItemInfo>();
                    while (i < dbCount) {
                        view.pageCursor.moveToPosition(i);
                        ItemInfo item = new ItemInfo();
                        item.index = i;
                        item.label = ArticleRecord.getUid(view.pageCursor);
                        item.selected = ArticleRecord.hasImage(view.pageCursor);
                        items.add(item);
                        i++;
                    }
                    // The shared page list is extended first, then the same new items go to the
                    // favorites adapter and the gallery's refreshNext is called.
                    view.pages.addAll(items);
                    
                    view.appendFavorites(items);
                    
                    view.flingGallery.refreshNext();

                    // items is non-empty here, so the bottom date label takes the date of the last
                    // appended page.
                    ItemInfo lastItem = items.lastElement();
                    if (lastItem != null) {
                        String timeText = view.formatDate(lastItem);
                        view.lastDateView.setText(timeText);
                    }
                }
                // Runs whether or not new rows arrived, so an append with no new rows still ends
                // the loading state.
                view.loadingImageView.stopAnimation();
                view.loadingImageView.setVisibility(View.GONE);
                view.nextRequestId = -1;
            } else {
                view.refreshRequestId = -1;
                view.refreshLoading.stopAnimation();
                view.refreshButton.setVisibility(View.VISIBLE);
                view.refreshLoading.setVisibility(View.GONE);
                // The refresh time is the result's update date formatted with a pattern taken from
                // string resources.
                view.refreshTime = DateFormatter.formatDate(
                        result.getUpdateDate(), view.context.getString(R.string.content_catalog_fresh_last_time));
                // An empty cursor shows the empty-favorites state instead of a gallery, and the
                // page list is not rebuilt.
                if (view.pageCursor.getCount() > 0) {
                    view.showGallery();
                    // Page links and slogan are taken only when the result has a feed; the slogan
                    // then has its logo URL rewritten by the reader templates.
                    if (result.feed != null) {
                        view.firstPageUrl = result.feed.getLinkValue(ApiAction.EPageFirst);
                        view.prevPageUrl = result.feed.getLinkValue(ApiAction.EPagePre);
                        view.nextPageUrl = result.feed.getLinkValue(ApiAction.EPageNext);
                        view.slogan = result.feed.getSlogan();
                        view.slogan = ReaderTemplates.replaceLogoUrl(view.slogan);
                    }
                    // Page area is the visible width minus a compose gap on each side, and the
                    // visible height minus the top and bottom bar heights. A 1280 by 800 area with
                    // a gap of 20, a top bar of 60 and a bottom bar of 50 gives 1240 by 690.
                    // getDimension returns a float, so the compound subtraction and the cast
                    // truncate back to int.
                    int screenWidth = WindowSizeManager.getInstance()
                            .getVisibleWidth();
                    int screenHeight = WindowSizeManager.getInstance()
                            .getVisibleHeight();
                    screenWidth -= view.getResources().getDimension(R.dimen.content_compose_gap) * 2;
                    screenHeight = (int) (screenHeight
                            - view.getResources().getDimension(R.dimen.content_top_land_height)
                            - view.getResources().getDimension(R.dimen.content_bottom_land_height));
    
                    // The page list is rebuilt from scratch: created on first use, else emptied,
                    // then filled with one item per cursor row, whose index is the row position,
                    // label the article uid and selected flag whether the article has an image.
                    if (view.pages == null)
                        view.pages = new Vector<ItemInfo>();
                    else
                        view.pages.removeAllElements();
    
                    view.pageCursor.moveToFirst();
    
                    for (int index = 0; !view.pageCursor.isAfterLast(); view.pageCursor
                            .moveToNext(), index++) {
                        ItemInfo item = new ItemInfo();
                        item.index = index;
                        item.label = ArticleRecord.getUid(view.pageCursor);
                        item.selected = ArticleRecord.hasImage(view.pageCursor);
                        view.pages.add(item);
                    }
    
                    // The cursor count is above zero here, so the first and last pages exist and
                    // their dates fill the top and bottom labels.
                    ItemInfo firstItem = view.pages.firstElement();
                    if (firstItem != null) {
                        String timeText = view.formatDate(firstItem);
                        view.firstDateView.setText(timeText);
                    }
                    ItemInfo lastItem = view.pages.lastElement();
                    if (lastItem != null) {
                        String timeText = view.formatDate(lastItem);
                        view.lastDateView.setText(timeText);
                    }
    
                    // The adapter is set up only after pages and date labels are ready.
                    view.setupFavoriteAdapter(screenWidth, screenHeight);
                } else {
                    view.showEmptyFavorite();
                }
            }
    }

    @Override
    public void onArticleListLoaded(int id, AtomResult result, boolean append) {
        // The loading popup is dismissed before either branch runs, whatever the id.
        if (LoadingPopup.getInstance().isShowing()) {
            LoadingPopup.getInstance().dismiss();
        }

        // The header is updated from the current subscription before any id check, so this happens
        // even for a result that matches no pending request.
        view.updateHeader(view.subscribe);
        // The append works as in the favorites append, but the new items go to whichever append
        // call matches pageType.
        if (append) {
            view.pageCursor.requery();
            if (result.feed != null) {
                view.nextPageUrl = result.feed.getLinkValue(ApiAction.EPageNext);
            }
            int dbCount = view.pageCursor.getCount();
            int curCount = view.pages.size();
            if (dbCount - curCount > 0) {
                int i = curCount;
                Vector<ItemInfo> items = new Vector<ItemInfo>();
                while (i < dbCount) {
                    view.pageCursor.moveToPosition(i);
                    ItemInfo item = new ItemInfo();
                    item.index = i;
                    item.label = ArticleRecord.getUid(view.pageCursor);
                    item.selected = ArticleRecord.hasImage(view.pageCursor);
                    items.add(item);
                    i++;
                }
                view.pages.addAll(items);
                
                // pageType holds the style flags set at the last rebuild. The 2048 style refreshes
                // its pages instead of appending, and a value outside these five appends to no
                // adapter, although pages still grow.
                if(view.pageType == 256){
                    view.appendArticles(items);
                }else if(view.pageType == 512){
                    view.appendTitles(items);
                }else if(view.pageType == 2048){
                    view.refreshTranslationPages();
                }else if(view.pageType == 1024){
                    view.appendIndexes(items);
                }else if(view.pageType == 4096){
                    view.appendArticles(items);
                }
                view.flingGallery.refreshNext();

                ItemInfo lastItem = items.lastElement();
                if (lastItem != null) {
                    String timeText = view.formatDate(lastItem);
                    view.lastDateView.setText(timeText);
                }
            }

            view.loadingImageView.stopAnimation();
            view.loadingImageView.setVisibility(View.GONE);
            view.nextRequestId = -1;
        } else {
            // A full load is applied only when the id answers the pending load or the pending
            // refresh; any other id is dropped.
            if (view.requestId == id) {
                // The pending subscription becomes the current one and currentSubscribe is
                // cleared; it is expected to be non-null here, since isSubscribed is called on it.
                view.subscribe = view.currentSubscribe;
                // Only subscribed entries get their last-open time stored and the subscription
                // cursor requeried.
                if (view.subscribe.isSubscribed()) {
                    SubscribeDao.updateLastOpenTime(view.context, view.subscribe);
                    view.subscribeCursor.requery();
                }
                view.currentSubscribe = null;

                // The old page cursor is closed before a new one is queried by the subscription's
                // uid, so a new subscription swaps cursors rather than requerying.
                if (view.pageCursor != null) {
                    view.pageCursor.close();
                }

                view.pageCursor = TmpArticleStore.queryBySubId(view.context,
                        view.subscribe.getUid());
                view.showGallery();
                view.requestId = -1;
                // Unlike the favorites path, result.feed is read here without a null check, so
                // this branch expects every successful load to carry a feed.
                view.firstPageUrl = result.feed
                        .getLinkValue(ApiAction.EPageFirst);
                view.prevPageUrl = result.feed.getLinkValue(ApiAction.EPagePre);
                view.nextPageUrl = result.feed
                        .getLinkValue(ApiAction.EPageNext);
                view.slogan = result.feed.getSlogan();
                view.slogan = ReaderTemplates.replaceLogoUrl(view.slogan);
                view.refreshTime = DateFormatter.formatDate(
                        result.getUpdateDate(),
                        view.context.getString(R.string.content_catalog_fresh_last_time));
                // Same page area computation as for favorites.
                int screenWidth = WindowSizeManager.getInstance()
                        .getVisibleWidth();
                int screenHeight = WindowSizeManager.getInstance()
                        .getVisibleHeight();
                screenWidth -= view.getResources().getDimension(R.dimen.content_compose_gap) * 2;
                screenHeight = (int) (screenHeight
                        - view.getResources().getDimension(R.dimen.content_top_land_height)
                        - view.getResources().getDimension(R.dimen.content_bottom_land_height));
                // The title is recomputed for the new subscription and kept in currentTitle before
                // it is shown.
                view.currentTitle = view.getTitle(view.subscribe);
                view.setTitle(view.currentTitle);

                if (view.pages == null)
                    view.pages = new Vector<ItemInfo>();
                else
                    view.pages.removeAllElements();

                view.pageCursor.moveToFirst();

                for (int index = 0; !view.pageCursor.isAfterLast(); view.pageCursor
                        .moveToNext(), index++) {
                    ItemInfo item = new ItemInfo();
                    item.index = index;
                    item.label = ArticleRecord.getUid(view.pageCursor);
                    item.selected = ArticleRecord.hasImage(view.pageCursor);
                    view.pages.add(item);
                }

                // The list may be empty here, so the first and last pages are read only when
                // present, and the date labels keep their old text otherwise.
                ItemInfo firstItem = view.pages.isEmpty() ? null : view.pages.firstElement();
                if (firstItem != null) {
                    String timeText = view.formatDate(firstItem);
                    view.firstDateView.setText(timeText);
                }
                ItemInfo lastItem = view.pages.isEmpty() ? null : view.pages.lastElement();
                if (lastItem != null) {
                    String timeText = view.formatDate(lastItem);
                    view.lastDateView.setText(timeText);
                }

                // pageType is read from the subscription's style flags after the pages are built;
                // the append branch later relies on this value.
                view.pageType = view.subscribe.getStyleFlags();

                // After clearAdapters, only the branch matching pageType sets up an adapter; a
                // value outside these five sets none.
                view.clearAdapters();

                if(view.pageType == 256 ){
                    view.headPhoto.setVisibility(View.GONE);
                    view.setupArticleAdapter(screenWidth, screenHeight);
                }else if(view.pageType == 512){
                    view.headPhoto.setVisibility(View.GONE);
                    view.setupTitleAdapter(screenWidth, screenHeight);
                }else if(view.pageType == 2048){
                    view.headPhoto.setVisibility(View.GONE);
                    view.setupTranslationAdapter();
                }else if(view.pageType == 1024){
                    // Only the 1024 style shows the head photo and starts loading it; the other
                    // styles hide it.
                    view.headPhoto.setVisibility(View.VISIBLE);
                    view.loadHeadPhoto();
                    view.setupIndexAdapter(screenWidth,screenHeight);
                }else if(view.pageType == 4096){
                    // The 4096 style also hides the about and add subscription buttons and the
                    // triangle image and disables the title layout; the refresh branch below does
                    // not change these widgets.
                    view.aboutSubscribeButton.setVisibility(View.GONE);
                    view.addSubscribeButton.setVisibility(View.GONE);
                    view.headPhoto.setVisibility(View.GONE);
                    view.triangleImage.setVisibility(View.GONE);
                    view.titleLayout.setEnabled(false);
                    view.setupArticleAdapter(screenWidth, screenHeight);
                }
                if (LoadingPopup.getInstance().isShowing()) {
                    LoadingPopup.getInstance().dismiss();
                }
            } else if(view.refreshRequestId == id){
                // A refresh requeries the existing cursor instead of replacing it, and ends the
                // refresh state before comparing contents.
                view.pageCursor.requery();
                view.refreshRequestId = -1;
                view.refreshLoading.stopAnimation();
                view.refreshButton.setVisibility(View.VISIBLE);
                view.refreshLoading.setVisibility(View.GONE);
                view.refreshTime = DateFormatter.formatDate(
                        result.getUpdateDate(), view.context.getString(R.string.content_catalog_fresh_last_time));
                if (view.pageCursor.getCount() > 0) {
                    view.pageCursor.moveToPosition(0);
                    // The view is rebuilt only when there was no page or the first uid in the
                    // cursor differs from the first page. Otherwise the content counts as
                    // unchanged and only a toast is shown.
                    if(view.pages.isEmpty() || !view.pages.get(0).label.equals(ArticleRecord.getUid(view.pageCursor))){
                        // This rebuild repeats the initial load's steps, but it keeps the current
                        // subscription and does not call clearAdapters.
                        view.firstPageUrl = result.feed
                                .getLinkValue(ApiAction.EPageFirst);
                        view.prevPageUrl = result.feed
                                .getLinkValue(ApiAction.EPagePre);
                        view.nextPageUrl = result.feed
                                .getLinkValue(ApiAction.EPageNext);
                        view.slogan = result.feed.getSlogan();
                        view.slogan = ReaderTemplates.replaceLogoUrl(view.slogan);
                        int screenWidth = WindowSizeManager.getInstance()
                                .getVisibleWidth();
                        int screenHeight = WindowSizeManager.getInstance()
                                .getVisibleHeight();
                        screenWidth -= view.getResources().getDimension(R.dimen.content_compose_gap) * 2;
                        screenHeight = (int) (screenHeight
                                - view.getResources().getDimension(R.dimen.content_top_land_height)
                                - view.getResources().getDimension(R.dimen.content_bottom_land_height));
                        view.currentTitle = view.getTitle(view.subscribe);
                        view.setTitle(view.currentTitle);

                        if (view.pages == null)
                            view.pages = new Vector<ItemInfo>();
                        else
                            view.pages.removeAllElements();

                        view.pageCursor.moveToFirst();

                        for (int index = 0; !view.pageCursor.isAfterLast(); view.pageCursor
                                .moveToNext(), index++) {
                            ItemInfo item = new ItemInfo();
                            item.index = index;
                            item.label = ArticleRecord.getUid(view.pageCursor);
                            item.selected = ArticleRecord.hasImage(view.pageCursor);
                            view.pages.add(item);
                        }

                        // The cursor has rows here, so both elements exist.
                        ItemInfo firstItem = view.pages.firstElement();
                        if (firstItem != null) {
                            String timeText = view.formatDate(firstItem);
                            view.firstDateView.setText(timeText);
                        }
                        ItemInfo lastItem = view.pages.lastElement();
                        if (lastItem != null) {
                            String timeText = view.formatDate(lastItem);
                            view.lastDateView.setText(timeText);
                        }
                        // The style is read again, so a changed style flag switches the adapter on
                        // refresh.
                        view.pageType = view.subscribe.getStyleFlags();

                        if(view.pageType == 256){
                            view.headPhoto.setVisibility(View.GONE);
                            view.setupArticleAdapter(screenWidth,screenHeight);
                        }else if(view.pageType == 512){
                            view.headPhoto.setVisibility(View.GONE);
                            view.setupTitleAdapter(screenWidth, screenHeight);
                        }else if(view.pageType == 2048){
                            view.headPhoto.setVisibility(View.GONE);
                            view.setupTranslationAdapter();
                        }else if(view.pageType == 1024){
                            view.headPhoto.setVisibility(View.VISIBLE);
                            view.loadHeadPhoto();
                            view.setupIndexAdapter(screenWidth,screenHeight);
                        }else if(view.pageType == 4096){//热推文章
                            view.setupArticleAdapter(screenWidth,screenHeight);
                        }
                    }else{
                        ToastUtil.showToast(view.context, R.string.already_newest);
                    }
                }else{
                    // An empty cursor gives the same toast as unchanged content, and the page
                    // links and pages are left untouched.
                    ToastUtil.showToast(view.context, R.string.already_newest);
                }
            }

        }
    }

    @Override
    public void onArticleListFailed(int id, int result, String strValue,
            boolean append) {
        // Dismissed without first checking isShowing, unlike in onArticleListLoaded.
        LoadingPopup.getInstance().dismiss();
        if (append) {
            view.loadingImageView.stopAnimation();
            view.loadingImageView.setVisibility(View.GONE);
            view.nextRequestId = -1;
        } else {
            // A failed first load only frees requestId, leaving currentSubscribe and the shown
            // pages as they are. A failed refresh also restores the refresh button, and an id
            // matching neither is ignored.
            if (view.requestId == id) {
                view.requestId = -1;
            } else if(view.refreshRequestId == id){
                view.refreshLoading.stopAnimation();
                view.refreshButton.setVisibility(View.VISIBLE);
                view.refreshLoading.setVisibility(View.GONE);
                view.refreshRequestId = -1;
            }
        }
    }
}
