/*
 * Feeds annotation rows to a list from the owning BookTocActivity's tagArray, reading the array
 * afresh on every call instead of keeping a copy. Each row shows the annotation's progress as
 * computed by BookModel, its modification time, the selected text, and any note behind a small
 * icon.
 */
package com.netease.pris.hd.book.activity;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.pris.hd.R;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.reader.page.BookTag;

import java.text.SimpleDateFormat;
import java.util.Date;

class TocAdapter extends BaseAdapter {
    final BookTocActivity activity;

    TocAdapter(BookTocActivity bookTocActivity) {
        this.activity = bookTocActivity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A null array counts as an empty list.
        return activity.tagArray == null ? 0 : activity.tagArray.length;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return activity.tagArray == null ? null : activity.tagArray[position];
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; every text view, the note included, is set below so nothing
        // from a previous annotation remains.
        View view = convertView;
        if (activity.tagArray == null || view == null) {
            view = activity.getLayoutInflater().inflate(
                    R.layout.book_tag_item, parent, false);
        }
        // Progress is scaled by 100 with two decimals, so 0.5 shows as "50.00%".
        BookTag bookTag = activity.tagArray[position];
        // 显示进度
        ((TextView)view.findViewById(R.id.tag_percentage))
                .setText(String.format("%.2f%%",
                        BookModel.getInstance().getProgress(bookTag.chapter,
                                bookTag.percentage) * 100));
        // 显示日期
        ((TextView)view.findViewById(R.id.tag_date)).setText(new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(new Date(
                bookTag.modificationTime)));
        // 显示文字
        ((TextView)view.findViewById(R.id.tag_text)).setText(bookTag.selectedText);
        // 显示标注
        TextView markTextView = (TextView)view.findViewById(R.id.tag_mark);
        // The note is drawn behind a 20 by 20 pixel icon. An ImageSpan aligned to the baseline
        // covers the seven characters of "[image]", and two spaces separate the icon from the
        // note, e.g. note "ok" becomes the icon followed by "  ok".
        if (null != bookTag.noteText && bookTag.noteText.length() > 0) {
            Drawable i = activity.getResources().getDrawable(
                    R.drawable.book_mark_icon);
            i.setBounds(0, 0, 20, 20);
            SpannableString spannable = new SpannableString("[image]  "
                    + bookTag.noteText);
            ImageSpan imageSpan = new ImageSpan(i, ImageSpan.ALIGN_BASELINE);
            spannable.setSpan(imageSpan, 0, "[image]".length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            markTextView.setText(spannable);
        } else {
            // Clearing is needed because a recycled row may still show an earlier note.
            markTextView.setText("");
        }

        return view;
    }

}
