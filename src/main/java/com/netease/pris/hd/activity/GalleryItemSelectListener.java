package com.netease.pris.hd.activity;

import android.view.View;

import com.netease.pris.hd.gallery.MyAdapterView;
import com.netease.pris.hd.gallery.OnItemClickListener;

/**
 * The Class GalleryItemSelectListener.
 */
final class GalleryItemSelectListener implements OnItemClickListener {

    /**
     * Instantiates a new gallery item select listener.
     * 
     * @param activity the activity
     */
    GalleryItemSelectListener(ImageViewScanActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when the item in gallery is selected.
     * 
     * @param parent the parent
     * @param view the view
     * @param position the position
     * @param id the id
     * 
     * @see com.netease.pris.hd.gallery.OnItemClickListener#onItemClick(com.netease.pris.hd.gallery.MyAdapterView,
     * android.view.View, int, long)
     */
    @Override
    public void onItemClick(MyAdapterView parent, View view, int position,
            long id) {
        // Keeps the adapter index, the gallery selection and the caption in step with the tapped
        // position.
        activity.scanAdapter.setSelectedPosition(position);
        activity.scanGallery.setSelection(position);
        // `position` must be valid in imageList, and the item's text must be non-null.
        activity.contentText.setText(activity.imageList.get(position)
                .getTitle().toString());
        // Scroll the text back to its start.
        activity.contentText.scrollTo(0, 0);
    }

    /** The activity. */
    final ImageViewScanActivity activity;
};
