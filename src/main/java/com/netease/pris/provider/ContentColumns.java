/*
 * Column names for the search table; Search builds its timestamp sort orders from TIMESTAMP.
 */
package com.netease.pris.provider;

public interface ContentColumns {

    public static final String	ACCOUNT       = "account";    
    public static final String	CONTENT       = "content";         
    public static final String	TIMESTAMP     = "timestamp";    
    public static final String	OTHER         = "other";     
}
