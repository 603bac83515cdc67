/*
 * Applies cursors loaded for the rank view. The message code is the load type: 0 default, 1 page,
 * 2 more. Each case acts only if the indexes the load was for (unusedCountA/B) still equal the
 * current first index and its selected second index. This way a load finished after the user
 * switched categories is ignored. A cursor left over from a "more" load is closed first, and
 * nothing else happens once the view is released.
 */
package com.netease.pris.mall.view;

import android.os.Handler;
import android.os.Message;

import com.netease.logging.Logger;

final class CursorHandler extends Handler
{
    final BookRankView7 view;

    CursorHandler(BookRankView7 paramBookRankView7)
    {
        super();
        // The no-argument Handler binds to the looper of the thread that constructs it.
        this.view = paramBookRankView7;
    }

    @Override
    public void handleMessage(Message paramMessage)
    {
        // This runs before the released check, so the old cursor is closed even after release.
        if ((view.cachedCursorB != null) && (!this.view.cachedCursorB.isClosed()))
        {
            this.view.cachedCursorB.close();
            this.view.cachedCursorB = null;
        }

        if (!this.view.released) {

            switch (paramMessage.what)
            {
                case 0:
                    Logger.debug("TAG", "mHandleFirstIndex:" + view.unusedCountA);
                    Logger.debug("TAG", "mFirstIndex:" + view.firstIndex);
                    Logger.debug("TAG", "mSecondIndexs[mFirstIndex]:" + view.secondIndexes[view.firstIndex]);
                    Logger.debug("TAG", "mHandleSecondIndex:" + view.unusedCountB);
                    // E.g. a load for (0,1) arriving after the selection moved to (0,2) fails
                    // here. Type 0 also applies only while the adapter has no cursor.
                    if (view.unusedCountA == view.firstIndex && view.secondIndexes[view.firstIndex] == view.unusedCountB && view.adapter.getCursor() == null)
                    {

                        Logger.debug("TAG", "handleMessage0:" + view.cachedCursorA.getCount());
                        // The default cursor is kept in cachedCursor even when empty.
                        view.cachedCursor = view.cachedCursorA;
                        // An empty default cursor is not shown and onLoadFinished is not called
                        // here.
                        if (view.cachedCursorA.getCount() != 0)
                        {
                            view.adapter.setCursor(view.cachedCursorA, false);

                            if (this.view.listState != null)
                            {
                                // Saved scroll state is restored once and then dropped.
                                view.listView.onRestoreInstanceState(view.listState);
                                view.listState = null;
                            }
                            view.onLoadFinished();
                        }

                    }
                    break;
                case 1:
                    Logger.debug("TAG", "mHandleFirstIndex:" + view.unusedCountA);
                    Logger.debug("TAG", "mFirstIndex:" + view.firstIndex);
                    Logger.debug("TAG", "mSecondIndexs[mFirstIndex]:" + view.secondIndexes[view.firstIndex]);
                    Logger.debug("TAG", "mHandleSecondIndex:" + view.unusedCountB);
                    // The identity check skips re-setting a cursor the adapter already shows.
                    if (view.unusedCountA == view.firstIndex && view.secondIndexes[view.firstIndex] == view.unusedCountB && view.adapter.getCursor() != view.cachedCursorA)
                    {
                        Logger.debug("TAG", "handleMessage1:" + view.cachedCursorA.getCount());
                        view.currentCursor = view.cachedCursorA;
                        // The label stored for these indexes becomes the next-page label the
                        // scroll listener needs.
                        view.currentLabel = BookRankView7.getLabel(view, view.unusedCountA, view.unusedCountB);
                        view.adapter.setCursor(view.cachedCursorA, false);
                        if (this.view.listState != null)
                        {
                            view.listView.onRestoreInstanceState(view.listState);
                            view.listState = null;
                        }
                        // onLoadFinished here depends on cachedCursor, the one stored by type 0,
                        // being empty.
                        if (view.cachedCursor.getCount() == 0)
                        {
                            view.onLoadFinished();
                        }
                    }
                    break;
                case 2:
                    // A "more" result swaps the cursor and label but neither restores scroll state
                    // nor calls onLoadFinished.
                    if (view.unusedCountA == view.firstIndex && view.secondIndexes[view.firstIndex] == view.unusedCountB && view.adapter.getCursor() != view.cachedCursorA)
                    {
                        Logger.debug("TAG", "handleMessage2:" + view.cachedCursorA.getCount());
                        view.currentCursor = view.cachedCursorA;
                        view.currentLabel = BookRankView7.getLabel(view, view.unusedCountA, view.unusedCountB);
                        view.adapter.setCursor(view.cachedCursorA, false);
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
