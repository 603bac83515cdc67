package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Image table; the path segment of CONTENT_URI is TABLE_NAME, so the two must change together.
 */
public final class Conver implements BaseColumns, ImageColumns {
	public static final String TABLE_NAME = "conver";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.conver";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.conver";
    
    /**
     * Mode values are plain ints; nothing in this class checks them.
     */
    public  static final int MODE_0 = 0;
    public  static final int MODE_1 = 1;    
}
