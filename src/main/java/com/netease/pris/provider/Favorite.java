package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Favorites table with a private constructor; the columns come from FileColumns.
 */
public final class Favorite implements BaseColumns, FileColumns {
	private Favorite()  {}
	public static final String TABLE_NAME = "favorite";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.favorite";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.favorite";
    
    /**
     * The default sort order for this table
     */
    public static final String SORT_DESC = "timestamp DESC";	
    /**
     * These orders have no leading space, unlike CacheTabable and Search; add one before
     * appending.
     */
    public static final String SORT_ASC  = "timestamp ASC";   
    /**
     * A row-count value; this class does not apply it.
     */
    public static final int MAX_ROWS = 500;
    
}
