package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Ads table under PRIS_HD. Its columns are declared here, and the MIME constants are
 * package-private.
 */
public final class Ads implements BaseColumns  {
	public static final String TABLE_NAME = "ads";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.ads";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.ads";
    
    
    /**
     * URL_HASH is a separate column from UID and HREF; nothing in this class derives it.
     */
    public static final String  URL_HASH   = "url_hash";
    public static final String  UID        = "uid";
    public static final String  HREF       = "href";
    public static final String  TITLE      = "title";    
    public static final String  EXPIRES    = "expires";
    public static final String	CONTENT    = "content";   
    public static final String	OTHER      = "other";     
}
