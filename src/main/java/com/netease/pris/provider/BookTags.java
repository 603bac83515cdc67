/*
 * Names the BookTags table, its columns and its content URI, which is built on
 * Authorities.BOOK_PAD_AUTHORITY rather than Authorities.AUTHORITY.
 */
package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Columns record a chapter, a start and an end position each given as a paragraph and a word, a
 * color, two texts, a percentage and two times, keyed by account and book.
 */
public final class BookTags implements BaseColumns  {
	public static final String TABLE_NAME = "BookTags";
	
	/**
	 * ID is the column "id", separate from the inherited _ID column "_id", so code must use
	 * whichever one the table actually has.
	 */
	public static final String ID                 = "id";
	public static final String ACCOUNT_NAME       = "account_name";
	public static final String BOOK_ID            = "book_id";
	public static final String SELECT_TEXT        = "select_text";
	public static final String CHAPTER            = "chapter";
	/**
	 * BEGIN_* and END_* are separate columns, so a range is stored as four values, not one.
	 */
	public static final String BEGIN_PARAGRAPH    = "begin_paragraph";
	public static final String BEGIN_WORD         = "begin_word";
	public static final String END_PARAGRAPH      = "end_paragraph";
	public static final String END_WORD           = "end_word";
	public static final String TAG_COLOR          = "tag_color";
	public static final String MARK_TEXT          = "mark_text";
	public static final String PERCENTAGE         = "percentage";
	public static final String CREATE_TIME        = "create_time";
	public static final String MODIFICATION_TIME  = "modification_time";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.BOOK_PAD_AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.BookTags";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.BookTags";
}
