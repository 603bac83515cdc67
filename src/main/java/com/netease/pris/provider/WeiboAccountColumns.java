/*
 * Column names for the weibo_account table, implemented by WeiboAccount.
 */
package com.netease.pris.provider;

public interface WeiboAccountColumns {
    public static final String ACCOUNT      = "account";
    public static final String NAME         = "name";
    public static final String LAST_LOGIN   = "last_login";
    public static final String TYPE_WEIBO   = "type_weibo";     
    public static final String OTHER        = "other";
    
    /**
     * These are compile-time string constants inlined into callers, so a renamed value reaches
     * only callers that are recompiled.
     */
    public static final String TOKEN_WEIBO = "token_weibo";
    public static final String SECRET_WEIBO = "secret_weibo";
    public static final String MAIN_URL = "main_url";
    public static final String PORTRAIT_URL = "portrait_url";
    public static final String P_TYPE = "p_type";
    public static final String SYNC_TIME = "sync_time";
    public static final String SYNC_ED = "sync_ed";
    public static final String VALID = "valid";
}
