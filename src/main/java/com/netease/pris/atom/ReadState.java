/*
 * Read status of an item: unread, read or not known.
 */
package com.netease.pris.atom;

public enum ReadState {
    EUnread, ERead, EUnknown,
};
