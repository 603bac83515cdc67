/*
 * Kinds of feed source, plus an Unknown member.
 */
package com.netease.pris.atom;

public enum FeedType {
    Normal,
    SinaMblog,
    NetEaseMblog,
    RSS,
    QQZone,
    GoogleReader,
    YoudaoReader,
    Unknown,
};
