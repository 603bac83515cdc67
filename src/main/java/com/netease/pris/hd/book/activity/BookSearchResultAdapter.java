/*
 * Feeds the reading activity's search hits to a list, one row per hit. Each row shows where the
 * hit sits in the book as a percentage, and its snippet wrapped in ellipses with the matched text
 * colored. The adapter keeps no copy of the hits: the count, the items and the rows are all read
 * live from the activity's searchResults list, so whoever changes that list must notify the
 * adapter.
 */
package com.netease.pris.hd.book.activity;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.pris.hd.R;
import com.netease.pris.reader.page.SearchHit;

class BookSearchResultAdapter extends BaseAdapter {

    BookSearchResultAdapter(ReadBookActivity bookActivity) {
        this.activity = bookActivity;
    }

    /**
     * 获得总数
     * 
     * @return 总数
     */
    @Override
    public int getCount() {
        return this.activity.searchResults.size();
    }

    /**
     * 获得对象
     * 
     * @param position 位置
     * @return 对象
     */
    @Override
    public Object getItem(int position) {
        return this.activity.searchResults.get(position);
    }

    /**
     * 获得ID
     * 
     * @param position 位置
     * @return ID
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 生成显示视图
     * 
     * @param position 位置
     * @param convertView 当前View
     * @param parent 父容器
     * @return 新的View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated layout, and both of its text views are
        // rewritten below, so no text from an earlier hit survives reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(
                    R.layout.book_search_item, null);
        }

        // progress is a fraction of the book, so 0.1234 is shown as "12.34%".
        SearchHit hit = (SearchHit) this.activity.searchResults.get(position);
        ((TextView) convertView.findViewById(R.id.book_search_percentage_tv))
                .setText(String.format("%.2f%%", hit.progress * 100.0f));

        TextView contentView = ((TextView) convertView
                .findViewById(R.id.book_search_content_tv));
        // The leading "..." shifts every snippet offset by 3, and the + 1 makes end inclusive:
        // with snippetStart 10, start 15 and end 18, the span runs from 8 up to 12 and colors
        // characters 8 to 11 of the shown text.
        SpannableString content = new SpannableString("..." + hit.snippet + "...");
        content.setSpan(
                new ForegroundColorSpan(this.activity.getResources().getColor(
                        R.color.book_search_result_highlight_color)), hit.start
                        - hit.snippetStart + 3, hit.end - hit.snippetStart + 3 + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(content);

        return convertView;
    }

    // 父对象
    final ReadBookActivity activity;
}
