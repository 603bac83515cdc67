package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Bookmark table under BOOK_PAD. A mark points at CHAPTER, PARAGRAPH and WORD, with PERCENTAGE as
 * a position.
 */
public final class BookMarks implements BaseColumns  {
	public static final String TABLE_NAME = "BookMarks";
	
	/**
	 * ID ("id") is distinct from BaseColumns._ID ("_id").
	 */
	public static final String ID                 = "id";
	public static final String ACCOUNT_NAME       = "account_name";
	public static final String BOOK_ID            = "book_id";
	public static final String BOOKMARK_TEXT      = "bookmark_text";
	public static final String CHAPTER            = "chapter";
	public static final String PARAGRAPH          = "paragraph";
	public static final String WORD               = "word";
	public static final String PERCENTAGE         = "percentage";
	public static final String CREATION_TIME      = "creation_time";
	public static final String MODIFICATION_TIME  = "modification_time";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.BOOK_PAD_AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.BookMarks";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.BookMarks";
}
