package com.netease.pris.data.download;

/**
 * The download state of one book of one account: state 0 is not yet synced, progress runs from 0
 * to 100 (-1 marks a failed download), updateTime is the book version the file was fetched for.
 */
public class DownloadRecord {
    public int state;
    public float progress;
    public long updateTime;
}
