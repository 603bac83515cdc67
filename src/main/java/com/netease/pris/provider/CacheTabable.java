package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The cache table. Its TIMESTAMP comes from CacheColumns and its _ID from BaseColumns.
 */
public final class CacheTabable implements BaseColumns, CacheColumns  {
	private CacheTabable()  {}
	public static final String TABLE_NAME = "cachetabable";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.cachetabable";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.cachetabable";

    /**
     * The default sort order for this table
     */
    public static final String SORT_DESC = " "+TIMESTAMP+" DESC";	
    /**
     * Like SORT_DESC, this starts with a space so it can be appended directly after other SQL.
     */
    public static final String SORT_ASC  = " "+TIMESTAMP+" ASC";
}
