/*
 * Column names for search-result rows, implemented by TempSearch.
 */
package com.netease.pris.provider;

public interface SearchResultColumns {
	public static final String  ACCOUNT       ="account";
    public static final String	UID           = "uid"; 
    public static final String	TITLE         = "title";
    public static final String	CONTENT       = "content";   
    public static final String	UPDATED       = "updated";  
    /**
     * The stored names are "subcribed" and "subcribable". SubscribeBaseColumns.SUBSCRIBED is
     * "subscribed", so the two constants are not interchangeable.
     */
    public static final String  SUBSCRIBED    = "subcribed";
    public static final String  SUBSCRIBABLE  = "subcribable";
    public static final String  RANK          = "rank";
    public static final String	OTHER         = "other";     
}
