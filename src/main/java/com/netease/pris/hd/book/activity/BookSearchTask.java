/*
 * Runs a full-text search of the open book off the UI thread, then shows the outcome in the
 * activity's menu popup. doInBackground hands only the first string passed to execute to the
 * shared EpubPageFactory. onPostExecute runs back on the UI thread. It replaces the activity's
 * searchResults with the hits, sets the result tip and the visibility of the list, and makes the
 * list's adapter reflect the new contents.
 */
package com.netease.pris.hd.book.activity;

import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.pris.hd.R;
import com.netease.pris.reader.page.EpubPageFactory;
import com.netease.pris.reader.page.SearchHit;

import java.util.List;

class BookSearchTask extends AsyncTask<String, Object, List<SearchHit>> {

    BookSearchTask(ReadBookActivity bookActivity) {
        this.activity = bookActivity;
    }

    /**
     * 搜索
     * 
     * @param params 搜索参数
     * @return 匹配结果
     */
    @Override
    protected List<SearchHit> doInBackground(String... params) {
        return (List<SearchHit>) EpubPageFactory.getInstance().search(params[0]);
    }

    /**
     * 开始搜索
     */
    @Override
    protected void onPreExecute() {
        // 这里可以显示界面，提示用户正在搜索
    }

    /**
     * 返回搜索结果
     * 
     * @param result 搜索结果
     */
    @Override
    protected void onPostExecute(List<SearchHit> result) {
        // Cleared first so that a search with no hits leaves the list empty instead of showing the
        // previous results.
        this.activity.searchResults.clear();
        if (result != null && result.size() > 0) {
            String searchTip = String.format(
                    this.activity.getResources().getString(
                            R.string.book_search_result_num), result.size());
            SpannableString content = new SpannableString(
                    searchTip);
            // Colors the text between the first and the last space of the formatted tip: for a tip
            // reading "found 12 hits" the span runs from index 6 up to 8, which covers the number.
            content.setSpan(
                    new ForegroundColorSpan(this.activity
                            .getResources()
                            .getColor(
                                    R.color.book_search_result_highlight_color)),
                    searchTip.indexOf(' ') + 1, searchTip.lastIndexOf(' '),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView searchTipView = ((TextView) this.activity.menuPopup
                    .findCustomViewById(R.id.search_tip));
            searchTipView.setVisibility(View.VISIBLE);
            searchTipView.setText(content);
            this.activity.menuPopup.findCustomViewById(R.id.search_list_wrap)
                    .setVisibility(View.VISIBLE);
            this.activity.searchResults.addAll(result);
        } else {
            TextView searchTipView = ((TextView) this.activity.menuPopup
                    .findCustomViewById(R.id.search_tip));
            searchTipView.setVisibility(View.VISIBLE);
            searchTipView.setText(R.string.book_search_no_result_tip);
            this.activity.menuPopup.findCustomViewById(R.id.search_list_wrap)
                    .setVisibility(View.GONE);
        }

        BaseAdapter adapter = (BaseAdapter) this.activity.searchList
                .getAdapter();
        // The adapter is created and attached on the first search. Later searches only notify it,
        // because it reads searchResults directly.
        if (adapter == null) {
            adapter = new BookSearchResultAdapter(this.activity);
            this.activity.searchList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        System.gc();
    }

    final ReadBookActivity activity;
}
