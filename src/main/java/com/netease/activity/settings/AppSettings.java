package com.netease.activity.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: SettingsKeys kept in one SharedPreferences file.
 */
public class AppSettings implements SettingsKeys {

	public static final String PREFS_NAME = "pris_settings";

	private final SharedPreferences prefs;

	public AppSettings(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public long getLong2(String key, long def) {
		return prefs.getLong(key, def);
	}

	public boolean getBoolean2(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public int getInt2(String key, int def) {
		return prefs.getInt(key, def);
	}

	public float getFloat2(String key, float def) {
		return prefs.getFloat(key, def);
	}

	public void putLong2(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void putBoolean2(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void putInt2(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void putFloat2(String key, float value) {
		prefs.edit().putFloat(key, value).commit();
	}
}
