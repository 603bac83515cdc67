package com.netease.pris.hd.app;

import com.netease.activity.settings.SettingsKeys;

/**
 * Keys of the app's settings store (PrisHDApp.getConfigCache()).
 */
public class ConfigPreferences {
	/** int brightness 0-100, -1 follows the system */
	public static final String LIGHT = "light";
	/** boolean keep the screen on */
	public static final String LIGHT_ALWAYS = "light_always";
	/** int 0-3 */
	public static final String FONT_SIZE = "font_size";
	/** int 0/1 */
	public static final String FONT = "font";
	public static final String FAV_YOUDAO = "fav_youdao";
	public static final String AUTO_REFRESH = "auto_refresh";
	/** int 0/1 */
	public static final String HOME_PAGE_SORT_MODE = "home_page_sort_mode";
	/** int 0/1 */
	public static final String TURN_PAGE_WAY = "turn_page_way";
	public static final String FIRST_ENTER_BOOK_CITY = "first_enter_book_city";
	public static final String CHECK_SCREEN_SIZE = "check_screen_size";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String PORT_WIDTH = "port_width";
	public static final String PORT_HEIGHT = "port_height";
	/** HttpConnection reads this key as a literal */
	public static final String SYSTEM_SETTING_OFFLINE = SettingsKeys.KEY_OFFLINE;
}
