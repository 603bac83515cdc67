/*
 * Defines the tmp_subscribe_item table, its CREATE TABLE statement and the URI under the temporary
 * authority through which TmpContentProvider serves it.
 */
package com.netease.pris.provider.tmp;

import android.net.Uri;
import android.provider.BaseColumns;

import com.netease.pris.provider.auth.Authorities;

public interface SubscribeItemContract extends BaseColumns,SubscribeColumns {
	
	public static final String TABLE_NAME = "tmp_subscribe_item";
	/**
	 * Each uid and url pair is unique; inserting a row with an existing pair deletes the old row
	 * and adds the new one, so the replacement receives a new _id.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
			+ " ( "
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ "uid" + " TEXT NOT NULL, " 
			+ "title" + " TEXT,"
			+ "content" + " TEXT, " 
			+ "img" + " TEXT," 
			+ "img_thumb" + " TEXT," 
			+ "e_style" + " TEXT," 
			+ "e_style_main" + " INTEGER," 
			+ "custom" + " TEXT," 
			+ "custom_id" + " TEXT,"
			+ "link" + " TEXT," 
			+ "subscribed" + " BOOL default false," 
			+ "status" + " INTEGER," 
			+ CUSTOM_HREF + " TEXT," 
			+ "rank" + " REAL default 0," 
			+ "sub_count" + " INTEGER," 
			+ "summary" + " TEXT," 
			+ "update_freq" + " TEXT," 
			+ URL2	+ " INTEGER default 0," 
			+ SUBSCRIBE + " BOOL default false," 
			+ PREVIEW + " TEXT," 
			+ C_RANK_MAX + " REAL default 0," 
			+ B_STATE + " INTEGER," 
			+ B_AUTHOR + " TEXT," 
			+ B_CATEGORY + " TEXT," 
			+ B_INFO + " TEXT, " 
			+ "UNIQUE (" + "uid" + "," + URL2 + ") ON CONFLICT REPLACE ) ";
	final static String SORT_ORDER_GP = "gp ASC";
	public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.TMP_AUTH_AUTHORITY + "/" + TABLE_NAME);
}
