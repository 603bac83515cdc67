/*
 * PrefsStore backed by Android SharedPreferences. Each call opens the named file in MODE_PRIVATE
 * from the stored context, then reads from it or edits it and commits synchronously. Each
 * constructor call replaces the static instance, so getInstance returns the most recently built
 * store, or null before any is built.
 */
package com.netease.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore implements PrefsStore {
	Context context;
	private static PrefsStore instance;
	public SharedPrefsStore(Context context){
		this.context=context;
		instance=this;
	}

	public static PrefsStore getInstance(){
		return instance;
	}

	@Override
	public String getString(String preferanceName, String key, String def) {
		SharedPreferences sharedPreferences = this.context.getSharedPreferences(preferanceName, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key,def);
	}

	@Override
	public void clear(String preferanceName) {
		SharedPreferences sharedPreferences = this.context.getSharedPreferences(preferanceName, Context.MODE_PRIVATE);
		// commit() writes to disk before returning, so the change is saved when this method ends.
		sharedPreferences.edit().clear().commit();
	}

	@Override
	public void remove(String preferanceName, String key) {
		SharedPreferences sharedPreferences = this.context.getSharedPreferences(preferanceName, Context.MODE_PRIVATE);
		sharedPreferences.edit().remove(key).commit();
	}

	@Override
	public void putString(String preferanceName, String key, String value) {
		SharedPreferences sharedPreferences = this.context.getSharedPreferences(preferanceName, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(key,value).commit();
	}
}
