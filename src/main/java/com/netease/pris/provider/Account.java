package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Account table; the column names come from AccountColumns.
 */
public final class Account implements BaseColumns, AccountColumns {
	
	public static final String TABLE_NAME = "account";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.account";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.account";
    
    /**
     * Mode and flag values are plain ints. FLAG_1 and FLAG_2 are not final.
     */
    public static final int     MODE_0    = 0; 
    public static final int     MODE_1    = 1;  
    
    public static int FLAG_1 = 1;
    public static int FLAG_2 = 2;
    
    
}
