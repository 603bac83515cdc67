/*
 * Keeps the recommend list's cursor in step with protocol results. Any result touching the
 * category requeries the current cursor. The response to the current load task hides the progress
 * and stores the next page URL. It then either requeries for an appended page or replaces the
 * cursor with a fresh query. An error for that task resets the load task and hides the progress.
 */
package com.netease.pris.mall.view;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.pris.PrisCallback;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.protocol.AtomResult;

final class BookRecommendMoreListener extends PrisCallback
{
  final BookRecommendMoreViewHd moreView;

  BookRecommendMoreListener(BookRecommendMoreViewHd moreViewHd)
  {
    this.moreView = moreViewHd;
  }

  @Override
  public void onProtocolEvent(int paramInt, AtomResult paramAtomResult)
  {
    // Requery happens only when the result includes this category and a cursor exists.
    if (SubscribeCache.containsUrlHash(paramAtomResult, this.moreView.categoryId) && this.moreView.cursor != null)
    {
      this.moreView.cursor.requery();
    }
  }

  @Override
  public void onProtocolEventFlag(int taskId, AtomResult paramAtomResult, boolean paramBoolean)
  {
    if (taskId == this.moreView.loadTaskId)
    {
        // Reset before anything else so a later load may start.
        moreView.loadTaskId = -1;
        moreView.hideProgress();
        moreView.nextPageUrl = paramAtomResult.feed.getLinkValue(ApiAction.EPageNext);
      // True when a next page URL came back; the adapter gets it so it can offer more rows.
      boolean bool = !TextUtils.isEmpty(this.moreView.nextPageUrl);
      if (paramBoolean) {
        // Appended page: the existing cursor is requeried and set again.
        this.moreView.cursor.requery();
        this.moreView.adapter.setCursor(this.moreView.cursor, false, bool);
      } else {
        if (this.moreView.cursor != null) {
            // The old cursor is closed before the new query replaces it.
            this.moreView.cursor.close();
            this.moreView.cursor = null;
        }
        this.moreView.cursor = SubscribeCache.queryByUrlHash(this.moreView.categoryId);
        this.moreView.adapter.setCursor(this.moreView.cursor, false, bool);
      }
    }
  }

  @Override
  public void onStringFlagEvent(int paramInt1, int paramInt2, String paramString, boolean paramBoolean)
  {
    if (paramInt1 == this.moreView.loadTaskId) {
        moreView.loadTaskId = -1;
        // Only the failure flag shows the toast and resets the adapter's load-more row.
        // hideProgress runs either way.
        if (paramBoolean) {
            Log.d("TAG", "get more error");
            // Duration 0 is the short toast length.
            Toast.makeText(this.moreView.context, "加载更多失败", 0).show();
            this.moreView.adapter.detachList(this.moreView.listView);
        }
        moreView.hideProgress();
    }

  }
}
