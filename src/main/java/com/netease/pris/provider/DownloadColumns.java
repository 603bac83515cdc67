/*
 * Column names for download rows; Fonts implements this interface, so Fonts.URL and Fonts.PATH are
 * "url" and "path".
 */
package com.netease.pris.provider;

public interface DownloadColumns {
    public static final String  NAME     = "name";
    public static final String	DESC     = "desc";    
    public static final String  LEN      = "len";
    public static final String  MD       = "md";
    public static final String  URL      = "url";
    public static final String  PATH     = "path";
    public static final String	STATE    = "state";
}
