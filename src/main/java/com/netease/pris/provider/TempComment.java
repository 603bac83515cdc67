package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Temporary comment table. Columns come from CommentColumns; the MIME constants are
 * package-private.
 */
public final class TempComment implements BaseColumns, CommentColumns {
	public static final String TABLE_NAME = "temp_comment";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.temp_comment";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.temp_comment";
}
