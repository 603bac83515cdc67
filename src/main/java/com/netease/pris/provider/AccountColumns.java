/*
 * Column names for the account table. Account implements this interface, so callers read these
 * names as Account.NAME, Account.PASSWORD and so on.
 */
package com.netease.pris.provider;

public interface AccountColumns {
    public static final String NAME         = "name";
    public static final String PASSWORD     = "password";
    public static final String LAST_LOGIN   = "last_login";
    /**
     * The stored column name is the literal "auot_login", so queries should use this constant
     * rather than retyping the name.
     */
    public static final String AUTO_LOGIN   = "auot_login";	
    public static final String MAIN         = "main";
    public static final String OTHER        = "other";        
    public static final String FIRST_LOGIN  = "first_login"; 
    public static final String REFRESH      = "refresh";
    public static final String ETYPE        = "etype";
    public static final String NICKNAME     ="nickname";
}
