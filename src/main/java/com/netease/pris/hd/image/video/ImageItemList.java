/*
 * ItemList backed by an ArrayList, filled once in the constructor with video or still items built
 * from parallel lists of Uris and titles. Lookups go through get, which returns null for an
 * out-of-range index, so removeAt and indexOf inherit that bounds check. getItems exposes the
 * backing list itself, which lets addAll copy one list's items into another.
 */
package com.netease.pris.hd.image.video;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageItemList implements ItemList {
    private final ArrayList items = new ArrayList();

    /**
     * uris and titles are read at the same index, so titles must have at least as many entries as
     * uris. isVideos picks one item type for the whole list.
     */
    public ImageItemList(final List uris, final List titles, final boolean isVideos) {
        final int size = uris.size();
        items.clear();
        for (int i = 0; i < size; i++) {
            items.add(isVideos ? new VideoImageItem(this, (Uri)uris.get(i), (String)titles.get(i))
                    : new StillImageItem(this, (Uri)uris.get(i), (String)titles.get(i)));
        }
    }

    @Override
    public int indexOf(final ImageItem image) {
        int i = 0;
        while (true) {
            if (i >= size()) {
                i = items.indexOf(image);
                break;
            }
            if (get(i).equals(image)) {
                break;
            }
            ++i;
        }
        return i;
    }

    @Override
    public StillImageItem get(final int index) {
        StillImageItem item = null;
        // An index below 0 or at or past size() yields null instead of throwing.
        if (index >= 0 && index < size()) {
            item = (StillImageItem) items.get(index);
        }
        return item;
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public boolean addAll(final ItemList container) {
        return items.addAll(container.getItems());
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean removeAt(final int index) {
        // Validity is checked through get, so an out-of-range index returns false and leaves the
        // list unchanged.
        final boolean success = get(index) != null;
        if (success) {
            items.remove(index);
        }
        return success;
    }

    @Override
    public boolean remove(final ImageItem image) {
        return items.remove(image);
    }

    @Override
    public HashMap getUriHashes() {
        // Maps each Uri's string form to its hashCode. Two items with equal Uri strings collapse
        // into one entry; an empty list gives an empty map.
        final HashMap uriHashes = new HashMap();
        for (int count = size(), i = 0; i < count; ++i) {
            final Uri uri = get(i).getUri();
            uriHashes.put(uri.toString(), Integer.valueOf(uri.hashCode()));
        }
        return uriHashes;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public ArrayList getItems() {
        return items;
    }
}
