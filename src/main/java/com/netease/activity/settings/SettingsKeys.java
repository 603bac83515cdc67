package com.netease.activity.settings;

/**
 * Typed settings accessors; each getter takes def as its fallback, and the KEY_ constants name
 * entries shared across screens.
 */
public interface SettingsKeys {

	public static final String KEY_TEXT_MODE_PATH = "text_mode_path";
	
	public static final String KEY_TEXT_MODE = "system_setting_text_mode";
	public static final String KEY_NIGHT_MODE = "system_setting_night_mode";
	public static final String KEY_OFFLINE = "system_setting_offline";
	
	public String getString(String key, String def);
	public long getLong2(String key, long def);
	public boolean getBoolean2(String key, boolean def);
	public int getInt2(String key, int def);
	public float getFloat2(String key, float def);
	public void putLong2(String key, long value);
	public void putString(String key, String value);
	public void putBoolean2(String key, boolean value);
	public void putInt2(String key, int value);
	public void putFloat2(String key, float value);
	
}
