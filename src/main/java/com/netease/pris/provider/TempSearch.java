package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Temporary search results; the columns come from SearchResultColumns.
 */
public final class TempSearch implements BaseColumns, SearchResultColumns{
	public static final String TABLE_NAME = "temp_search";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.temp_search";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.temp_search";
    
    /**
     * Mode and flag values are plain ints; nothing in this class checks them.
     */
    public static final int     MODE_0    = 0; 
    public static final int     MODE_1    = 1;  
    
    public static final int     FLAG_0    = 0;               
    public static final int     FLAG_1    = 1;   
}
