package com.netease.pris.sync;

/**
 * Download progress shared by a book transaction and its children: scale is the share of the
 * whole that this download stands for (100 by default), spacing is split over columnCount
 * chapters, rowCount counts the announced bytes, pageCount the received ones, and offset is the
 * last percentage reported to the listeners.
 */
class DisplayConfig {
    final BookTransaction owner;

    float scale = 100.0f;

    int spacing;

    int columnCount;

    long rowCount;

    long pageCount;

    int offset;

    DisplayConfig(BookTransaction owner) {
        this.owner = owner;
    }
}
