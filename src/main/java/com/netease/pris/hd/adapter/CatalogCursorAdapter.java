/*
 * Shows article rows from a database cursor as a list grouped by day. rebuildSectionIndex walks
 * the cursor once. It records in sectionStarts the position of each row whose article falls on a
 * different day than the row that opened the current group. bindView then shows the weekday and
 * full-date header only on those rows. Each row is a CatalogItem that keeps a reference back to
 * this adapter, so its image request can read the adapter's scrollState and skip loading while the
 * list moves. refresh must follow any cursor change so the section positions match the rows again.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.hd.R;
import com.netease.pris.hd.util.CommonUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;

public class CatalogCursorAdapter extends CursorAdapter {

    /**
     * Starts at 0, which equals SCROLL_STATE_IDLE, so rows load images before any scroll state has
     * been reported.
     */
    int scrollState = 0;

    /**
     * Cursor positions, as boxed Integers, where a new day begins. It holds 0 after every rebuild,
     * even for an empty cursor, and bindView tests membership with contains.
     */
    Vector sectionStarts = new Vector();

    /**
     * Row that shows the read icon. The field starts at 0, so the first row shows it until
     * setSelectedPosition is called.
     */
    int selectedPosition;

    public CatalogCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    public CatalogCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    /**
     * Non-positive timestamps count as missing and give null. Each date formatter below turns null
     * into an empty string.
     */
    private Date getItemDate(ArticleRecord article) {
        long time = article.getTimeMillis();
        if (time > 0) {
            return new Date(time);
        }
        return null;
    }

    /**
     * Labels a date relative to local midnight. From midnight on it is today, in the 24 hours
     * before that it is yesterday, and anything older gets its weekday name.
     */
    private String formatDateLabel(Context context, ArticleRecord article) {
        String label = null;
        Date date = getItemDate(article);
        if (date == null) {
            label = "";
        } else {
            Calendar cal = Calendar.getInstance();
            // Truncating the calendar to 00:00:00.000 gives the start of today in local time,
            // which is the boundary both comparisons use.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long today = cal.getTimeInMillis();
            long curtime = date.getTime();
            if (curtime >= today) {
                label = context.getString(R.string.today);
            } else if (curtime >= (today - 86400000)) {
                label = context.getString(R.string.yesterday);
            } else {
                // Date.getDay counts Sunday as 0. Adding 1 gives 1 for Sunday through 7 for
                // Saturday, which the chain below maps to names.
                int day = date.getDay() + 1;
                if (day == 2) {
                    label = context.getString(R.string.monday);
                } else if (day == 3) {
                    label = context.getString(R.string.tuesday);
                } else if (day == 4) {
                    label = context.getString(R.string.wednesday);
                } else if (day == 5) {
                    label = context.getString(R.string.thursday);
                } else if (day == 6) {
                    label = context.getString(R.string.friday);
                } else if (day == 7) {
                    label = context.getString(R.string.saturday);
                } else if (day == 1) {
                    label = context.getString(R.string.sunday);
                }
            }
        }
        return label;
    }

    private String formatFullDate(Context context, ArticleRecord article) {
        StringBuilder dateBuilder = new StringBuilder();
        Date date = getItemDate(article);
        if (date == null) {
            return "";
        }
        
        // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1. Each number
        // is followed by its localized unit string.
        dateBuilder.append(date.getYear() + 1900).append(context.getString(R.string.year));
        dateBuilder.append((date.getMonth() + 1)).append(context.getString(R.string.month));
        dateBuilder.append(date.getDate()).append(context.getString(R.string.day));
        return dateBuilder.toString();
    }

    private String formatTitle(ArticleRecord article) {
        String title = article.getTitle();
        if (title == null) {
            return "";
        }
        return title;
    }

    private String formatSummary(ArticleRecord article) {
        String summary = article.getContent();
        if (summary == null) {
            return "";
        }
        // A null body becomes empty. Otherwise surrounding whitespace is trimmed so the summary
        // starts with text.
        return summary.trim();
    }

    /**
     * Formats the time elapsed since the article. Under a minute it prints whole seconds, under an
     * hour whole minutes, and anything older shows the full date and time from CommonUtil.
     */
    private String formatRelativeTime(Context context, ArticleRecord article) {
        String output = "";
        Date date = getItemDate(article);
        if (date == null) {
            return "";
        }
        long datetime = date.getTime();
        long curtime = System.currentTimeMillis();
        if (curtime < datetime + 60 * 1000) {
            // within 1 minute
            int sec = (int) ((curtime - datetime) / 1000);// seconds
            // For example, 45,000 ms elapsed gives 45 followed by the seconds-ago string.
            output = sec + context.getString(R.string.second_before);
        } else if (curtime < datetime + 60 * 60 * 1000) {
            // within 1 hour
            int minute = (int) ((curtime - datetime) / 60000);
            // Integer division drops the remainder, so 150,000 ms elapsed shows 2 minutes.
            output = minute + context.getString(R.string.minute_before);
        } else {
            output = CommonUtil.formatDateTime(date, context);
        }
        return output;
    }

    /**
     * A new group begins when the current article's day differs from the day of the article that
     * opened the previous group. Rows 0 to 4 dated Monday, Monday, Tuesday, Tuesday, Monday give
     * starts 0, 2 and 4. The walk moves the adapter's cursor, and getCursor must not return null
     * here.
     */
    public void rebuildSectionIndex() {
        sectionStarts.removeAllElements();
        sectionStarts.add(0);
        Cursor cursor = this.getCursor();
        if (cursor.moveToFirst()) {
            ArticleRecord lastArticle = new ArticleRecord(cursor);
            while (cursor.moveToNext()) {
                ArticleRecord currentArticle = new ArticleRecord(cursor);
                Date dateLast = getItemDate(lastArticle);
                Date dateCurrent = getItemDate(currentArticle);
                if (!CommonUtil.isSameDay(dateLast, dateCurrent)) {
                    // The cursor position equals the adapter position of that row, which is what
                    // bindView later looks up.
                    sectionStarts.add(cursor.getPosition());
                    lastArticle = currentArticle;
                }
            }
        }
    }

    /**
     * The list's scroll state; row images load only while it is 0 (idle).
     */
    public void setScrollState(int state) {
        scrollState = state;
    }

    /**
     * Rebuilds the day sections for the requeried cursor and shows the rows again.
     */
    public void refresh() {
        rebuildSectionIndex();
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#bindView(android.view.View,
     * android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Only CatalogItem views are filled; newView creates nothing else.
        if (view instanceof CatalogItem) {
            CatalogItem item = (CatalogItem) view;
            // Reset first because views are recycled. The icon is shown again below only for
            // selectedPosition.
            item.setReadedVisible(false);
            int position = cursor.getPosition();
            ArticleRecord article = new ArticleRecord(cursor);
            // bind must run before loadImage, because bind sets imageUrl and clears pending, and
            // loadImage checks both.
            item.bind(article);
            // Rows at a recorded section start show the date header. All other rows hide it, so a
            // recycled row drops any header it showed before.
            if (sectionStarts.contains(position)) {
                item.setDateVisible(true);
                item.setWeekday(formatDateLabel(context, article));
                item.setDate(formatFullDate(context, article));
            } else {
                item.setDateVisible(false);
            }
            if (position == selectedPosition) {
                item.setReadedVisible(true);
            }
            item.loadImage();
            item.setTitle(formatTitle(article));
            item.setSummary(formatSummary(article));
            item.setTime(formatRelativeTime(context, article));
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.CursorAdapter#newView(android.content.Context,
     * android.database.Cursor, android.view.ViewGroup)
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Each row keeps this adapter as its owner so loadImage can read the current scrollState.
        return new CatalogItem(this, context);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#onContentChanged()
     */
    @Override
    protected void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * Row view that wraps the inflated catalog_list_item layout and keeps direct references to its
     * child views, so binding needs no repeated lookups.
     */
    public static class CatalogItem extends LinearLayout {
        RelativeLayout dateLayout;
        TextView weekday;
        TextView date;
        ImageView readedIcon;
        ImageView photo;
        TextView title;
        TextView summary;
        TextView time;

        /**
         * Created once per row and reused for every image request the row makes.
         */
        ImageCallback imageCallback = new CatalogItemImageCallback(this);
        /**
         * Buffer handed to ImageLoader with each request. It is emptied before every call.
         */
        StringBuilder loadBuffer;
        /**
         * Reset to false by bind each time a record is bound.
         */
        boolean pending;
        String imageUrl;

        final CatalogCursorAdapter owner;

        public CatalogItem(CatalogCursorAdapter owner,
                Context context) {
            super(context);

            this.owner = owner;

            initViews();
        }

        private void initViews() {
            loadBuffer = new StringBuilder();

            // The inflated layout has no parent, so these parameters give it full width and its
            // own height inside the row.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout itemLayout = (LinearLayout) inflater.inflate(
                    R.layout.catalog_list_item, null);
            addView(itemLayout, lp);

            dateLayout = (RelativeLayout) itemLayout
                    .findViewById(R.id.relativeLayout_date);
            weekday = (TextView) itemLayout.findViewById(R.id.textView_weekday);
            date = (TextView) itemLayout.findViewById(R.id.textView_date);
            readedIcon = (ImageView) itemLayout
                    .findViewById(R.id.imageView_isReaded);
            photo = (ImageView) itemLayout.findViewById(R.id.imageView_photo);
            title = (TextView) itemLayout.findViewById(R.id.textView_title);
            summary = (TextView) itemLayout.findViewById(R.id.textView_summary);
            time = (TextView) itemLayout.findViewById(R.id.textView_time);
        }

        /**
         * Requests the row image only while the list is idle, no load is pending and imageUrl is
         * non-empty. Otherwise it does nothing.
         */
        public void loadImage() {
            if (owner.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && !pending && imageUrl != null
                    && !TextUtils.isEmpty(imageUrl)) {
                loadBuffer.delete(0, loadBuffer.length());
                ImageLoader.getInstance().loadImage(loadBuffer, 0, imageUrl,
                        imageCallback, 0, 0);
            }
        }
        public void bind(ArticleRecord record) {
            imageUrl = null;

            // The value from getTimeFormatted is what this row uses as its image URL. An empty
            // value hides the photo entirely.
            imageUrl = record.getTimeFormatted();
            if (TextUtils.isEmpty(imageUrl)) {
                photo.setVisibility(View.GONE);
            } else {
                photo.setVisibility(View.VISIBLE);
                // A placeholder is set whenever a URL exists, so a recycled row does not keep the
                // previous row's picture.
                photo.setImageResource(R.drawable.listicon_nopic80);
            }

            pending = false;
        }

        public void setWeekday(String weekdayText) {
            weekday.setText(weekdayText);
        }

        public void setDateVisible(boolean visible) {
            if (visible) {
                dateLayout.setVisibility(View.VISIBLE);
            } else {
                // GONE removes the header's space, so rows without a date header are shorter.
                dateLayout.setVisibility(View.GONE);
            }
        }

        public void setDate(String dateText) {
            date.setText(dateText);
        }

        public void setReadedVisible(boolean visible) {
            if (visible) {
                readedIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so the row layout does not shift when the read
                // mark toggles.
                readedIcon.setVisibility(View.INVISIBLE);
            }

        }

        public void setTitle(String titleText) {
            title.setText(titleText);
        }

        public void setSummary(String summaryText) {
            summary.setText(summaryText);
        }

        public void setTime(String timeText) {
            time.setText(timeText);
        }
    }
}
