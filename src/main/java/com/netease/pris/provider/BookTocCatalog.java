package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Served under the BOOK_PAD authority, not PRIS_HD. ID ("id") is a column separate from
 * BaseColumns._ID ("_id").
 */
public final class BookTocCatalog implements BaseColumns  {
	public static final String TABLE_NAME = "BookTocCatalog";
	
	public static final String ID                 = "id";
	public static final String ACCOUNT_NAME       = "account_name";
	public static final String BOOK_ID            = "book_id";
	public static final String CP                 = "cp";
	public static final String NN                 = "nn";
	public static final String CHAPTER_ID         = "chapter_id";
	public static final String VIP         		  = "vip";
	public static final String PAY_STATUS         = "pay_status";
	public static final String PLAY_ORDER         = "play_order";
	public static final String FILE_NAME          = "fileName";
	public static final String MD5                = "md5";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.BOOK_PAD_AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.BookTocCatalog";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.BookTocCatalog";
}
