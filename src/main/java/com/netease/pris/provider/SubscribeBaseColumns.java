/*
 * Column names shared by subscription rows. BookColumns and MySubscribeColumns both inherit them,
 * so both use one spelling of each name.
 */
package com.netease.pris.provider;

public interface SubscribeBaseColumns {
	public static final String	UID				= "uid"; 
	public static final String	TITLE			= "title";
	public static final String	CONTENT			= "content";
	public static final String IMG				= "img";
	public static final String IMG_THUMB		= "img_thumb";
	public static final String E_STYLE			= "e_style";
	public static final String E_STYLE_MAIN		= "e_style_main";
	public static final String LINK				= "link";
	/**
	 * This value is "subscribed", unlike SubscribeColumns.SUBSCRIBED, which is "subcribed".
	 */
	public static final String SUBSCRIBED		= "subscribed";
	public static final String STATUS			= "status";
	public static final String GP				= "gp";
	public static final String RANK				= "rank";
	public static final String SUB_COUNT		= "sub_count";
	public static final String SUMMARY		= "summary";
	public static final String UPDATE_FREQ		= "update_freq";
	public static final String CUSTOM			= "custom";
	public static final String CUSTOM_ID		= "custom_id";
	/**
	 * TmpMySubscribe.SORT_STATUS_OTIME_SEQ spells last_otime literally, so renaming this value
	 * would not update that sort.
	 */
	public static final String LAST_OTIME		= "last_otime";
}
