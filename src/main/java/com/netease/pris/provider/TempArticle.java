package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Temporary article table; its columns come from ArticleColumns.
 */
public final class TempArticle implements BaseColumns, ArticleColumns {
	public static final String TABLE_NAME = "temp_article";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.temp_article";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.temp_article";
    
    /**
     * Mode values are plain ints; nothing in this class checks them.
     */
    public static final int     MODE_0    = 0; 
    public static final int     MODE_1    = 1;    
}
