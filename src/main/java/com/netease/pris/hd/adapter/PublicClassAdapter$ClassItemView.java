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
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;
import com.netease.pris.hd.util.ShareItem;

/**
 * Open-class item with a picture, a duration and a whichSet label. getItem reads the account of
 * the ShareItem held in model.
 */
class PublicClassAdapter$ClassItemView extends LinearLayout {
    public TextView duration;

    public TextView whichSet;

    public ImageView picture;

    public RelativeLayout itemLayout;

    public ShareItem model;

    public Context context;

    StringBuilder loadBuffer = new StringBuilder();

    ImageCallback imageCallback = new PublicClassItemImageCallback(this);

    final ClassListAdapter owner;

    public PublicClassAdapter$ClassItemView(ClassListAdapter owner,
            Context context) {
        super(context);
        this.owner = owner;
        this.context = context;
        initViews();
    }

    public void initViews() {
        View layout = LayoutInflater.from(this.context).inflate(
                R.layout.open_class_item, null);
        itemLayout = (RelativeLayout) layout.findViewById(R.id.openclassitem);
        picture = (ImageView) layout.findViewById(R.id.open_class_picture);
        duration = (TextView) layout.findViewById(R.id.open_class_duration);
        whichSet = (TextView) layout.findViewById(R.id.open_class_which_set);
        addView(layout);
    }

    /**
     * The key buffer is cleared on every call. A request is made only when the entry has a
     * non-empty image URL; otherwise the current picture stays.
     */
    public void loadPicture(AtomEntry atom) {
        loadBuffer.delete(0, loadBuffer.length());
        String url = atom.getImageUrl();
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().loadImage(loadBuffer, 0, url,
                    imageCallback, 1, 0);
        }
    }

    public void setDuration(String durationText) {
        duration.setText(durationText);
    }

    /**
     * model must be assigned by the caller before this is called; nothing in this class sets it.
     */
    public AtomEntry getItem() {
        return model.account;
    }

    public void setWhichSet(String whichSetText) {
        whichSet.setText(whichSetText);
    }
}
