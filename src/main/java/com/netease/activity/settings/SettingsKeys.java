/*
 * Contract for a typed key-value settings store whose getters return the given default when a key
 * is missing, paired with setters for the same types. It also holds the key names shared by its
 * callers. Navigation gets an instance from RequestManager.getListener() to read and clear a
 * first-visit flag.
 */
package com.netease.activity.settings;

public interface SettingsKeys {

	public static final String KEY_TEXT_MODE_PATH = "text_mode_path";
	
	public static final String KEY_TEXT_MODE = "system_setting_text_mode";
	public static final String KEY_NIGHT_MODE = "system_setting_night_mode";
	public static final String KEY_OFFLINE = "system_setting_offline";
	
	public String getString(String key, String def);
	public long getLong(String key, long def);
	public boolean getBoolean(String key, boolean def);
	public int getInt(String key, int def);
	public float getFloat(String key, float def);
	public void putLong(String key, long value);
	public void putString(String key, String value);
	public void putBoolean(String key, boolean value);
	public void putInt(String key, int value);
	public void putFloat(String key, float value);
	
}
