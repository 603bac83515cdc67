/*
 * Column names for the favorite table, which Favorite implements. Favorite's sort strings spell
 * "timestamp" literally, so renaming TIMESTAMP here would not change them.
 */
package com.netease.pris.provider;

public interface FileColumns {
	public static final String  ACCOUNT       ="account";
    public static final String	UID           = "uid"; 
    public static final String	TITLE         = "title";
    public static final String	TYPE          = "type";     
    public static final String	FILE          = "file";  
    public static final String  UPDATED       = "updated";
    public static final String  TIMESTAMP     = "timestamp";
    public static final String	OTHER         = "other";     
}
