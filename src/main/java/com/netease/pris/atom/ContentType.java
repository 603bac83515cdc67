/*
 * Content kinds a feed reports; FeedDocument falls back to ENews.
 */
package com.netease.pris.atom;

public enum ContentType {
    EAlbum,
    ENews,
    EPIC_News,
    EVideo,
    EAudio,
    EMBlog,
    ERss,
    EIStyle,
    EForum,
    EEnglish,
    EBook,
    EMagazine,
};
