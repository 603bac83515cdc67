package com.netease.pris.hd.image.video;

import android.net.Uri;

/**
 * A video of an ImageItemList, shown by its picture; ImageItemList.get hands it out as a
 * StillImageItem.
 */
public class VideoImageItem extends StillImageItem {

    public VideoImageItem(ItemList owner, Uri uri, String title) {
        super(owner, uri, title);
    }

    /** The picture that stands for the video. */
    public Uri getImageUri() {
        return getUri();
    }
}
