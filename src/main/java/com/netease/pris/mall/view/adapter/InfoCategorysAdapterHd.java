/*
 * Multi-column cursor adapter that renders each Subscribe row in one of three cell forms: a
 * category card with cover and description, a subscribable entry with icon, rating, reader count
 * and add button, or a "more" placeholder in the last column. Clicks go out through the item
 * listener for the whole cell and the subscribe listener for the add button, each through a small
 * listener object holding the Subscribe. subscribedIds is a set shared with the caller; any uid in
 * it shows a wait progress in place of the add button. The footer methods find the visible "more"
 * view in the last visible row and switch it between a loading state and a clickable "get more"
 * text.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.framework.ui.adapter.MultiItemCursorAdapter2;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.util.ResourceUtils;

import java.util.HashSet;

public class InfoCategorysAdapterHd extends MultiItemCursorAdapter2
{
    /**
     * Supplied by the constructor and read on every entry bind, so it must not be null.
     */
    protected HashSet                  subscribedIds    = null;

    /**
     * Read by SubscribeActionListener at each add-button click; while it is null, those clicks are
     * dropped.
     */
    protected SubscribeClickListener3   subscribeListener = null;

    /**
     * Read by SubscribeClickListener; cells get a click listener only while this is set.
     */
    OnSubscribeClickListener itemClickListener = null;

    public InfoCategorysAdapterHd(HashSet subscribedSet, Context context, int rowLayoutId, int shouldDisplayMoreId,
            int columns, Cursor cursor, boolean isLastColumn)
    {
        super(context, rowLayoutId, shouldDisplayMoreId, columns, cursor, isLastColumn);
        this.setHolderClass("com.netease.pris.mall.view.adapter.InfoCategorysAdapterHd$MyViewHodler");
        subscribedIds = subscribedSet;
    }

    /**
     * Rebinds only when the count changes: going from 3 to 4 columns calls notifyDataSetChanged,
     * while 3 to 3 does nothing.
     */
    public void setColumnCount(int columns)
    {
        if (columns != this.columns)
        {
            this.columns = columns;
            notifyDataSetChanged();
        }

    }

    @Override
    protected void bindItem(Cursor cursor, int index, final int pos, EntryViewHolder holder, boolean isLastColumn)
    {
        InfoCategorysAdapterHd$MyViewHodler hodler = (InfoCategorysAdapterHd$MyViewHodler) holder;
        if (isLastColumn)
        {
            // Measuring with zero specs (unspecified mode) gives the cell its natural height. That
            // height is copied onto the more view so the placeholder keeps the cell's height once
            // the other two areas are hidden.
            hodler.entryLayout.measure(0, 0);
            int height = hodler.entryLayout.getMeasuredHeight();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
            hodler.moreView.setLayoutParams(params);
            hodler.subItemView.setVisibility(View.GONE);
            hodler.categoryView.setVisibility(View.GONE);
            hodler.moreView.setVisibility(View.VISIBLE);
        }

        else
        {
            hodler.moreView.setVisibility(View.GONE);
            // Built from the cursor's current row; this instance is the one passed to the item
            // click listener below.
            Subscribe subscribe = new Subscribe(cursor, 1);

            if (subscribe.isDisplayable())
            {
                hodler.subItemView.setVisibility(View.GONE);
                hodler.categoryView.setVisibility(View.VISIBLE);
                hodler.title.setText(subscribe.getTitle());
                hodler.desc.setText(subscribe.getContent());
                // The tag is new on each bind, handed to loadImage and compared by
                // CoverLoadCallback. The placeholder image stays until a matching bitmap arrives.
                StringBuilder coverTag = new StringBuilder();
                hodler.cover.setTag(coverTag);
                hodler.cover.setImageResource(ResourceUtils.getDrawableId(context, "source_icon_nopic"));
                ImageLoader.getInstance().loadImage(coverTag, 1,
                        subscribe.getDisplayImage(), new CoverLoadCallback(this, hodler.cover), 2, 0);
            }

            else
            {
                hodler.subItemView.setVisibility(View.VISIBLE);
                hodler.categoryView.setVisibility(View.GONE);
                // A second Subscribe built from the same row backs the entry form and its add
                // button.
                Subscribe subscribe2 = new Subscribe(cursor, 1);
                AdapterItemInfo itemInfo = new AdapterItemInfo();
                itemInfo.key = subscribe2.getUid();
                itemInfo.position = cursor.getPosition();
                // The add button's tag carries the uid and the row position. The progress tag
                // appends "wait" to the uid so the two keys differ.
                hodler.addButton.setTag(itemInfo);
                
                AdapterItemInfo itemInfo2 = new AdapterItemInfo();
                itemInfo2.key = subscribe2.getUid()+"wait";
                hodler.waitProgress.setTag(itemInfo2);

                // A uid in the shared set shows the progress bar instead of the add button.
                if (subscribedIds.contains(subscribe2.getUid()))
                {
                    hodler.addButton.setVisibility(View.GONE);
                    hodler.waitProgress.setVisibility(View.VISIBLE);
                }
                else
                {
                    hodler.addButton.setVisibility(View.VISIBLE);
                    hodler.waitProgress.setVisibility(View.GONE);
                }

                if (subscribe2.isSubscribed())
                {
                    // Already subscribed: the button gets the themed "subscribed" background and
                    // is made unclickable, and no listener is attached in this branch.
                    hodler.addButton.setBackgroundResource(ThemeHelper.getInstance(context).resolveColor(
                            ResourceUtils.getDrawableId(context, "but_icon_subscribed")));
                    hodler.addButton.setClickable(false);

                }

                else
                {
                    // Not subscribed: the add button forwards clicks, with subscribe2, to the
                    // subscribe listener.
                    hodler.addButton.setBackgroundResource(ThemeHelper.getInstance(context).resolveColor(
                            ResourceUtils.getDrawableId(context, "but_icon_add_bg")));
                    hodler.addButton.setClickable(true);
                    hodler.addButton.setOnClickListener(new SubscribeActionListener(this, subscribe2));
                }

                hodler.subTitle.setText(subscribe2.getTitle());
                // Entries with an account hide both the rating and the reader count.
                if (subscribe2.hasAccount())
                {
                    hodler.readCount.setVisibility(View.GONE);
                    hodler.rating.setVisibility(View.GONE);

                }
                else
                {
                    hodler.rating.setVisibility(View.VISIBLE);
                    hodler.rating.setNumStars(5);
                    hodler.rating.setRating(subscribe2.getRank());
                    hodler.readCount.setVisibility(View.VISIBLE);
                    // A zero or negative sub count shows as 0; for example, -3 gives 0 and 120
                    // gives 120.
                    int cnt = 0;
                    if (subscribe2.getSubCount() > 0)
                    {
                        cnt = subscribe2.getSubCount();
                    }

                    hodler.readCount.setText(ResourceUtils.getFormattedString(context,
                            "subscribe_people_count_format_text", cnt));
                }

                // Same fresh-tag scheme as the cover, here checked by IconLoadCallback.
                StringBuilder iconTag = new StringBuilder();
                hodler.subImage.setImageResource(ResourceUtils.getDrawableId(context, "source_icon_nopic"));
                hodler.subImage.setTag(iconTag);
                ImageLoader.getInstance().loadImage(iconTag, 1,
                        subscribe2.getDisplayImage(), new IconLoadCallback(this, hodler.subImage),
                        2, 0);
            }
            // Attached for both the card and the entry form, using the first Subscribe instance.
            if (itemClickListener != null)
            {
                hodler.entryLayout.setOnClickListener(new SubscribeClickListener(this, subscribe));

            }
        }
    }

    @Override
    public void attachList(ListView lv)
    {
        // Returns null when no visible "more" view is found, and then nothing changes.
        View view = createFooterView(lv);
        if (view != null)
        {
            LinearLayout ll = (LinearLayout) ResourceUtils.findViewByName(context, "linearLayout_get_more_now", view);
            TextView getmore = (TextView) ResourceUtils.findViewByName(context, "textView_get_more", view);
            // Loading state: the progress layout shows, while the "get more" text is hidden and
            // loses its click listener.
            ll.setVisibility(View.VISIBLE);
            getmore.setVisibility(View.GONE);
            getmore.setOnClickListener((View.OnClickListener)null);
        }
    }

    @Override
    public void setOnFooterClick(ListView lv, View.OnClickListener listener)
    {
        View view = createFooterView(lv);
        if (view != null)
        {
            LinearLayout ll = (LinearLayout) ResourceUtils.findViewByName(context, "linearLayout_get_more_now", view);
            TextView getmore = (TextView) ResourceUtils.findViewByName(context, "textView_get_more", view);
            // The reverse of attachList: the text becomes visible and takes the given listener.
            ll.setVisibility(View.GONE);
            getmore.setVisibility(View.VISIBLE);
            getmore.setOnClickListener(listener);
        }

    }

    public void setItemClickListener(OnSubscribeClickListener listener)
    {
        itemClickListener = listener;
    }

    /**
     * @param listener
     *            the listener to set
     */
    public void setSubscribeListener(SubscribeClickListener3 listener)
    {
        this.subscribeListener = listener;
    }

    @Override
    public View createFooterView(ListView lv)
    {
        // getChildCount counts only on-screen views; when that count is not above the header
        // count, no row is visible and there is no footer.
        int count = lv.getHeaderViewsCount();
        int total = lv.getChildCount();
        if (count >= total)
        {
            return null;
        }
        // The last visible child is taken as a row LinearLayout whose children are cells, and the
        // first visible cell with a visible "more" view wins.
        LinearLayout ll = (LinearLayout) lv.getChildAt(total - 1);

        for (int i = 0; i < ll.getChildCount(); i++)
        {
            BuckedEntryLayout btl = (BuckedEntryLayout) ll.getChildAt(i);
            if (btl.getVisibility() == View.VISIBLE)
            {
                View v = ResourceUtils.findViewByName(context, "more", btl);
                if (v.getVisibility() == View.VISIBLE)
                {
                    return v;
                }
            }
        }

        return null;
    }

    @Override
    public Object getItem(int position)
    {

        Subscribe subscribe = null;
        try
        {
            if (cursor != null)
            {
                // This moves the shared cursor, so later reads start from this position. Any
                // exception is printed and yields null, as does a null cursor.
                cursor.moveToPosition(position);
                subscribe = new Subscribe(cursor, 1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return subscribe;
    }

}
