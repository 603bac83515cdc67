/*
 * Handles list results for the article reader, for both favorites and regular article lists. The
 * activity keeps two task ids: currentTaskId for a refresh and nextTaskId for a next-page load.
 * Each callback checks which id the task matches and resets that id to -1. A refresh updates the
 * next-page link and the refresh time, then points the gallery back at the article being read. A
 * next-page load requeries the cursor and rebuilds the gallery pages around the current one.
 * Failures hide the footer spinner and restore the pull header.
 */
package com.netease.pris.hd.activity;

import android.view.View;

import com.netease.activity.util.DateFormatter;
import com.netease.activity.util.ToastUtil;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.hd.R;
import com.netease.pris.protocol.AtomResult;

import java.util.LinkedList;

final class ArticleDataCallback extends PrisCallback
{
    final ArticleContentActivity activity;

    ArticleDataCallback(ArticleContentActivity articleContentActivity)
    {
        this.activity = articleContentActivity;
    }
    
    @Override
    public void onFavoritesLoaded(int taskId, AtomResult result, boolean flag)
    {
        if(activity.nextTaskId == taskId)
        {
            activity.nextTaskId = -1;
            // When flag is false, only the task id is cleared; the footer and spinner keep their
            // current state.
            if(flag)
            {
                if (result.feed != null)
                {
                    // The next-page link is replaced with this page's link. ArticleScrollListener
                    // starts another load only while this value is non-empty.
                    activity.nextUrl = result.feed.getLinkValue(ApiAction.EPageNext);
                }
                activity.catalogList.setFooterDividersEnabled(false);
                activity.footerView.setVisibility(View.GONE);
                activity.loadingView.stopAnimation();
                // The requery lets the cursor see rows stored by this load. The previous, current
                // and next gallery pages are then rebuilt from it without moving the position.
                activity.cursor.requery();
                if(result.entries.size() > 0)
                {
                    activity.gallery.refreshPrev();
                    activity.gallery.refreshCurrent();
                    activity.gallery.refreshNext();
                    if(activity.catalogAdapter != null)
                    {
                        activity.catalogAdapter.refresh();
                    }
                }
            }
        }
        else if(activity.currentTaskId == taskId)
        {
            ((ContentCenterActivity1)ActivityStack.getInstance().getSecondTop()).applyProtocol(result);
            if(result.feed != null)
            {
                activity.nextUrl = result.feed.getLinkValue(ApiAction.EPageNext);                
            }
            activity.currentTaskId = -1;
            // freshTime is kept so that a later refresh failure can restore the pull header with
            // the same text.
            activity.freshTime = DateFormatter.formatDate(result.getUpdateDate(), activity.getString(R.string.content_catalog_fresh_last_time));
            activity.pullContainer.refreshWithTime(activity.freshTime);
            LinkedList<AtomEntry> list = result.entries;
            // The cursor must be requeried before scanning it, from its first row, for the article
            // being read.
            activity.cursor.requery();
            activity.cursor.moveToFirst();
            // An empty or missing entry list leaves the gallery untouched and shows only the
            // already-newest toast.
            if (list != null && list.size() > 0 )
            {
                ArticleRecord articleItem = null;
                int index = 0;
                // Scans forward from the first row for the article on screen, so the
                // gallery stays on it after the refresh. If it is not found, the index falls back
                // to 0.
                while(true)
                {
                    articleItem  = new ArticleRecord(activity.cursor);
                    // Example: with rows A, B and C and the current article B, the loop stops at
                    // position 1. If the current article is absent, the loop reaches the end and
                    // uses 0.
                    if(articleItem.getUid().equals(activity.currentArticle.getUid()))
                    {
                        index = activity.cursor.getPosition();
                        break;
                    }
                    if(!activity.cursor.moveToNext())
                    {
                        index = 0;
                        break;
                    }
                }
                // Resetting the adapter with the found index keeps the gallery on the same
                // article, and the catalog highlight follows the same index.
                activity.gallery.setAdapter(activity.cursorAdapter, index);
                activity.highlightCatalogItem(index);
                if(activity.catalogAdapter != null)
                {
                    activity.catalogAdapter.refresh();
                }
            }
            else
            {
                ToastUtil.showToast(activity, R.string.already_newest);
            }
        }
    }

    @Override
    public void onFavoritesFailed(int taskId, int errorCode, String error, boolean flag)
    {

        // This UI reset happens for any task id, even one that matches neither pending task.
        activity.catalogList.setFooterDividersEnabled(false);
        activity.footerView.setVisibility(View.GONE);
        activity.loadingView.stopAnimation();
        if(activity.nextTaskId == taskId)
        {
            activity.nextTaskId = -1;
            // A next-page failure shows a toast but leaves nextUrl as it is, so a later scroll to
            // the footer can request the page again.
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.more_get_fail));
        }
        else if(activity.currentTaskId == taskId)
        {
            // A refresh failure restores the header with the previous freshTime and shows no
            // toast.
            activity.pullContainer.refreshWithTime(activity.freshTime);
            activity.currentTaskId = -1;
        }
    }

    @Override
    public void onArticleListFailed(int taskId, int errorCode, String content, boolean flag)
    {
        // Same handling as onFavoritesFailed.
        activity.footerView.setVisibility(View.GONE);
        activity.catalogList.setFooterDividersEnabled(false);
        activity.loadingView.stopAnimation();
        if(activity.nextTaskId == taskId)
        {
            activity.nextTaskId = -1;
            ToastUtil.showToast(activity, activity.getResources().getString(R.string.more_get_fail));
        }
        else if(activity.currentTaskId == taskId)
        {
            activity.pullContainer.refreshWithTime(activity.freshTime);
            activity.currentTaskId = -1;
        }
    }
    
    @Override
    public void onArticleListLoaded(int taskId, AtomResult result, boolean flag) 
    {
        // Here the refresh branch is checked before the next-page branch, the reverse of
        // onFavoritesLoaded.
        if(activity.currentTaskId == taskId)
        {
            ((ContentCenterActivity1)ActivityStack.getInstance().getSecondTop()).applyProtocol(result);
            if(result.feed != null)
            {
                activity.nextUrl = result.feed.getLinkValue(ApiAction.EPageNext);                
            }
            activity.currentTaskId = -1;
            activity.freshTime = DateFormatter.formatDate(result.getUpdateDate(), activity.getString(R.string.content_catalog_fresh_last_time));
            activity.pullContainer.refreshWithTime(activity.freshTime);
            LinkedList<AtomEntry> list = result.entries;
            activity.cursor.requery();
            activity.cursor.moveToFirst();
            if (list != null && list.size() > 0 )
            {
                // Reads the first row, the newest article.
                ArticleRecord articleRecord = new ArticleRecord(activity.cursor);
                // If the first row has the uid of firstArticle, the gallery keeps its position and
                // only the toast is shown.
                if(activity.firstArticle.getUid().equals(articleRecord.getUid()))
                {
                    ToastUtil.showToast(activity, R.string.already_newest);
                }
                else
                {
                    ArticleRecord articleItem = null;
                    int index = 0;
                    // Same forward scan as in onFavoritesLoaded. A miss falls back to index 0.
                    while(true)
                    {
                        articleItem  = new ArticleRecord(activity.cursor);
                        if(articleItem.getUid().equals(activity.currentArticle.getUid()))
                        {
                            index = activity.cursor.getPosition();
                            break;
                        }
                        if(!activity.cursor.moveToNext())
                        {
                            index = 0;
                            break;
                        }
                    }
                    activity.gallery.setAdapter(activity.cursorAdapter, index);
                    activity.highlightCatalogItem(index);
                    if(activity.catalogAdapter != null)
                    {
                        activity.catalogAdapter.refresh();
                    }
                }
            }
            else
            {
                ToastUtil.showToast(activity, R.string.already_newest);
            }
        }
        else if(activity.nextTaskId == taskId)
        {
            activity.nextTaskId = -1;
            // As in onFavoritesLoaded, the spinner is stopped and the gallery refreshed only when
            // flag is true.
            if(flag)
            {
                if (result.feed != null)
                {
                    activity.nextUrl = result.feed.getLinkValue(ApiAction.EPageNext);
                }
                activity.catalogList.setFooterDividersEnabled(false);
                activity.footerView.setVisibility(View.GONE);
                activity.loadingView.stopAnimation();
                activity.cursor.requery();
                if(result.entries.size() > 0)
                {
                    activity.gallery.refreshPrev();
                    activity.gallery.refreshCurrent();
                    activity.gallery.refreshNext();
                    if(activity.catalogAdapter != null)
                    {
                        activity.catalogAdapter.refresh();
                    }
                }
            }
        }
    }
}
