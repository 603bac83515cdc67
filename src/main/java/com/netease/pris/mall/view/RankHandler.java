/*
 * Handler that receives the cursors produced by CursorLoadTask2; each message's what is the load
 * mode. It first closes the stale cursor left by a more-page load. Then, unless the view is
 * destroyed, it applies the result only if the slot recorded in handleFirstIndex/handleSecondIndex
 * still equals the view's current firstIndex and secondIndexes entry, so results for a tab the
 * user has left are dropped. The default mode fills an empty adapter once, and the page modes swap
 * in the new cursor.
 */
package com.netease.pris.mall.view;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.netease.logging.Logger;

final class RankHandler extends Handler {
    final BookRankView9 rankView;
    
    RankHandler(BookRankView9 rankView) {
        this.rankView = rankView;
    }
    
    @Override
    public void handleMessage(Message msg) {
        // The close happens even when the view is destroyed, so the cursor replaced by LOAD_MORE
        // is not left open.
        if (rankView.staleCursor != null) {
            if (!rankView.staleCursor.isClosed()) {
                rankView.staleCursor.close();
                rankView.staleCursor = null;
            }
        }
        
        if (rankView.destroyed) {
            return;
        }
        
        switch (msg.what) {
            case BookRankView9.LOAD_DEFAULT:
                Logger.debug("TAG", "mHandleFirstIndex:" + rankView.handleFirstIndex);
                Logger.debug("TAG", "mFirstIndex:" + rankView.firstIndex);
                Logger.debug("TAG", "mSecondIndexs[mFirstIndex]:" + rankView.secondIndexes[rankView.firstIndex]);
                Logger.debug("TAG", "mHandleSecondIndex:" + rankView.handleSecondIndex);
                
                // Example: with firstIndex 1 and secondIndexes[1] = 2, a result recorded for slot
                // (1, 2) is applied, while one for slot (1, 0) is ignored.
                if ((rankView.handleFirstIndex == rankView.firstIndex) && 
                        (rankView.secondIndexes[rankView.firstIndex] == rankView.handleSecondIndex)) {
                    
                    // Only an adapter that has no cursor yet is filled, so a default result never
                    // replaces a page that is already shown.
                    if (rankView.adapter.getCursor() == null){
                        Logger.debug("TAG","handleMessage0:" + rankView.loadedCursor.getCount());
                        rankView.cachedCursor = rankView.loadedCursor;
                        // An empty default cursor is remembered in cachedCursor but not shown, and
                        // progress stays visible; the LOAD_FIRST_PAGE branch hides it later when
                        // cachedCursor is empty.
                        if (rankView.loadedCursor.getCount() == 0)
                            return;

                        rankView.adapter.setCursor(rankView.loadedCursor, false, false);
                        // The saved list position is applied once, after the cursor is set, and
                        // then cleared.
                        if (rankView.savedListState != null) {
                            rankView.listView.onRestoreInstanceState(rankView.savedListState);
                            rankView.savedListState = null;
                        }
                        rankView.hideProgress();
                    }
                }
                break;
                
            case BookRankView9.LOAD_FIRST_PAGE:
                Logger.debug("TAG", "mHandleFirstIndex:" + rankView.handleFirstIndex);
                Logger.debug("TAG", "mFirstIndex:" + rankView.firstIndex);
                Logger.debug("TAG", "mSecondIndexs[mFirstIndex]:" + rankView.secondIndexes[rankView.firstIndex]);
                Logger.debug("TAG", "mHandleSecondIndex:" + rankView.handleSecondIndex);
                
                if (rankView.handleFirstIndex == rankView.firstIndex && 
                        rankView.secondIndexes[rankView.firstIndex] == rankView.handleSecondIndex) {
                    if (rankView.adapter.getCursor() != rankView.loadedCursor) {
                        Logger.debug("TAG","handleMessage1:" + rankView.loadedCursor.getCount());
                        rankView.firstCursor = rankView.loadedCursor;
                        rankView.nextPageUrl = rankView.getPageUrl(rankView.handleFirstIndex, rankView.handleSecondIndex);
                        // The third setCursor argument is true only when the slot has another page
                        // URL.
                        if (TextUtils.isEmpty(rankView.nextPageUrl)) {
                            rankView.adapter.setCursor(rankView.loadedCursor, false, false);
                        }
                        else {
                            rankView.adapter.setCursor(rankView.loadedCursor, false, true);
                        }
                        if (rankView.savedListState != null) {
                            rankView.listView.onRestoreInstanceState(rankView.savedListState);
                            rankView.savedListState = null;
                        }
                        // Progress is hidden here only if the earlier default result was empty,
                        // which is the case where the default branch returned before hiding it.
                        if (rankView.cachedCursor.getCount() == 0) {
                            rankView.hideProgress();
                        }
                    }
                }
                break;
            
            case BookRankView9.LOAD_MORE:
                // Unlike LOAD_FIRST_PAGE, this branch leaves the saved list position and the
                // progress indicator alone.
                if (rankView.handleFirstIndex == rankView.firstIndex && 
                        rankView.secondIndexes[rankView.firstIndex] == rankView.handleSecondIndex) {
                    if (rankView.adapter.getCursor() != rankView.loadedCursor) {
                        Logger.debug("TAG","handleMessage2:" + rankView.loadedCursor.getCount());
                        rankView.firstCursor = rankView.loadedCursor;
                        rankView.nextPageUrl = rankView.getPageUrl(rankView.handleFirstIndex, rankView.handleSecondIndex);
                        if (TextUtils.isEmpty(rankView.nextPageUrl)) {
                            rankView.adapter.setCursor(rankView.loadedCursor, false, false);
                        }
                        else {
                            rankView.adapter.setCursor(rankView.loadedCursor, false, true);
                        }
                    }
                }
                break;
            
            default:
        }
    }
}
