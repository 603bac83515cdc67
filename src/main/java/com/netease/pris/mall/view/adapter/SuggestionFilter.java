/*
 * Turns filter requests into search-history lookups. performFiltering does no work and returns
 * null. publishResults, run afterwards, either starts a QueryListTask at once or has the adapter's
 * handler send MSG_LOAD_DELAYED later, depending on the adapter's mode. queryContents reads the
 * current or default account's matching history entries into a reusable list.
 */
package com.netease.pris.mall.view.adapter;

import android.database.Cursor;
import android.text.TextUtils;
import android.widget.Filter;

import com.netease.pris.storage.SearchHistoryStore;
import com.netease.pris.transaction.RequestManager;

import java.util.ArrayList;

public class SuggestionFilter extends Filter {

    final SearchSuggestionAdapter adapter;
    
    // 读搜索建议的异步任务
    private QueryListTask searchTask = null; 

    public SuggestionFilter(SearchSuggestionAdapter adapter) {
        super();
        this.adapter = adapter;
    }
       
    /**
     * Clears and refills the list with the "content" column of every row; a null cursor, an empty
     * cursor or a missing column yields an empty list.
     */
    private ArrayList readContents(Cursor c, ArrayList result) {
        if (result == null) {
            result = new ArrayList(2);
        }

        result.clear();
        if (c != null && c.moveToFirst()) {
            int index = c.getColumnIndex("content");
            if (index >= 0) {
                while (!c.isAfterLast()) {
                    result.add(c.getString(index));
                    c.moveToNext();
                }
            }
        }
        return result;
    }

    /**
     * Non-empty text is lowercased and queried with limit -1, while null or empty text is queried
     * as null with 10. Exceptions are swallowed and the cursor is always closed, so the list keeps
     * only rows read before a failure.
     */
    ArrayList queryContents(CharSequence what, ArrayList result) {        
        if (result == null) {
            result = new ArrayList(2);
        }
        result.clear();

        Cursor c = null;

        try {
            if (what != null && what.length() > 0) {
                String s = what.toString();
                s = s.toLowerCase();
                
                c = SearchHistoryStore.searchHistory(adapter.context, RequestManager.getInstance().getUserAccountOrDefault(), s, -1);
            } else {
                c = SearchHistoryStore.searchHistory(adapter.context, RequestManager.getInstance().getUserAccountOrDefault(), null, 10);
            }

            readContents(c, result);
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Cancels the previous task if it is not already cancelled before starting the new one, so
     * older queries are asked to stop in favour of the latest.
     */
    public void startSearch(CharSequence query) {
        if (null != searchTask) {
            if (!searchTask.isCancelled()) {
                searchTask.cancel(true);
            }
        }

        searchTask = new QueryListTask(this, query); 
        searchTask.execute(new Void[0]);
    }
        
    @Override
    protected void publishResults(CharSequence what, Filter.FilterResults results) {
        Thread.currentThread().getStackTrace()[2].getMethodName();
    
        // enabled works as a one-shot skip: when set, this publish is dropped and the flag
        // cleared, so the next publish searches normally.
        if (this.adapter.enabled) {
            this.adapter.enabled = false;
            return;
        }

        // MODE_REPLACE and MODE_SHOW search at once. MODE_RESET searches at once only for empty
        // text and otherwise waits.
        if (this.adapter.mode == SearchSuggestionAdapter.MODE_REPLACE
                || this.adapter.mode == SearchSuggestionAdapter.MODE_SHOW) {
            startSearch(what);
        } else if (this.adapter.mode == SearchSuggestionAdapter.MODE_RESET) {
            if (TextUtils.isEmpty(what)) {
                startSearch(what);
            } else if (this.adapter.handler != null) {
                // 延迟500毫秒后再查询
                this.adapter.handler.removeMessages(SearchSuggestionAdapter.MSG_LOAD_DELAYED);
                this.adapter.handler.sendEmptyMessageDelayed(SearchSuggestionAdapter.MSG_LOAD_DELAYED,
                        SearchSuggestionAdapter.DELAY_MS);
            }
        }
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        return null;
    }
}
