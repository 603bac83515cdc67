package com.netease.pris.sync;

/**
 * Download progress shared by a book transaction and its children: scale is the share of the
 * whole that this download stands for (100 by default), chapterPercent is split over
 * chapterCount chapters, totalBytes counts the announced bytes, receivedBytes the received ones,
 * and reportedPercent is the last percentage reported to the listeners.
 */
class DisplayConfig {
    final BookTransaction owner;

    float scale = 100.0f;

    int chapterPercent;

    int chapterCount;

    long totalBytes;

    long receivedBytes;

    int reportedPercent;

    DisplayConfig(BookTransaction owner) {
        this.owner = owner;
    }
}
