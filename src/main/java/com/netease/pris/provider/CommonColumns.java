/*
 * Shared column name constants, such as uid, account, title and the off and off_level pair; the
 * interface holds only constants, so implementing it just brings these names into scope.
 */
package com.netease.pris.provider;

/**
 * 基本的内容：帐号+uid+查询基本信息
 */
public interface CommonColumns {
	public static final String UID = "uid";
	public static final String ACCOUNT = "account";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String TYPE = "type";
	public static final String SEQ = "seq";
	public static final String OTHER = "other";
	public static final String UPDATED = "updated";
	public static final String REFRESH = "refresh";
	public static final String E_TYPE = "e_type";
	
	public static final String OFF = "off";
	public static final String OFF_LEVEL = "off_level";
}
