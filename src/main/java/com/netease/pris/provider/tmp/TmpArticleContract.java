/*
 * Defines the tmp_article table from the ArticleColumns names, with URIs for reaching it through
 * TmpContentProvider.
 */
package com.netease.pris.provider.tmp;

import android.net.Uri;
import android.provider.BaseColumns;

import com.netease.pris.provider.auth.Authorities;

public interface TmpArticleContract extends BaseColumns,ArticleColumns {
	public static final String TABLE_NAME = "tmp_article";
	/**
	 * A row whose uid and sub_id_hash match an existing row is discarded by ON CONFLICT IGNORE, so
	 * the first stored copy wins, unlike tmp_subscribe_item, where the newer row replaces the
	 * older.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME
			+ " ( "
			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ UID + " TEXT NOT NULL, " 
			+ TITLE + " TEXT,"
			+ AUTHOR	+ " TEXT, " 
			+ CONTENT + " TEXT," 
			+ DURATION + " INTEGER default 0," 
			+ E_STYLE + " TEXT," 
			+ FAVORITED + " BOOL default false," 
			+ IMG_THUMB	+ " TEXT," 
			+ IMG + " TEXT," 
			+ IMG_SIZE + " INTEGER default 0," 
			+ TIME + " INTEGER default 0," 
			+ LINK + " TEXT," 
			+ READ + " BOOL default false," 
			+ TEMPLETE + " TEXT," 
			+ SUB_TITLE + " TEXT," 
			+ SUB_ID + " TEXT," 
			+ SUB_ID_HASH + " INTEGER default 0," 
			+ USER + " TEXT," 
			+ USER_IMG + " TEXT," 
			+ R_USER + " TEXT," 
			+ R_USER_IMG + " TEXT," 
			+ TYPE + "  INTEGER default 0," 
			+ DETAIL + " TEXT," 
			+ OTHER + " TEXT, "
			+ "UNIQUE (" + UID + "," + SUB_ID_HASH + ") ON CONFLICT IGNORE ) ";
	public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.TMP_AUTH_AUTHORITY + "/" + TABLE_NAME);

	public static final Uri CONTENT_URI_MULTI = Uri.parse("content://" + Authorities.TMP_AUTH_AUTHORITY + "/" + TABLE_NAME + "/multi");
}
