package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The subscription table. Its columns come from CommonColumns and BaseColumns.
 */
public final class Subscribe2 implements BaseColumns, CommonColumns  {
	private Subscribe2()  {}
	public static final String TABLE_NAME = "subscribe";
        
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.subscribe";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.subscribe";

    /**
     * Sorts on a column named seq; the leading space allows appending.
     */
    public static final String SORT_ORDER   = " seq ASC";

    public static int SUB_TYPE_LIBRARY = 1;
    public static int SUB_TYPE_USER = 0;
    
    public static int SUB_FLAG_0 = 0;
    public static int SUB_FLAG_1 = 1;
    
    /**
     * Copied from SUB_FLAG_0 once, at class initialisation; a later assignment to SUB_FLAG_0 does
     * not change it.
     */
    public static int DEFAULT_SUB_FLAG = SUB_FLAG_0;
}
