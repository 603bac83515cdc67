package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Article status table with a private constructor. The columns come from StatusColumns, and
 * SORT_DESC puts the newest timestamp first.
 */
public final class ArticleStatus implements BaseColumns, StatusColumns {
	private ArticleStatus()  {}
	public static final String TABLE_NAME = "article_status";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.article_status";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.article_status";
    
    /**
     * The default sort order for this table
     */
    public static final String SORT_DESC  = " "+TIMESTAMP +" DESC";
    
    public  static final int     MODE_0           = 0;
    public  static final int     MODE_1           = 1;
    /**
     * A row-count value; this class does not apply it.
     */
    public  static final int     MAX_ROWS         = 1000;
    
    
    
}
