/*
 * List adapter for the cartoon table of contents. It copies the chapters that have titles from
 * BookModel's primary items and remembers which one matches the given chapter id. Each row shows a
 * selection marker, a preview image requested through the activity's previewLoader keyed by
 * chapter id, the title, and a cart icon for VIP chapters. Row clicks go to a
 * SearchResultItemClickListener built from this adapter and the activity.
 */
package com.netease.pris.hd.book.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.pris.epub.parse.ChapterInfo;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.hd.R;

import java.util.LinkedList;
import java.util.List;

class CartoonTocAdapter extends BaseAdapter {

    private ListView listView;

    /**
     * Stays 0 when no chapter id matches, so the first row shows the selection marker.
     */
    private int selectedIndex;

    /**
     * Holds only chapters with a non-empty title, so adapter positions differ from indexes in
     * BookModel's primary list whenever untitled chapters are skipped.
     */
    List chapters = new LinkedList();

    final ReadCartoonActivity activity;

    public CartoonTocAdapter(ReadCartoonActivity activity, ListView listView,
            String idText) {
        this.activity = activity;
        this.listView = listView;
        List list = BookModel.getInstance().getPrimaryItems();
        if (list != null && list.size() > 0) {
            boolean slected = false;
            for (int i = 0; i < list.size(); i++) {
                ChapterInfo chapterInfo = (ChapterInfo) list.get(i);
                if (chapterInfo.title != null && chapterInfo.title.length() > 0) {
                    chapters.add(chapterInfo);
                }
                // Only the first match counts. If the matching chapter has no title it was not
                // added, so selectedIndex points at the last chapter kept before it, or at -1 when
                // none was kept.
                if (!slected) {
                    if (idText != null && idText.equals(chapterInfo.id)) {
                        selectedIndex = chapters.size() - 1;
                        slected = true;
                    }
                }
            }
        }
        this.listView.setOnItemClickListener(new SearchResultItemClickListener(
                this, activity));
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    @Override
    public ChapterInfo getItem(int position) {
        return chapters == null ? null : (ChapterInfo) chapters.get(position);
    }

    @Override
    public int getCount() {
        return chapters == null ? 0 : chapters.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Positions outside the list return null instead of a view.
        if (chapters != null && position >= 0 && position < getCount()) {
            if (convertView == null) {
                view = activity.getLayoutInflater().inflate(
                        R.layout.book_cartoon_toc_item, parent, false);
            } else {
                view = convertView;
            }
            ChapterInfo chapter = (ChapterInfo) chapters.get(position);
            View selected = view.findViewById(R.id.selected);
            if (position == selectedIndex)
                selected.setVisibility(View.VISIBLE);
            else
                selected.setVisibility(View.INVISIBLE);
            ImageView previewImg = (ImageView) view
                    .findViewById(R.id.preview_img);
            previewImg.setImageResource(R.drawable.listicon_nopic80);
            // A reused row may still have a pending request for its old chapter. Cancelling that
            // request through the stored tag keeps the old image from landing on the new row, and
            // the placeholder set above shows until the new bitmap arrives.
            Object tag = previewImg.getTag();
            if (tag != null) {
                BitmapTagCallback btb = (BitmapTagCallback) tag;
                activity.previewLoader.cancelRequest(btb.url, btb);
            }
            tag = new BitmapTagCallback(chapter.id,
                    previewImg);
            previewImg.setTag(tag);
            activity.previewLoader.requestBitmap(chapter.id,
                    (BitmapTagCallback) tag);
            TextView nameView = (TextView) view.findViewById(R.id.name);
            nameView.setText(chapter.title);
            ImageView addToCart = (ImageView) view
                    .findViewById(R.id.add_to_cart);
            // The cart icon is shown only for vip == 1; any other value removes it from the
            // layout.
            if (chapter.vip == 1)
                addToCart.setVisibility(View.VISIBLE);
            else
                addToCart.setVisibility(View.GONE);
            // The title uses the normal content color when vip is 0, when vip is 1 and payStatus
            // is 2, or when the book's payment is 1; otherwise it is gray. For example, vip 1 with
            // payStatus 0 and book payment 0 gives gray.
            if (chapter.vip == 0
                    || (chapter.vip == 1 && chapter.payStatus == 2)
                    || (activity.bookInfo != null && activity.bookInfo.payment == 1))
                nameView.setTextColor(activity.getResources().getColor(
                        R.color.book_content_textcolor));
            else
                nameView.setTextColor(activity.getResources().getColor(
                        R.color.gray));
        }
        return view;
    }

}
