/*
 * Callbacks a gallery uses to report selection, visible range, item changes and action requests to
 * its host.
 */
package com.netease.pris.hd.view;

public interface GalleryItemListener
{
    void onItemSelected(int position);
    void onItemRangeChanged(int start, int end);
    void setItemEnabled(int position, boolean enabled);
    boolean handleAction(int position, int action, Object data);
    Object queryAction(int position, int action, Object data);
    void onItemRemoved(int position);
    void onItemInserted(int position);
    void onItemMoved(int position);
}
