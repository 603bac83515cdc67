/*
 * Names the config table, its MIME types and its content URI. The column names come from
 * KeyValueColumns.
 */
package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Config implements BaseColumns, KeyValueColumns {
	    public static final String TABLE_NAME = "config";
	    
	    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.config";
	    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.config";

	    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/" + TABLE_NAME);
	    
	    /**
	     * These type codes 0 to 2 are package-private, so only classes in
	     * com.netease.pris.provider can read them.
	     */
	    static final int TYPE_0 = 0;
	    static final int TYPE_1 = 1;        
	    static final int TYPE_2 = 2;           
}
