/*
 * Column names uid, account and other, implemented by Offline.
 */
package com.netease.pris.provider;

public interface OwnerColumns {
	public static final String  UID           = "uid"; 
    public static final String	ACCOUNT       = "account";    
    public static final String	OTHER         = "other";     
}
