/*
 * Column names for image rows, implemented by Conver.
 */
package com.netease.pris.provider;

public interface ImageColumns {
	public static final String  UID             = "uid";
    public static final String	PATH            = "path"; 
    public static final String	UPDATED         = "updated";
    public static final String	IMAGE           = "image";
    /**
     * THUMN_IMAGE and THUMB_PATH are different columns, "thumn_image" and "thumb_path"; neither is
     * an alias of the other.
     */
    public static final String  THUMN_IMAGE     = "thumn_image";
    public static final String  THUMB_PATH      = "thumb_path";
    public static final String	TYPE            = "type";     
    public static final String	OTHER           = "other"; 
    public static final String  FLAG            =  "flag";
}
