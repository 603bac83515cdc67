/*
 * Describes one cursor load for the rank view slot (firstIndex, secondIndex). run, unless the view
 * is released, gets a cursor by type. Types 0 and 1 reuse a cached cursor or query and cache one;
 * type 2 always queries. run then stores the result in cachedCursorA, records the slot in
 * unusedCountA/B, and sends the type to the view's handler. CursorHandler reads those fields to
 * decide whether the slot is still current.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;

import com.netease.logging.Logger;
import com.netease.pris.storage.SubscribeCache;

class CursorLoadTask
{
    final BookRankView7 view;
  int type;
  int firstIndex;
  int secondIndex;
  String url;
  String pageUrl;

  public CursorLoadTask(BookRankView7 paramBookRankView7, int paramInt1, int paramInt2, int paramInt3, String paramString1, String paramString2)
  {
    this.view = paramBookRankView7;
      this.type = paramInt1;
      this.firstIndex = paramInt2;
      this.secondIndex = paramInt3;
      this.url = paramString1;
      this.pageUrl = paramString2;
  }

  public void run()
  {
      Logger.debug("TAG", "step 701");
      if (!this.view.released) {
          switch (type)
          {
          case 0:
          {
              Logger.debug("TAG", "get default cursor:" + url);
              // The true flag selects the default cursor cache; a miss queries by URL and caches
              // the result.
              Cursor cursor = BookRankView7.getCursor(view, firstIndex, secondIndex, true);
              if (cursor == null)
              {
                  cursor = SubscribeCache.queryByUrlHash(this.url);
                  view.setCursor(firstIndex, secondIndex, cursor, true);
              }
              this.view.cachedCursorA = cursor;
              break;
          }
          case 1:
          {
              Logger.debug("TAG", "get cursor:" + url);
              Cursor cursors = BookRankView7.getCursor(view, firstIndex, secondIndex, false);
              if (cursors == null)
              {
                  cursors = SubscribeCache.queryByUrlHash(this.url);
                  view.setCursor(firstIndex, secondIndex, cursors, false);
              }
              // The page URL is stored as this slot's label for the next-page fetch.
              BookRankView7.setLabel(view, firstIndex, secondIndex, pageUrl);
              view.cachedCursorA = cursors;
              break;
          }
          case 2:
          {
              Logger.debug("TAG", "get more cursor:" + url);
              // The cursor being replaced is parked in cachedCursorB so the handler closes it.
              view.cachedCursorB = BookRankView7.getCursor(view, firstIndex, secondIndex, false);
              // A "more" load always queries again, since the cached rows are out of date after
              // the next page.
              Cursor cursorMore = SubscribeCache.queryByUrlHash(this.url);
              view.setCursor(firstIndex, secondIndex, cursorMore, false);
              BookRankView7.setLabel(view, firstIndex, secondIndex, pageUrl);
              view.cachedCursorA = cursorMore;
              break;
          }
          default:
              break;
          }
          // The slot must be recorded before the message is sent, because the handler compares it
          // with the current selection.
          view.unusedCountA = firstIndex;
          view.unusedCountB = secondIndex;
          // With no handler the cursor is cached but nothing is shown.
          if (this.view.handler != null)
          {
              view.handler.sendEmptyMessage(type);
          }
      }
  }
}
