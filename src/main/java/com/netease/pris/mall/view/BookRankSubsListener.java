/*
 * Handles protocol results for the rank view. onProtocolEvent requeries every cached cursor whose
 * category appears in the result. The flag callback and the error callback react only to the
 * view's current item task and reset it to -1, which lets the scroll listener fetch again. A
 * success asks the view for page data by type: 2 when more is set and 1 otherwise. An error
 * restores the stored label so a later scroll can retry.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;

import com.netease.logging.Logger;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.protocol.AtomResult;

final class BookRankSubsListener extends PrisCallback
{
    final BookRankView7 view;

    BookRankSubsListener(BookRankView7 paramBookRankView7)
    {
        this.view = paramBookRankView7;
    }

    @Override
    public void onProtocolEvent(int taskId, AtomResult atomResult)
    {
        // Each list entry is an array of cursors indexed by second index, giving slots (i, j).
        for (int i = 0; i < this.view.primaryCursors.size(); i++)
        {
            Cursor[] arrayOfCursor = (Cursor[])this.view.primaryCursors.get(i);
            for (int j = 0; j < arrayOfCursor.length; j++)
            {
                if (arrayOfCursor[j] != null)
                {
                    // A present primary cursor that doesn't match is skipped; the secondary cursor
                    // for that slot is not checked.
                    if (!SubscribeCache.containsUrlHash(atomResult, BookRankView7.getCategoryName(this.view, new int[] { i, j }))) {
                        continue;
                    }
                    arrayOfCursor[j].requery();
                }
                else
                {
                    // The secondary cursor is tried only when the primary slot is null.
                    Cursor[] arrayOfCursor2 = (Cursor[])this.view.secondaryCursors.get(i);
                    if ((arrayOfCursor2[j] == null) || (!SubscribeCache.containsUrlHash(atomResult, BookRankView7.getCategoryName(this.view, new int[] { i, j }))))
                        continue;
                    arrayOfCursor2[j].requery();
                }
            }
        }
    }

    @Override
    public void onProtocolEventFlag(int paramInt, AtomResult atomResult, boolean more)
    {
        Logger.debug("TAG", "onSubsItem:" + paramInt + " more:" + more);
        Logger.debug("TAG", "mGetItemTask:" + this.view.itemTaskId);
        // Responses for older or unrelated tasks are ignored.
        if (paramInt == this.view.itemTaskId)
        {
            // Reset first so the scroll listener may start another fetch once this one is handled.
            this.view.itemTaskId = -1;

            String url = atomResult.feed.getLinkValue(ApiAction.EPageNext);
            Logger.debug("TAG", "nextPageUrl:" + url);
            if (more)
            {
                Logger.debug("TAG", "more");
                this.view.listView.removeFooterView(this.view.footerLayout);
                this.view.listView.setFooterDividersEnabled(false);
                // The footer added by the scroll listener comes off before the next page is
                // requested with type 2.
                this.view.requestPage(2, this.view.firstIndex, this.view.secondIndexes[this.view.firstIndex], this.view.categoryName, url);
            }
            else
            {
                Logger.debug("TAG", "refresh");
                this.view.requestPage(1, this.view.firstIndex, this.view.secondIndexes[this.view.firstIndex], this.view.categoryName, url);
            }
        }
    }

  @Override
  public void onStringFlagEvent(int taskId, int code, String message, boolean failed)
  {
      Logger.debug("TAG", "onSubsItem_Error:" + taskId);
      if (taskId == this.view.itemTaskId)
      {
          this.view.itemTaskId = -1;
          if (failed)
            {
              // On failure the label for the current indexes is put back, so reaching the bottom
              // again repeats the fetch.
              this.view.currentLabel = BookRankView7.getLabel(this.view, this.view.firstIndex, this.view.secondIndexes[this.view.firstIndex]);
              this.view.listView.removeFooterView(this.view.footerLayout);
              this.view.listView.setFooterDividersEnabled(false);
          }

          // Runs for both failure and non-failure errors of the current task.
          this.view.onLoadFinished();
      }

  }
}
