/*
 * Reads, writes and deletes string config values through the Config content provider, matching
 * rows on the group_name and name columns. The shared instance uses the static context, which
 * setContext must set before any method runs; otherwise getContentResolver is called on null.
 */
package com.netease.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.netease.pris.provider.Config;

public class ResolverStore {
	static Context context;
	static ResolverStore instance=null;

	/**
	 * Column order must match the index constants; only VALUE_INDEX (1, "value") is read.
	 */
	static final String[] projection = new String[] {
		"name",
		"value",
		"type"
	};

	static final int NAME_INDEX=0;
	static final int VALUE_INDEX=1;
	static final int TYPE_INDEX=2;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static ResolverStore getInstance(){
		if(instance==null){
			instance=new ResolverStore();
		}
		return instance;
	}
	
	public static void setContext(Context context){
		ResolverStore.context=context;
	}

	public void deleteValue(String group, String key){
		String where = "group_name = ? AND name = ?";
		// String.valueOf turns a null group or key into the text "null", which is then matched
		// literally.
		String[] whereArgs = new String[] {String.valueOf(group), String.valueOf(key)};
        ContentResolver cr = context.getContentResolver();
        cr.delete(Config.CONTENT_URI, where, whereArgs);
	}
	
	/**
	 * Always inserts a row with group_name, name and value; the type column is not written.
	 */
	public void saveValue(String group, String key, String value){
		ContentValues cv = new ContentValues();
		cv.put("group_name", group);
		cv.put("name", key);
		cv.put("value", value);
		ContentResolver cr = context.getContentResolver();
        cr.insert(Config.CONTENT_URI, cv);
	}
	
	/**
	 * Returns defVal when the query gives no cursor or no rows. If several rows match, the first
	 * one wins, and the cursor is closed in every case.
	 */
	public String loadValue(String group, String key,String defVal) {
		String value = defVal;
        String where = "group_name = ? AND name = ?";
        String[] whereArgs = new String[] {String.valueOf(group), String.valueOf(key)};
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(Config.CONTENT_URI, projection,where, whereArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
        	value = cursor.getString(VALUE_INDEX);
        }
        if (cursor != null) {
            cursor.close();
        }
        return value;
    }
}
