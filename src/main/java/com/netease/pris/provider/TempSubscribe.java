package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Temporary subscription table. The table name is spelled "temp_subcribe", and URI and MIME
 * strings use the same spelling.
 */
public final class TempSubscribe implements BaseColumns, SubscribeColumns {
	public static final String TABLE_NAME = "temp_subcribe";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.temp_subcribe";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.temp_subcribe";
    
    /**
     * Mode and flag values are plain ints; nothing in this class checks them.
     */
    public static final int     MODE_0    = 0; 
    public static final int     MODE_1    = 1;  
    
    public static final int     FLAG_0    = 0;               
    public static final int     FLAG_1    = 1;           
}
