/*
 * Reads and writes the app's settings by key in one private SharedPreferences file. Each getter
 * returns def when the key is absent, and each put commits before it returns.
 */
package com.netease.activity.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: SettingsKeys kept in one SharedPreferences file.
 */
public class AppSettings implements SettingsKeys {

	/**
	 * Every instance opens this same file, so renaming it leaves the values already stored under
	 * the old name unread.
	 */
	public static final String PREFS_NAME = "pris_settings";

	private final SharedPreferences prefs;

	public AppSettings(Context context) {
		// MODE_PRIVATE keeps the file readable by this app only.
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public float getFloat(String key, float def) {
		return prefs.getFloat(key, def);
	}

	public void putLong(String key, long value) {
		// commit() writes to disk synchronously on the calling thread, so the value is stored when
		// the call returns.
		prefs.edit().putLong(key, value).commit();
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void putFloat(String key, float value) {
		prefs.edit().putFloat(key, value).commit();
	}
}
