package com.netease.pris.hd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.hd.R;
import com.netease.pris.hd.compose.ItemInfo;

/**
 * Open-class item filled from the owner's cursor at classItem.index. Every field is read while the
 * view is built, so later cursor changes are not reflected.
 */
public class PublicClassAdapter1$ClassItemView extends LinearLayout implements
        View.OnClickListener {
    public TextView duration;

    public TextView whichSet;

    public ImageView picture;

    public RelativeLayout itemLayout;

    public Context context;

    ItemInfo classItem;

    StringBuilder loadBuffer = new StringBuilder();

    boolean active = true;

    ImageCallback imageCallback = new PublicClass1ItemImageCallback(this);

    final OpenClassAdapter owner;

    public PublicClassAdapter1$ClassItemView(OpenClassAdapter owner,
            Context context, ItemInfo clzz) {
        super(context);
        this.owner = owner;
        this.context = context;
        this.classItem = clzz;
        // Moves the shared cursor to this item's row before initViews reads from it. The cursor is
        // left on that row afterwards.
        owner.cursor.moveToPosition(classItem.index);
        initViews();
    }

    public void initViews() {
        View layout = LayoutInflater.from(this.context).inflate(
                R.layout.open_class_item, null);
        itemLayout = (RelativeLayout) layout.findViewById(R.id.openclassitem);
        itemLayout.setOnClickListener(this);
        picture = (ImageView) layout.findViewById(R.id.open_class_picture);
        duration = (TextView) layout.findViewById(R.id.open_class_duration);
        whichSet = (TextView) layout.findViewById(R.id.open_class_which_set);
        loadPicture();
        // Splits dur, in seconds, into h:mm:ss, or mm:ss when under an hour. For example, 3725
        // gives "1:02:05" and 125 gives "02:05".
        int dur = ArticleRecord.getDuration(owner.cursor);
        int hour = dur / 3600;
        int min = (dur % 3600) / 60;
        int second = dur % 60;
        String durationText;
        if (hour > 0) {
            durationText = String.format("%d:%02d:%02d", hour, min, second);
        } else {
            durationText = String.format("%02d:%02d", min, second);
        }
        setDuration(durationText);
        setWhichSet(ArticleRecord.getTitle(owner.cursor));
        addView(layout);
    }

    public void setDuration(String durationText) {
        duration.setText(durationText);
    }

    public void setActive(boolean b) {
        active = b;
    }

    public void loadPicture() {
        loadBuffer.delete(0, loadBuffer.length());
        String url = ArticleRecord.getImageName(owner.cursor);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().loadImage(loadBuffer, 0, url,
                    imageCallback, 1, 0);
        }
    }

    public void setWhichSet(String whichSetText) {
        whichSet.setText(whichSetText);
    }

    public ItemInfo getClassItem() {
        return classItem;
    }

    /**
     * owner.listener must be set before any click, as it is called without a null check.
     */
    @Override
    public void onClick(View v) {
        if (v == itemLayout) {
            owner.listener.onClassClick(classItem);
        }
    }
}
