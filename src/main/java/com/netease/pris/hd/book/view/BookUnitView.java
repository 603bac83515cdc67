/*
 * Bookshelf cell that builds its content from the book_unit layout and the current cursor row. For
 * kind 2000 it reads the subscription id, shows a badge or message chosen by the row's status, and
 * then either shows only the title when the row has no link, or sets up the info button, a default
 * cover and cover loading. Any other kind shows the add-book image instead. The content is then
 * added with margins chosen by mode, kind 2000 gets a close button pinned to the top-left corner,
 * and the item state is stored as the view tag.
 */
package com.netease.pris.hd.book.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.view.ItemState;
import com.netease.pris.hd.view.UnitView;

public class BookUnitView extends UnitView {

    public BookUnitView(Context context, Cursor cursor, ItemState itemState, int pageId, int kind, int largeIconSize, int iconSize) {
        super(context, cursor, itemState, pageId, kind, largeIconSize, iconSize);
    }

    @Override
    protected void bindItem(ItemState itemState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Transparent, so only the inflated content is drawn.
        setBackgroundColor(0x00000000);

        // Inflated without a parent; its layout params come from the later addView calls.
        contentLayout = (RelativeLayout) inflater.inflate(R.layout.book_unit, null);
        coverImage = (ImageView) contentLayout.findViewById(R.id.imageView_picture);
        infoButton = (TextView) contentLayout.findViewById(R.id.btn_info);
        // The whole cell, the info button and the close button all use this view as their click
        // listener.
        setOnClickListener(this);
        switch (kind) {
            case 2000:
                setOnLongClickListener(this);
                // The id is read before the title-only early return, so it is set for those cells
                // too.
                subscribeId = Subscribe.readUid(cursor, true);
                // All badges start hidden, so each status turns on only what it needs and an
                // unknown status leaves the cell bare.
                contentLayout.findViewById(R.id.main_item_title).setVisibility(View.GONE);
                contentLayout.findViewById(R.id.item_new).setVisibility(View.GONE);
                contentLayout.findViewById(R.id.xiazai_cover).setVisibility(View.GONE);
                contentLayout.findViewById(R.id.download_process_bar).setVisibility(View.GONE);
                TextView textInfo = (TextView) contentLayout.findViewById(R.id.desc_info);
                textInfo.setVisibility(View.GONE);

                // Status 2 shows the new badge, 64 shows the download cover and progress bar, and
                // 4, 16, 8 and 32 each show the message from the matching string resource.
                switch (Subscribe.readStatus(cursor)) {
                    case 2:
                        contentLayout.findViewById(R.id.item_new).setVisibility(View.VISIBLE);
                        break;
                    case 64:
                        contentLayout.findViewById(R.id.xiazai_cover).setVisibility(View.VISIBLE);
                        contentLayout.findViewById(R.id.download_process_bar).setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        textInfo.setVisibility(View.VISIBLE);
                        textInfo.setText(R.string.main_book_download_fail);
                        break;
                    case 16:
                        textInfo.setVisibility(View.VISIBLE);
                        textInfo.setText(R.string.main_book_not_support);
                        break;
                    case 8:
                        textInfo.setVisibility(View.VISIBLE);
                        textInfo.setText(R.string.main_book_need_update);
                        break;
                    case 32:
                        textInfo.setVisibility(View.VISIBLE);
                        textInfo.setText(R.string.main_book_new_version_support);
                        break;
                    default:
                        break;
                }
                // With no decoded alternate link only the title is shown. The early return skips
                // the cover, margins, close button and tag, but the content is still added.
                if (Subscribe.readLink(cursor,true) == null) {
                    TextView titleTv = (TextView) contentLayout.findViewById(R.id.main_item_title);
                    titleTv.setVisibility(View.VISIBLE);
                    titleTv.setText(Subscribe.readTitle(cursor,true));
                    addView(contentLayout);
                    return;
                }

                // Accounts other than FeedType.Normal hide the info button but keep its space
                // (INVISIBLE); only Normal accounts get the click listener.
                if (!Subscribe.readAccountType(cursor,true).equals(FeedType.Normal)) {
                    infoButton.setVisibility(View.INVISIBLE);
                } else {
                    infoButton.setOnClickListener(this);
                }
                // In mode 1001 the button stays visible but cannot be pressed.
                if (mode == 1001) {
                    infoButton.setEnabled(false);
                }
                // The placeholder is set before loadCover runs, so the cell has an image from the
                // start.
                Drawable defaultimg = getResources().getDrawable(R.drawable.bookshelf_layer_null);
                coverImage.setImageDrawable(defaultimg);
                loadCover();
                break;
            default:
                Drawable addbook = getResources().getDrawable(R.drawable.book_add_normal);
                coverImage.setImageDrawable(addbook);
                infoButton.setVisibility(View.GONE);
                break;

        }
        // The close button's size is the pixel size of its bitmap; outside mode 1000 the content
        // is inset by half that size on each side, so the top-left button straddles the content's
        // corner.
        Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_close_normal);
        int closeButtonWidth = bg.getWidth();
        int closeButtonHeight = bg.getHeight();
        RelativeLayout.LayoutParams lpRel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // Mode 1000 uses a fixed 5-pixel inset, and the close button is hidden in that mode.
        if (mode == 1000) {
            lpRel.setMargins(5, 5, 5, 5);
        } else {
            lpRel.setMargins(closeButtonWidth / 2, closeButtonHeight / 2, closeButtonWidth / 2, closeButtonHeight / 2);
        }
        addView(contentLayout, lpRel);
        switch (kind) {
            case 2000: {
                closeButton = new Button(context);
                closeButton.setOnClickListener(this);
                final Drawable closeBG = context.getResources().getDrawable(R.drawable.btn_close_selector);
                closeButton.setBackgroundDrawable(closeBG);
                // In mode 1000 the button is still added, only hidden.
                if (mode == 1000) {
                    closeButton.setVisibility(View.GONE);
                }
                RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight);
                lpClose.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lpClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                addView(closeButton, lpClose);
                break;
            }
            default:
                // Cells of other kinds, which show the add-book image, are made invisible in mode
                // 1001 but still take up their space.
                if (mode == 1001) {
                    this.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // Stored so code holding the view can get the ItemState back through getTag.
        setTag(itemState);
    }
    
    public static final int ITEM_WIDTH = 203;
    public static final int ITEM_HEIGHT = 254;

}
