/*
 * Names the Book table and its column keys, and builds the URI and MIME types under which that
 * table is exposed; BookDatabaseHelper uses the same constants when it creates the table, so a
 * renamed column must match there.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.netease.pris.provider.auth.Authorities;

public final class BookContract implements BaseColumns {
    public static final String TABLE_NAME = "Book";

    public static final String ACCOUNT_NAME = "account_name";
    
    public static final String BOOK_ID = "book_id";
    
    public static final String VIP = "vip";
    
    public static final String PAYMENT = "payment";
    
    public static final String INTEGRITY = "integrity";
    
    public static final String SYNCED = "synced";
    
    public static final String CP = "cp";
    
    public static final String NN = "nn";
    
    public static final String DOWNLOAD_PRECENTAGE = "download_precentage";
    
    public static final String BOOK_UPDATED_TIME = "book_updated_time";
    
    public static final String READ_TIME = "read_time";
    
    public static final String READ_PRECENTAGE = "read_precentage";
    
    public static final String CHAPTER = "chapter";
    
    public static final String PARAGRAPH = "paragraph";
    
    public static final String WORD = "word";
    
    public static final String PRESET1 = "preset1";
    
    public static final String PRESET2 = "preset2";
    
    public static final String PRESET3 = "preset3";
    
    /**
     * The dir type describes a cursor over many Book rows and the item type a single row; both are
     * visible only inside this package.
     */
    static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.Book";
    static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.Book";
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.BOOK_PAD_AUTHORITY + "/" + TABLE_NAME);
}
