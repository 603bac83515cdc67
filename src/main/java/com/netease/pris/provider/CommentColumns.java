/*
 * Column names for comment rows. TempComment implements this interface, so callers reach them as
 * TempComment.UID, TempComment.ARTICLE_UID and so on.
 */
package com.netease.pris.provider;

public interface CommentColumns {
	public static final String  ACCOUNT       ="account";
    public static final String	UID           = "uid"; 
    public static final String  TITLE         = "title";     
    public static final String	UPDATED       = "updated";
    public static final String	CONTENT       = "content";   
    public static final String  USER          = "user";
    public static final String	ARTICLE_UID  = "article_uid";
    public static final String	OTHER         = "other";     
}
