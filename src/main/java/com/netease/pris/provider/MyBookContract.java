/*
 * Defines the tmp_my_book table: its CREATE TABLE text, its URI under the main authority and two
 * ready-made sort orders, with further column constants inherited from BaseColumns and
 * BookColumns.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.netease.pris.provider.auth.Authorities;

public interface MyBookContract extends BaseColumns, BookColumns {
    /**
     * Rows are unique per uid and account pair; inserting an existing pair replaces the old row.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE tmp_my_book ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, title TEXT,content TEXT, img TEXT,img_thumb TEXT,e_style_main INTEGER,e_style TEXT,link TEXT,subscribed BOOL default false,status INTEGER,gp INTEGER,rank REAL default 0,sub_count INTEGER,summary TEXT,update_freq TEXT,account TEXT NOT NULL default NONE,b_author TEXT,seq INTEGER,gp_name TEXT,book_state INTEGER,updated INTEGER,refresh INTEGER,translator TEXT,page_url TEXT,mime TEXT,buyhref TEXT,paydesc TEXT,last_otime INTEGER, UNIQUE (uid,account) ON CONFLICT REPLACE ) ";
    public static final String TMP_TABLE_NAME = "tmp_my_book";

    public static final Uri CONTENT_URI = Uri.parse("content://" + Authorities.AUTHORITY + "/"
            + TMP_TABLE_NAME);

    public static final String SORT_ORDER_STATUS_SEQ = "status DESC, seq ASC ";
    /**
     * Same as SORT_ORDER_STATUS_SEQ, but among rows of equal status the latest last_otime comes
     * first before seq decides.
     */
    public static final String SORT_ORDER_STATUS_TIME_SEQ = "status DESC, last_otime DESC, seq ASC ";
}
