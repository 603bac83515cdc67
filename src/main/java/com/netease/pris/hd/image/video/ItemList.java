/*
 * Contract for an ordered, index-addressed collection of image items, with bulk copy, removal and
 * a Uri-hash snapshot.
 */
package com.netease.pris.hd.image.video;

import java.util.ArrayList;
import java.util.HashMap;

public interface ItemList {
    int indexOf(ImageItem ii);
    ImageItem get(int index);
    void clear();
    boolean addAll(ItemList list);
    int size();
    boolean removeAt(int index);
    boolean remove(ImageItem ii);
    HashMap getUriHashes();
    boolean isEmpty();
    ArrayList getItems();
}
