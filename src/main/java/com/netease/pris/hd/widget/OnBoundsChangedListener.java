package com.netease.pris.hd.widget;

/**
 * Receives new bounds as left, top, right and bottom edges.
 */
public interface OnBoundsChangedListener {
    void onBoundsChanged(int boundsLeft, int boundsTop, int boundsRight, int boundsBottom);
}
