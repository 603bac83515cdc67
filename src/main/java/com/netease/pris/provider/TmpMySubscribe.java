/*
 * Declares the tmp_my_subscribe table: its name, the SQL that creates it, two sort orders and its
 * content URI. Its columns come from MySubscribeColumns and SubscribeBaseColumns.
 */
package com.netease.pris.provider;

import com.netease.pris.provider.auth.Authorities;

import android.net.Uri;
import android.provider.BaseColumns;

public interface TmpMySubscribe extends BaseColumns,MySubscribeColumns {
	
	public static final String TABLE_NAME = "tmp_my_subscribe";
	
    /**
     * The default sort order for this table
     */
		
    public static final String SORT_STATUS_SEQ   = "status DESC, seq ASC ";
    /**
     * Like SORT_STATUS_SEQ, this puts higher status first and breaks ties by ascending seq, but it
     * orders by last_otime descending between the two.
     */
    public static final String SORT_STATUS_OTIME_SEQ   = "status DESC, last_otime DESC, seq ASC ";
    
    
	/**
	 * The clause UNIQUE (uid, account) ON CONFLICT REPLACE makes an insert with an existing uid
	 * and account delete the old row and store the new one, which gets a fresh _id. Under SQLite's
	 * type-affinity rules, the BOOL columns take NUMERIC affinity.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE "+ TABLE_NAME +" ( "
		+_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
       +UID                     + " TEXT NOT NULL, "
       +TITLE                   + " TEXT,"
       +CONTENT                 + " TEXT, "
       +IMG                     + " TEXT,"
       +IMG_THUMB               + " TEXT,"
       +E_STYLE                 + " TEXT,"
       +E_STYLE_MAIN            + " INTEGER,"
       +CUSTOM                  + " TEXT,"
       +CUSTOM_ID               +  " TEXT,"
       +LINK                    + " TEXT,"
       +SUBSCRIBED              + " BOOL default false,"
       +STATUS                  + " INTEGER,"
       +GP                      + " INTEGER,"
       +RANK                    + " REAL default 0,"
       +SUB_COUNT               + " INTEGER,"
       +SUMMARY           + " TEXT,"
       +UPDATE_FREQ             + " TEXT,"
	   +ACCOUNT                 + " TEXT NOT NULL default NONE,"
	   +SEQ                     + " INTEGER,"
       +GP_NAME                 + " TEXT,"
       +OFFLINE                 + " BOOL,"
       +OFF_LEVEL               + " INTEGER,"
       +LAST_AID                + " TEXT,"
       +OLD_IMG                 + " TEXT," 
       +REFRESH                 + " INTEGER," 
      
	   +UPDATED               + " INTEGER,"
		+NEED_UPDATE           + " BOOL,"
		+PAGE_URL              + " TEXT,"
		+LAST_OTIME            + " INTEGER,"
       +" UNIQUE ("+UID+","+ACCOUNT+") ON CONFLICT REPLACE"
	   +" ) ";
    

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/"+TABLE_NAME);   
    
}
