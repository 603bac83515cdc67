/*
 * Column names for article rows, implemented by TempArticle, so that TempArticle.UID resolves to
 * "uid".
 */
package com.netease.pris.provider;

public interface ArticleColumns {
	/**
	 * These are compile-time string constants, so each value is inlined into callers; changing one
	 * needs those callers rebuilt.
	 */
	public static final String  ACCOUNT    ="account";
    public static final String	UID        = "uid";   
    public static final String  TITLE      = "title";     
    public static final String	UPDATED    = "updated";    
    public static final String	CONTENT    = "content";   
    public static final String  FILE       = "file";
    public static final String  STREAM     = "stream";
    public static final String  FAVORITE   = "favorite";
    public static final String	OTHER      = "other";
}
