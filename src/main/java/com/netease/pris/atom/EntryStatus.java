/*
 * Determines the content type of an entry from a pris:entry_status element. getEntryStyle first
 * scans the comma-separated style attribute for a numeric code from 0 to 11 and converts it with
 * styleFromCode. Only if no such code is found does it fall back to matching the type attribute by
 * name. Anything left unrecognised ends as ENews, and getMultilayer reads a separate integer.
 */
package com.netease.pris.atom;

import android.text.TextUtils;

import com.netease.xml.XmlElement;

public class EntryStatus extends XmlElement {

    public static final String attrType = "type";

    public static final String attrMultilayer = "multilayer";

    public EntryStatus() {
        super("pris:entry_status");
    }
    
    /**
     * Maps numeric codes 0 to 11 to content types; for example, 3 gives EMBlog and 11 gives
     * EAudio. Any other code, including a negative one, gives ENews.
     */
    public static ContentType styleFromCode(int type) {
        ContentType contentType = ContentType.ENews;
        switch (type) {
            case 0:
                contentType = ContentType.ENews;
                break;
            case 1:
                contentType = ContentType.EAlbum;
                break;
            case 2:
                contentType = ContentType.EPIC_News;
                break;
            case 3:
                contentType = ContentType.EMBlog;
                break;
            case 4:
                contentType = ContentType.EIStyle;
                break;
            case 5:
                contentType = ContentType.EForum;
                break;
            case 6:
                contentType = ContentType.EEnglish;
                break;
            case 7:
                contentType = ContentType.EVideo;
                break;
            case 8:
                contentType = ContentType.EBook;
                break;
            case 9:
                contentType = ContentType.EMagazine;
                break;
            case 10:
                contentType = ContentType.ERss;
                break;
            case 11:
                contentType = ContentType.EAudio;
                break;
            default:;
        }
        return contentType;
    }

    public final String getStyle() {
        return getChildValue("style");
    }

    public final ContentType getEntryStyle() {
        ContentType contentType = ContentType.ENews;
        String styleString = getChildValue("style");
        // Tokens are tried left to right and the first usable one wins. For "x,15,3", "x" throws
        // NumberFormatException and is skipped, 15 is out of range, and 3 returns EMBlog.
        if (!TextUtils.isEmpty(styleString)) {
            String []splitString = styleString.split(",");
            for (int i = 0; i < splitString.length; ++i) {
                // Empty tokens are skipped before parsing: ",,4" splits into "", "" and "4", and
                // only "4" is parsed.
                if (splitString[i].length() > 0) {
                    try {
                        // Integer.parseInt does not trim, so a token such as " 3" throws and is
                        // skipped, not read as 3.
                        int style = Integer.parseInt(splitString[i]);
                        // This range matches the codes styleFromCode knows, so an out-of-range
                        // number moves on to the next token instead of returning ENews at once.
                        if (style >= 0 && style <= 11) {
                            return styleFromCode(style);
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }

        String typeString = getChildValue("type");
        if (!TextUtils.isEmpty(typeString)) {
            // Lower-casing makes the name match case-insensitive, so "Album" matches "album".
            typeString = typeString.toLowerCase();
            // The first character only narrows the choice; every branch except 'm' still needs an
            // exact match, and no match leaves ENews.
            switch (typeString.charAt(0)) {
                case 'a':
                    if (typeString.equals("album")) {
                        contentType = ContentType.EAlbum;
                    } else if (typeString.equals("audio")) {
                        contentType = ContentType.EAudio;
                    }
                    break;
                case 'n':
                    if (typeString.equals("news")) {
                        contentType = ContentType.ENews;
                    }
                    break;
                case 'm':
                    // For 'm' a suffix test is used, so a type starting with m and ending in mblog
                    // maps to EMBlog, and one ending in magazine maps to EMagazine.
                    if (typeString.endsWith("mblog")) {
                        contentType = ContentType.EMBlog;
                    } else if (typeString.endsWith("magazine")) {
                        contentType = ContentType.EMagazine;
                    }
                    break;
                case 'p':
                    if (typeString.equals("pic_news")) {
                        contentType = ContentType.EPIC_News;
                    }
                    break;
                case 'f':
                    if (typeString.equals("forum")) {
                        contentType = ContentType.EForum;
                    }
                    break;
                case 'i':
                    if (typeString.equals("istyle")) {
                        contentType = ContentType.EIStyle;
                    }
                    break;
                case 'e':
                    if (typeString.equals("english")) {
                        contentType = ContentType.EEnglish;
                    }
                    break;
                case 'v':
                    if (typeString.equals("video")) {
                        contentType = ContentType.EVideo;
                    }
                    break;
                case 'b':
                    if (typeString.equals("book")) {
                        contentType = ContentType.EBook;
                    }
                    break;
                case 'r':
                    if (typeString.equals("rss")) {
                        contentType = ContentType.ERss;
                    }
                    break;
                default:;
            }
        }

        // Still ENews here unless a style code was missing and a type name matched.
        return contentType;
    }

    /**
     * Defaults to 0 via getInt.
     */
    public final int getMultilayer() {
        return getInt(attrMultilayer, 0);
    }
}
