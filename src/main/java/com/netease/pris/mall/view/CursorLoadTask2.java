/*
 * Background step that gets a cursor for one (firstIndex, secondIndex) slot of a BookRankView9 and
 * reports it to the view's handler. Depending on loadMode, it reuses a cursor the view has cached
 * for that slot or queries SubscribeCache by URL hash. It stores the result in view.loadedCursor,
 * records the slot in handleFirstIndex/handleSecondIndex and sends loadMode as the message code,
 * so the handler can check that the slot still matches the current selection. Nothing happens once
 * the view is destroyed.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;

import com.netease.logging.Logger;
import com.netease.pris.storage.SubscribeCache;

class CursorLoadTask2 {
    final BookRankView9 view;
    
    int loadMode = 0; //0:default cursor;1:first page cursor;2:more page cursor
    int firstIndex;
    int secondIndex;
    String query;
    String nextPageUrl;
    
    public CursorLoadTask2 (BookRankView9 view,
            int loadMode, int firstIndex, int secondIndex, String query, String nextPageUrl) {
        this.view = view;
        this.loadMode = loadMode;
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
        this.query = query;
        this.nextPageUrl = nextPageUrl;
    }
    
    public void execute() {
        Cursor cursor = null;
        Logger.debug("TAG", "step 701");
        
        if (!view.destroyed) {
            switch (loadMode) {
                case BookRankView9.LOAD_DEFAULT:
                    Logger.debug("TAG", "get default cursor:" + query);
                    // The boolean selects which of the view's two per-slot cursor stores is read
                    // and written: LOAD_DEFAULT uses true and the page modes use false. On a miss
                    // the code runs a fresh query and caches it for next time.
                    cursor = view.getCursor(firstIndex, secondIndex, true);
                    if (cursor == null) {
                        cursor = SubscribeCache.queryByUrlHash(query);
                        view.setCursor(firstIndex, secondIndex, cursor, true);
                    }
                    
                    view.loadedCursor = cursor;
                    break;
                case BookRankView9.LOAD_FIRST_PAGE:
                    Logger.debug("TAG", "get cursor:" + query);
                    cursor = view.getCursor(firstIndex, secondIndex, false);
                    if (cursor == null) {
                        cursor = SubscribeCache.queryByUrlHash(query);
                        view.setCursor(firstIndex, secondIndex, cursor, false);
                    }
                    
                    view.setPageUrl(firstIndex, secondIndex, nextPageUrl);
                    view.loadedCursor = cursor;
                    break;
                case BookRankView9.LOAD_MORE:
                    Logger.debug("TAG", "get more cursor:" + query);
                    // More-page loads always query again. The previous page cursor is kept in
                    // staleCursor so the handler can close it once the new one is delivered.
                    view.staleCursor = view.getCursor(firstIndex, secondIndex, false);
                    cursor = SubscribeCache.queryByUrlHash(query);
                    view.setCursor(firstIndex, secondIndex, cursor, false);
                    view.setPageUrl(firstIndex, secondIndex, nextPageUrl);
                    view.loadedCursor = cursor;
                    break;
            }
            
            // These are written after the cursor so the handler can tell which slot this result
            // belongs to.
            view.handleFirstIndex = firstIndex;
            view.handleSecondIndex = secondIndex;
            if (view.handler != null)
                view.handler.sendEmptyMessage(loadMode);
        }
    }
}
