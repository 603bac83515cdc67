/*
 * Drives paging and lazy image loading for the article catalog list. onScroll records the last
 * visible position on the activity. When scrolling stops, onScrollStateChanged compares that
 * position with the footer's. If a next-page link exists, it shows the footer spinner and requests
 * the next page. It also passes the scroll state to the adapter that matches contentType and, once
 * the list is idle, asks each visible row to load its images.
 */
package com.netease.pris.hd.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.netease.pris.hd.adapter.CatalogCursorAdapter;
import com.netease.pris.hd.adapter.CatalogPictureCursorAdapter;

final class ArticleScrollListener implements AbsListView.OnScrollListener
{
    final ArticleContentActivity activity;

    ArticleScrollListener(ArticleContentActivity articleContentActivity)
    {
        this.activity = articleContentActivity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Example: a first visible item of 5 with 4 visible items gives 8.
        activity.lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        int lastItemIndex = 0;
        // contentType 512 counts rows with contentAdapter; every other type counts with
        // catalogAdapter. The footer follows the last data row, so its index equals the count.
        // With 10 rows, the last data row is 9, the footer is 10, and loading starts only when
        // position 10 is visible.
        if(activity.contentType == 512)
        {
            lastItemIndex = activity.contentAdapter.getCount() - 1;
        }
        else
        {
            lastItemIndex = activity.catalogAdapter.getCount() - 1;
        }
        lastItemIndex++;//脚注
        // Requiring a non-empty nextUrl stops requests once the feed gives no further page link.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && activity.lastVisibleIndex == lastItemIndex 
                && !TextUtils.isEmpty(activity.nextUrl))
        {
            activity.footerView.setVisibility(View.VISIBLE);
            activity.catalogList.setFooterDividersEnabled(true);
            activity.loadingView.startAnimation();
            activity.requestNextArticles();
        }
        
        if((activity.contentType == 256)
                || (activity.contentType == 8192))
        {
            activity.catalogAdapter.setScrollState(scrollState);
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
                // getChildAt returns null for an index outside the attached child views, which
                // cover only the on-screen rows. The loop runs to the full item count, so the null
                // check skips the indexes past them.
                for(int i = 0; i < activity.catalogList.getCount(); i++)
                {
                    View view1 = activity.catalogList.getChildAt(i);
                    if(view1 != null && view1 instanceof CatalogCursorAdapter.CatalogItem)
                    {
                        ((CatalogCursorAdapter.CatalogItem)view1).loadImage();
                    }
                    
                }
            }
        }
        else if(activity.contentType == 512)
        {
            activity.contentAdapter.setScrollState(scrollState);
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
                for(int i = 0; i < activity.catalogList.getCount(); i++)
                {
                    View view1 = activity.catalogList.getChildAt(i);
                    // Picture rows hold two images, so both sides are loaded.
                    if(view1 != null && view1 instanceof CatalogPictureCursorAdapter.CatalogPictureItem)
                    {
                        ((CatalogPictureCursorAdapter.CatalogPictureItem)view1).loadLeftImage();
                        ((CatalogPictureCursorAdapter.CatalogPictureItem)view1).loadRightImage();
                    }
                    
                }
            }
        }
    }
}
