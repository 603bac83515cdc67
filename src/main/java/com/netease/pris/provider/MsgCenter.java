package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Message table under PRIS_HD. Its columns are declared here rather than in a shared columns
 * interface.
 */
public final class MsgCenter implements BaseColumns  {
	public static final String TABLE_NAME = "msgcenter";
	
	
	/**
	 * ACCOUNT is declared directly, so it is separate from the ACCOUNT constants in the shared
	 * interfaces.
	 */
	public static final String	ACCOUNT              = "account";	
	public static final String	MSG_ID                = "msgid";
	public static final String	PUSH_ID               = "pushid";   
	public static final String	PUSH                 = "push";  
	public static final String	MESSAGE              = "message";   
	public static final String  READ                  = "read";	
	public static final String 	RESERVE               = "reserve";
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/"+TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of rows.
     */
    static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.netease.msgcenter";

    /**
     * The MIME type of a single row of {@link #CONTENT_URI}.
     */
    static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.netease.msgcenter";
}
