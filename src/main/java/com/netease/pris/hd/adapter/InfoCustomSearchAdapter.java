/*
 * Grid-style list adapter for custom search results: getCount sizes rows of columnCount cells, and
 * bindEntry binds each cell in one of three modes. A null entry becomes a "get more" cell sized to
 * match a subscription row. A displayable Subscribe becomes a category card with a cover image.
 * Any other entry becomes a subscription row with an add button, rating, counts and a thumbnail.
 * Images are requested only while the inherited scrolling flag is false; otherwise the placeholder
 * stays.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.mall.view.adapter.AdapterItemInfo;

import java.util.List;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.netease.framework.ShadowImageView;
import com.netease.imageloader.HashedImageCallback;

public class InfoCustomSearchAdapter extends MultiItemListAdapter {
    SubscribeClickListener subscribeListener;
    SubscribeCallback itemListener;

    public InfoCustomSearchAdapter(Context context, int layoutId,
            int columnWidth, int columnCount, List items) {
        super(context, layoutId, columnWidth, columnCount, items);
        // The string must match the binary name of the nested holder class below, where "$"
        // separates the nested class, so renaming or moving MyViewHodler means updating it.
        setHolderClassName("com.netease.pris.hd.adapter.InfoCustomSearchAdapter$MyViewHodler");
    }

    protected void bindEntry(int index, int column, AtomEntry entry,
            EntryViewHolder holder) {
        MyViewHodler myHolder = (MyViewHodler) holder;

        if (null == entry) {
            // Zero for both specs is MeasureSpec.UNSPECIFIED, so subItem reports its natural
            // height; it is measured before being hidden so the "more" cell gets the same height
            // as a subscription row.
            myHolder.subItem.measure(0/*View.MeasureSpec.UNSPECIFIED*/, 0/*View.MeasureSpec.UNSPECIFIED*/);
            int height = myHolder.subItem.getMeasuredHeight();            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.FILL_PARENT, height);
            myHolder.moreLayout.setLayoutParams(params);
            myHolder.moreLayout.setVisibility(View.VISIBLE);
            myHolder.subItem.setVisibility(View.GONE);
            myHolder.category.setVisibility(View.GONE);
            myHolder.moreText.setVisibility(View.VISIBLE);
            myHolder.moreNowView.setVisibility(View.GONE);
            // A recycled holder may still carry the whole-cell listener set for an earlier real
            // entry, so it is cleared for the "more" cell.
            holder.entryLayout.setOnClickListener(null);
        } else {
            Subscribe sub = new Subscribe(entry);
            // Displayable subscriptions are shown as a category card; all others fall through to
            // the subscription-row layout.
            if (sub.isDisplayable()) {
                myHolder.moreLayout.setVisibility(View.GONE);
                myHolder.subItem.setVisibility(View.GONE);
                myHolder.category.setVisibility(View.VISIBLE);
                myHolder.categoryTitle.setText(sub.getTitle());
                myHolder.categoryDesc.setText(sub.getContent());

                // A new StringBuilder is made on each bind and used both as the view's tag and as
                // the loader key, so each request is tied to one key object for this view.
                StringBuilder key = new StringBuilder();
                // The placeholder is set first so a recycled view never keeps a previous entry's
                // picture; while scrolling it is all that shows.
                myHolder.image.setImageResource(R.drawable.source_icon_nopic);
                if (!scrolling) {
                    myHolder.image.setTag(key);
                    ImageLoader.getInstance().loadImage(key,
                            1, sub.getDisplayImage(),
                            new SearchCoverImageCallback(this, myHolder.image), 2, 0);
                }
            } else {
                myHolder.moreLayout.setVisibility(View.GONE);
                myHolder.subItem.setVisibility(View.VISIBLE);
                myHolder.category.setVisibility(View.GONE);

                Subscribe subscribe = new Subscribe(entry);
                AdapterItemInfo addButtonInfo = new AdapterItemInfo();
                // The button and progress views get distinct keys, e.g. uid "123" gives "123" and
                // "123wait".
                addButtonInfo.key = subscribe.getUid();
                myHolder.subAddButton.setTag(addButtonInfo);
                AdapterItemInfo progressInfo = new AdapterItemInfo();
                progressInfo.key = subscribe.getUid() + "wait";
                myHolder.subProgress.setTag(progressInfo);
                // Button visible and progress hidden are reset on every bind because recycled rows
                // may hold the state of another entry.
                myHolder.subAddButton.setVisibility(View.VISIBLE);
                myHolder.subProgress.setVisibility(View.GONE);
                // Already-subscribed items show the subscribed icon and the button is made
                // non-clickable; otherwise the add icon is shown with a click listener bound to
                // this subscription.
                if (subscribe.isSubscribed()) {
                    myHolder.subAddButton
                            .setBackgroundResource(ThemeHelper.getInstance(
                                    PrisHDApp.getInstance()).resolveColor(
                                    R.drawable.but_icon_subscribed));
                    myHolder.subAddButton.setClickable(false);
                } else {
                    myHolder.subAddButton
                            .setBackgroundResource(ThemeHelper.getInstance(
                                    PrisHDApp.getInstance()).resolveColor(
                                    R.drawable.but_icon_add_bg));
                    myHolder.subAddButton.setClickable(true);
                    myHolder.subAddButton.setOnClickListener(new SearchSubscribeClickListener(this, subscribe));
                }

                myHolder.subTitle.setText(subscribe.getTitle());
                // For account-type subscriptions the counts and description are INVISIBLE rather
                // than GONE, so they keep their space and the row layout does not shift.
                if (subscribe.hasAccount()) {
                    myHolder.subReadCount.setVisibility(View.INVISIBLE);
                    myHolder.subUpdateCount.setVisibility(View.INVISIBLE);
                    myHolder.subDescription.setVisibility(View.INVISIBLE);
                } else {
                	myHolder.subRating.setNumStars(5);
                    myHolder.subRating.setRating(subscribe.getRank());
                    myHolder.subReadCount.setVisibility(View.VISIBLE);
                    // Zero or negative subscriber counts are shown as 0, e.g. -1 gives 0.
                    int num = 0;
                    if (subscribe.getSubCount() > 0) {
                        num = subscribe.getSubCount();
                    }
                    myHolder.subReadCount
                            .setText(context.getString(
                                    R.string.subscribe_people_count_format_text,
                                    num));
                    // The weekly update text is set only for a non-null, non-empty frequency; the
                    // summary below follows the same rule.
                    if (subscribe.getUpdateFreq() != null && (!subscribe.getUpdateFreq().equals(""))) {
                        myHolder.subUpdateCount
                                .setVisibility(View.VISIBLE);
                        myHolder.subUpdateCount
                                .setText(context
                                        .getString(
                                                R.string.subscribe_week_update_count_format_text,
                                                subscribe.getUpdateFreq()));
                    }
                    if (subscribe.getSummary() != null && (!subscribe.getSummary().equals(""))) {
                        myHolder.subDescription
                                .setVisibility(View.VISIBLE);
                        myHolder.subDescription.setText(subscribe
                                .getSummary());
                    }
                }
                
                StringBuilder iconKey = new StringBuilder();
                myHolder.subImage.setImageResource(R.drawable.source_icon_nopic);
                if (!scrolling) {
                    myHolder.subImage.setTag(iconKey);
                    // The thumbnail is requested at 80 by 80, with the same key-as-tag pattern as
                    // the category cover.
                    ImageLoader.getInstance().loadImageWithFlags(iconKey, 
                            1, subscribe.getDisplayImage(),
                            new SearchThumbImageCallback(this, myHolder.subImage), 80, 80, 2, 0);
                }

            }
            // Both non-null modes give the whole cell a click listener built on its own Subscribe
            // from the same entry.
            holder.entryLayout.setOnClickListener(new SearchSubscribeActionListener(this, new Subscribe(entry)));
        }
    }

    @Override
    protected void bindItem(int index, int column, Object item,
            EntryViewHolder holder) {
        // Each item is cast to AtomEntry; a null item passes the cast and becomes the "more" cell,
        // while any other type throws ClassCastException.
        bindEntry(index, column, (AtomEntry) item, holder);
    }

    @Override
    public int getCount() {
        // One slot is added for the "more" cell before dividing into rows: 7 items in 3 columns
        // gives ceil(8/3) = 3 rows, 6 items gives ceil(7/3) = 3, and 0 items still gives 1 row. A
        // columnCount of 0 makes the double quotient infinite, which the int cast turns into
        // Integer.MAX_VALUE.
        return (int) Math.ceil((double) (items.size() + 1) / columnCount);
    }
    
    public void setItemListener(SubscribeCallback itemListener)
    {
    	this.itemListener = itemListener;
    }
    
    
    public void setSubscribeListener(SubscribeClickListener subscribeListener)
    {
    	this.subscribeListener = subscribeListener;
    }

    /**
     * The data set is re-notified even when the count is unchanged, so rows are always rebuilt
     * with the current columnCount.
     */
    public void setColumnCount(int count)
    {
        if(count != columnCount) //分栏数量改变
        {
            columnCount = count;
        }
          
        notifyDataSetChanged();
    }
    

    /**
     * Holder for one grid cell. bind first finds the category, subscription and "more" containers,
     * then looks up each child inside its own container, so the inflated layout must contain every
     * one of these ids under the matching parent.
     */
    public static class MyViewHodler extends EntryViewHolder
    {
        public View category;

        public HashedImageCallback categoryLoader;

        public ShadowImageView image;

        public TextView categoryTitle;

        public TextView categoryDesc;

        public View subItem;

        public ImageView subImage;

        public TextView subTitle;

        public RatingBar subRating;

        public TextView subReadCount;

        public Button subAddButton;

        public ProgressBar subProgress;

        public TextView subUpdateCount;

        public TextView subDescription;

        public RelativeLayout moreLayout;

        public View moreNowView;

        public View moreText;

        @Override
        public void bind(View view) {
            category = view.findViewById(R.id.category);
            subItem = view.findViewById(R.id.sub_item);
            moreLayout = (RelativeLayout) view.findViewById(R.id.more);

            image = (ShadowImageView) category.findViewById(R.id.image);
            categoryTitle = (TextView) category.findViewById(R.id.title);
            categoryDesc = (TextView) category.findViewById(R.id.desc);

            subImage = (ImageView) subItem
                    .findViewById(R.id.sub_image);
            subTitle = (TextView) subItem.findViewById(R.id.sub_title);
            subRating = (RatingBar) subItem
                    .findViewById(R.id.sub_item_rating);
            subReadCount = (TextView) subItem
                    .findViewById(R.id.sub_readcount);
            subAddButton = (Button) subItem.findViewById(R.id.sub_addsubs);
            subProgress = (ProgressBar) subItem
                    .findViewById(R.id.sub_progress_wait);
            subUpdateCount = (TextView) subItem.findViewById(R.id.sub_updatecount);
            subDescription = (TextView) subItem.findViewById(R.id.sub_item_description);

            moreNowView = moreLayout.findViewById(R.id.linearLayout_get_more_now);
            moreText = moreLayout.findViewById(R.id.textView_get_more);
        }

    }
}
