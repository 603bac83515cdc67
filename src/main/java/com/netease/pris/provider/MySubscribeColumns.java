/*
 * Adds per-account columns to SubscribeBaseColumns; TmpMySubscribe uses both sets to build its
 * CREATE TABLE statement.
 */
package com.netease.pris.provider;

public interface MySubscribeColumns extends SubscribeBaseColumns {
	public static final String	UPDATED		= "updated";
	public static final String  NEED_UPDATE	= "need_update";
	public static final String  PAGE_URL	= "page_url";
	public static final String  ACCOUNT		= "account";
	/**
	 * TmpMySubscribe's sort strings spell "seq" and "status" literally, so renaming SEQ or the
	 * inherited STATUS would not change those sorts.
	 */
	public static final String  SEQ		= "seq";   	
	public static final String  GP_NAME	= "gp_name"; 
	public static final String  OFFLINE	= "offline";
	public static final String  OFF_LEVEL	= "off_level";
	public static final String  LAST_AID	= "lastaid";
	public static final String  OLD_IMG     = "old_img";
	public static final String  REFRESH      = "refresh";
	}
