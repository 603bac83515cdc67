/*
 * List adapter that renders the activity's chapterList as table-of-contents rows, reading
 * chapterList, bookInfo and chapterId from the activity on every call. Each row indents the title
 * by chapter level, sizes it as a chapter or a section, colours it by VIP and payment state, shows
 * a VIP badge, and marks the chapter whose id equals the activity's chapterId. Nothing is cached
 * here, so the list only shows changes to those fields after notifyDataSetChanged is called.
 */
package com.netease.pris.hd.book.activity;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.pris.epub.parse.ChapterInfo;
import com.netease.pris.hd.R;

class TocAdapter2 extends BaseAdapter {
    TocAdapter2(BookTocActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return this.activity.chapterList == null ? 0 : this.activity.chapterList.size();
    }

    @Override
    public Object getItem(int position) {
        // Position is passed to the list without a range check.
        return this.activity.chapterList == null ? null : this.activity.chapterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long)position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // A null list or an out-of-range position yields a null view instead of a row.
        if (this.activity.chapterList != null && position >= 0 && position < getCount()) {
            View row = convertView;
            // A recycled row is reused when given; otherwise a new one is inflated without
            // attaching it, leaving attachment to the list.
            if (row == null) {
                row = this.activity.getLayoutInflater().inflate(R.layout.book_toc_list_item, parent, false);
            }
            ChapterInfo chapter = (ChapterInfo) this.activity.chapterList.get(position);
            String title = chapter.title;
            // Each level prepends five spaces, so a level-2 section gets ten leading spaces and
            // level 0 is not indented.
            for (int level = 0; level < chapter.level; level++) {
                title = "     " + title;
            }
            TextView textView = (TextView)row.findViewById(R.id.name);
            textView.setText(title);
            int dimensionId;
            // Any level above 0 uses the section size.
            if (chapter.level > 0) {
                dimensionId = R.dimen.book_section_title_font_size;
            } else {
                dimensionId = R.dimen.book_chapter_title_font_size;
            }
            // Pixels, matching getDimension, which already returns pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activity.getResources().getDimension(dimensionId));
            // The normal colour is used when vip is 0, when vip is 1 together with payStatus 2 (&&
            // binds tighter than ||), or when the whole book has payment 1; every other chapter
            // gets the VIP colour.
            if (chapter.vip == 0 || chapter.vip == 1 && chapter.payStatus == 2 || (this.activity.bookInfo != null && this.activity.bookInfo.payment == 1)) {
                textView.setTextColor(this.activity.getResources().getColor(R.color.book_content_textcolor));
            } else {
                textView.setTextColor(this.activity.getResources().getColor(R.color.book_content_textcolor_vip));
            }
            ImageView vipView = (ImageView)row.findViewById(R.id.vip);
            // The badge depends only on vip being 1, so a paid VIP chapter still shows it.
            if (chapter.vip == 1) {
                vipView.setVisibility(View.VISIBLE);
            } else {
                vipView.setVisibility(View.GONE);
            }
            View selectedMarker = row.findViewById(R.id.selected);
            // A null chapterId hides every marker; otherwise a row shows the marker when its id
            // equals chapterId.
            if (this.activity.chapterId == null || !this.activity.chapterId.equals(chapter.id)) {
                selectedMarker.setVisibility(View.GONE);
            } else {
                selectedMarker.setVisibility(View.VISIBLE);
            }
            view = row;
        }
        return view;
    }

    private BookTocActivity activity;
}
