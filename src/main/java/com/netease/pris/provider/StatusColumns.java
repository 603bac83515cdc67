/*
 * Column names for article_status, implemented by ArticleStatus, whose SORT_DESC puts the largest
 * TIMESTAMP first.
 */
package com.netease.pris.provider;

public interface StatusColumns {
	public static final String  UID           = "uid"; 
    public static final String	ACCOUNT       = "account";  
    public static final String	TIMESTAMP     = "timestamp";   
    public static final String	STATUS        = "status";       
    public static final String	OTHER         = "other";     
}
