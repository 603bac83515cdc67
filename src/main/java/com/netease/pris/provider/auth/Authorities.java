/*
 * Holds the content provider authority strings and a search activity class name used by the
 * provider packages.
 */
package com.netease.pris.provider.auth;

public interface Authorities {
	String AUTHORITY = "prisHD";
	String SEARCH_ACTIVITY = "com.netease.pris.hd.activity.SearchActivity";
	String CUSTOM_PAD_AUTHORITY = "custom_android_pad_authority";
	// 小说数据库表读写权限
	String BOOK_PAD_AUTHORITY = "book_pad_authority";
	// 临时表权限
	public static final String TMP_AUTH_AUTHORITY = "tmp_auth_hd";
}
