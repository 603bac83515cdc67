package com.netease.pris.hd.gallery;

import android.view.ContextMenu;
import android.view.View;

/**
 * Extra menu information for a context menu of a gallery item.
 */
public class GalleryContextMenuInfo implements ContextMenu.ContextMenuInfo {

	/**
	 * The child view for which the context menu is being displayed.
	 */
    public View targetView;

    /**
     * The position in the adapter for which the context menu is being
     * displayed.
     */
    public int position;

    /**
     * The row id of the item for which the context menu is being displayed.
     */
    public long itemId;

    /**
     * Creates a new GalleryContextMenuInfo
     *
     * @param targetView The child view for which the context menu is being
     *        displayed.
     * @param position The position in the adapter for which the context menu
     *        is being displayed.
     * @param id The row id of the item for which the context menu is being
     *        displayed.
     */
    public GalleryContextMenuInfo(View targetView, int position, long id) {
        // Values are stored as given, with no check on position or id. The fields stay public and
        // can be changed by any holder of this object.
        this.targetView = targetView;
        this.position = position;
        this.itemId = id;
    }
    
}
