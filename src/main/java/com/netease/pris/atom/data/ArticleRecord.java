/*
 * Holds one article as a flat record built from either a database Cursor row or a parsed
 * AtomEntry. The Cursor constructor and the static Cursor helpers read columns by fixed index, so
 * the cursor must project COLUMNS in exactly that order. The static helpers let callers read one
 * column of the current row without building a record. Image width and height share one int, and
 * two bit flags share another. getType and getCategory both pick a ContentType from the
 * comma-separated style string and map it to one category bit.
 */
package com.netease.pris.atom.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ContentType;
import com.netease.pris.atom.EntryStatus;
import com.netease.pris.atom.ImageThumbnail;
import com.netease.pris.template.TemplateStrings;

import java.util.Date;

public class ArticleRecord {
    /**
     * Each index is the previous one plus one, so these must stay in the same order as COLUMNS,
     * ending with TYPE at 20.
     */
    private static final int ID = 0;
    private static final int UID = ID + 1;
    private static final int TITLE = UID + 1;
    private static final int AUTHOR = TITLE + 1;
    private static final int CONTENT = AUTHOR + 1;
    private static final int DURATION = CONTENT + 1;
    private static final int STYLE = DURATION + 1;
    private static final int IMG_THUMB = STYLE + 1;
    private static final int IMG = IMG_THUMB + 1;
    private static final int IMG_SIZE = IMG + 1;
    private static final int TIME = IMG_SIZE + 1;
    private static final int LINK = TIME + 1;
    private static final int READ = LINK + 1;
    private static final int TEMPLATE = READ + 1;
    private static final int SUB_TITLE = TEMPLATE + 1;
    private static final int SUB_ID = SUB_TITLE + 1;
    private static final int USER = SUB_ID + 1;
    private static final int USER_IMG = USER + 1;
    private static final int R_USER = USER_IMG + 1;
    private static final int R_USER_IMG = R_USER + 1;
    private static final int TYPE = R_USER_IMG + 1;

    /**
     * Reads use the index constants, not names, so a Cursor handed to this class needs these
     * columns in exactly this order.
     */
    public static String[] COLUMNS = { "_id", // ID 0
            "uid", // 1
            "title", // 2
            "author", // 3
            "content", // 4
            "duration", // 5
            "e_style", // 6
            "img_thumb", // 7
            "img", // 8
            "img_size", // 9
            "time", // 10
            "link", // 11
            "read", // 12
            "templete", // 13
            "sub_title", // 14
            "sub_id", // 15
            "user", // 16
            "user_img", // 17
            "r_user", // 18
            "r_user_img", // 19
            "type" // 20
    };

    private int id;
    private String uid;
    private String title;
    private String author;
    private String content;
    private int duration;
    private String style;
    private String thumbnail;
    private String image;
    // width in the high 16 bits, height in the low 16 bits
    private int imageSize;
    private long time;
    private String link;
    private boolean read;
    private String template;
    private String subTitle;
    private String subId;
    private String user;
    private String userImg;
    private String reUser;
    private String reUserImg;
    // bit 1: has a reposted user, bit 2: downloaded
    private int flags;

    /**
     * Stays null when time is 0 or less, or when the entry had no updated date.
     */
    private Date date;

    /**
     * Filled only when the two-argument constructor is called with raw true.
     */
    private String raw;

    public ArticleRecord(Cursor cursor) {
        id = cursor.getInt(ID);
        uid = cursor.getString(UID);
        title = cursor.getString(TITLE);
        author = cursor.getString(AUTHOR);
        content = cursor.getString(CONTENT);
        duration = cursor.getInt(DURATION);
        style = cursor.getString(STYLE);
        thumbnail = cursor.getString(IMG_THUMB);
        image = cursor.getString(IMG);
        imageSize = cursor.getInt(IMG_SIZE);
        time = cursor.getLong(TIME);
        // A stored time of 0 or less means no date, so date stays null.
        if (time > 0) {
            date = new Date(time);
        }
        link = cursor.getString(LINK);
        // Any nonzero value in the read column counts as read.
        read = cursor.getInt(READ) != 0;
        template = cursor.getString(TEMPLATE);
        subTitle = cursor.getString(SUB_TITLE);
        subId = cursor.getString(SUB_ID);
        user = cursor.getString(USER);
        userImg = cursor.getString(USER_IMG);
        reUser = cursor.getString(R_USER);
        reUserImg = cursor.getString(R_USER_IMG);
        flags = cursor.getInt(TYPE);
    }

    public ArticleRecord(AtomEntry entry) {
        this(entry, false);
    }

    public ArticleRecord(AtomEntry entry, boolean raw) {
        uid = entry.getId();
        title = entry.getTitle();
        author = entry.getAuthorName();
        content = entry.getContent();
        duration = entry.getVideoDuration();
        style = entry.getEntryStatus();
        thumbnail = entry.getLinkHref(ApiAction.EConverThumbnail);
        ImageThumbnail it = entry.getImageThumbnail();
        if (it != null) {
            image = it.getHref();
            // Width goes in the high 16 bits and height in the low 16. For example, 640 by 480
            // packs to 41943520, and getWidth and getHeight recover 640 and 480. Each value needs
            // to fit in 16 bits to come back unchanged.
            imageSize = (it.getWidth() << 16) | it.getHeight();
        }
        // Without an updated date, time keeps its default 0, which the Cursor constructor and
        // getTime read back as no date.
        if (entry.getUpdated() != null && entry.getUpdated().getDate() != null) {
            date = entry.getUpdated().getDate();
            time = date.getTime();
        }
        link = entry.getLinkHref(ApiAction.EAlernate);
        read = entry.isMarked();
        template = entry.getTemplateHref();
        user = entry.getMblogForwardContent();
        userImg = entry.getMblogForwardImage();
        reUser = entry.getMblogForwardAuthor();
        reUserImg = entry.getMblogForwardLink();
        // flags starts at 0 here. Bit 2 follows the entry's customization, and bit 1 is set when a
        // reposted author is present.
        setDownloaded(entry.hasCustomization());
        setHasReUser(!TextUtils.isEmpty(reUser));
        if (raw) {
            this.raw = entry.toString();
        }
    }

    public static int getWidth(Cursor cursor) {
        // The mask drops the sign bits that >> copies in when the stored int is negative, so a
        // width of 0x8000 or more still comes back positive.
        return ((cursor.getInt(IMG_SIZE) >> 16) & 0xFFFF);
    }

    public static int getHeight(Cursor cursor) {
        // Keeps the low 16 bits only; the width in the high half is masked off.
        return (cursor.getInt(IMG_SIZE) & 0xFFFF);
    }

    /**
     * Sets or clears only bit 1, leaving the downloaded bit as it was.
     */
    private void setHasReUser(boolean has) {
        if (has) {
            flags |= 1;
        } else {
            flags &= ~1;
        }
    }

    public static String getTitle(Cursor cursor) {
        return cursor.getString(TITLE);
    }

    public static String getContent(Cursor cursor) {
        return cursor.getString(CONTENT);
    }

    public static String getAuthor(Cursor cursor) {
        return cursor.getString(AUTHOR);
    }

    public static Date getTime(Cursor cursor) {
        long time = cursor.getLong(TIME);
        // Same rule as the constructor: 0 or less gives null.
        return time > 0 ? new Date(time) : null;
    }

    public static String getImageUrl(Cursor cursor) {
        return TemplateStrings.toImageUrl(cursor.getString(IMG));
    }

    public static String getImageName(Cursor cursor) {
        return TemplateStrings.toThumbUrl(cursor.getString(IMG));
    }

    public static String getUser(Cursor cursor) {
        return cursor.getString(USER);
    }

    public static String getReUser(Cursor cursor) {
        return cursor.getString(R_USER);
    }

    public static String getUserImg(Cursor cursor) {
        return cursor.getString(USER_IMG);
    }

    public static String getReUserImg(Cursor cursor) {
        return cursor.getString(R_USER_IMG);
    }

    public static boolean hasSubTitle(Cursor cursor) {
        // Tests bit 1 of the flags stored in the type column.
        return (cursor.getInt(TYPE) & 1) != 0;
    }

    public static boolean hasImage(Cursor cursor) {
        return !TextUtils.isEmpty(cursor.getString(IMG));
    }

    /**
     * Does what getType followed by getCategoryValue does, but reads the style from the cursor.
     * The first comma-separated token that parses to an int from 0 to 11 picks the type, and other
     * tokens are skipped. For example, "x,3,5" tries x (NumberFormatException, ignored), then uses
     * 3 and stops.
     */
    public static int getCategory(Cursor cursor) {
        String style = cursor.getString(STYLE);
        ContentType type = null;
        if (style != null) {
            String[] sm = style.split(",");
            if (sm != null && sm.length > 0) {
                for (int i = 0; i < sm.length; i++) {
                    try {
                        int style_code = Integer.parseInt(sm[i]);
                        if (style_code >= 0 && style_code <= 11) {
                            type = EntryStatus.styleFromCode(style_code);
                            break;
                        }
                    } catch (NumberFormatException nfe) {

                    }
                }
            }
        }
        // No style, or no usable token, counts as ENews, which lands in the default 1 << 8
        // category.
        if (type == null) {
            type = ContentType.ENews;
        }
        int category = 0;
        // Each category is one distinct bit (0x100, 0x200, 0x400, 0x800 or 0x1000), so callers can
        // test it with a mask.
        switch (type) {
        case EAlbum:
        case EIStyle:
            category = 1 << 9;
            break;
        case EMBlog:
            category = 1 << 10;
            break;
        case EVideo:
        case EAudio:
            category = 1 << 11;
            break;
        case EMagazine:
        case EBook:
            category = 1 << 12;
            break;
        default:
            category = 1 << 8;
            break;
        }
        return category;
    }

    public static int getDuration(Cursor cursor) {
        return cursor.getInt(DURATION);
    }

    public static String getUid(Cursor cursor) {
        return cursor.getString(UID);
    }

    /**
     * Same token scan as getCategory; returns at the first code from 0 to 11 and falls back to
     * ENews.
     */
    public final ContentType getType() {
        if (style != null) {
            String[] sm = style.split(",");
            if (sm != null && sm.length > 0) {
                for (int i = 0; i < sm.length; i++) {
                    try {
                        int style_code = Integer.parseInt(sm[i]);
                        if (style_code >= 0 && style_code <= 11) {
                            return EntryStatus.styleFromCode(style_code);
                        }
                    } catch (NumberFormatException nfe) {

                    }
                }
            }
        }
        return ContentType.ENews;
    }

    /**
     * Same mapping as getCategory, applied to getType, so ERss and any type not listed get 1 << 8.
     */
    public int getCategoryValue() {
        int type = 0;
        switch (getType()) {
        case EAlbum:
        case EIStyle:
            type = 1 << 9;
            break;
        case EMBlog:
            type = 1 << 10;
            break;
        case EVideo:
        case EAudio:
            type = 1 << 11;
            break;
        case EMagazine:
        case EBook:
            type = 1 << 12;
            break;
        default:
            type = 1 << 8;
            break;
        }
        return type;
    }

    public boolean isAudioVideo() {
        // 0x800 is the 1 << 11 bit that EVideo and EAudio map to.
        return (getCategoryValue() & 0x800) != 0;
    }

    public boolean isAlbum() {
        // 0x200 is 1 << 9, shared by EAlbum and EIStyle.
        return (getCategoryValue() & 0x200) != 0;
    }

    public boolean isRss() {
        return getType() == ContentType.ERss;
    }

    public boolean isMblog() {
        // 0x400 is 1 << 10, the EMBlog bit.
        return (getCategoryValue() & 0x400) != 0;
    }

    public String getPlainTitle() {
        return TemplateStrings.toThumbUrl(getImage());
    }

    public String getTitleFormatted() {
        return TemplateStrings.toThumbUrl(getImage());
    }

    public String getAuthorFormatted() {
        return TemplateStrings.toImageUrl(getImage());
    }

    public String getTimeFormatted() {
        return TemplateStrings.toFullWidthUrl(getImage());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSubTitle(String subId) {
        this.subTitle = subId;
    }

    /**
     * Sets or clears only bit 2, keeping the reposted-user bit.
     */
    public void setDownloaded(boolean download) {
        if (download) {
            flags |= 2;
        } else {
            flags &= ~2;
        }
    }

    public String getUid() {
        return uid;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public int getDuration() {
        return duration;
    }

    public String getStyle() {
        return style;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getImage() {
        return image;
    }

    public int getImageSize() {
        return imageSize;
    }

    public int getHeight() {
        return imageSize & 0xFFFF;
    }

    public int getWidth() {
        // Same unpacking as the static getWidth, applied to the stored imageSize.
        return (imageSize >> 16) & 0xFFFF;
    }

    public long getTimeMillis() {
        return time;
    }

    public String getLink() {
        return link;
    }

    public boolean isRead() {
        return read;
    }

    public String getTemplate() {
        return template;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubId() {
        return subId;
    }

    public String getUser() {
        return user;
    }

    public String getUserImg() {
        return userImg;
    }

    public String getReUser() {
        return reUser;
    }

    public String getReUserImg() {
        return reUserImg;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isDownloaded() {
        return (flags & 2) != 0;
    }

    public boolean hasReUser() {
        return (flags & 1) != 0;
    }

    public String getRawData() {
        return raw;
    }
}
