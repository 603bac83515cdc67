package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Search history table. TIMESTAMP comes from ContentColumns.
 */
public final class Search implements BaseColumns, ContentColumns {

	public static final String TABLE_NAME = "search";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.search";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.search";
 
    /**
     * The default sort order for this table
     */
    public static final String SORT_DESC  = " "+TIMESTAMP+" DESC";
    public static final String SORT_ASC   = " "+TIMESTAMP+" ASC";
    /**
     * A row-count value; this class does not apply it.
     */
    public static final int    MAX_ROWS   = 200;
}
