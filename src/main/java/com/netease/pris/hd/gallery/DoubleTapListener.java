package com.netease.pris.hd.gallery;

/**
 * Lets the owner consume a double tap on the gallery.
 */
public interface DoubleTapListener {

    /**
     * Return true to consume the double tap and skip default handling.
     */
    boolean consumeDoubleTap();
}
