/*
 * Column names for the cache table that CacheTabable implements; CacheTabable builds both of its
 * sort orders from TIMESTAMP.
 */
package com.netease.pris.provider;

public interface CacheColumns {
   public static final String ACCOUNT = "account";
   public static final String URL = "url";	
   public static final String FILEPATH = "filepath";
   public static final String LASTMODIFY = "lastmodify";
   public static final String ETAG = "etag";
   public static final String EXPIRES = "expires";
   public static final String EXPIRES_STRING = "expiresstring";
   public static final String ENCODING = "encoding";
   public static final String CONTENT_LENGTH = "contentlength";   
   /**
    * CacheTabable.SORT_DESC prepends a space to this name, giving " timestamp DESC".
    */
   public static final String TIMESTAMP = "timestamp";
   public static final String DATA1  = "data1";      
}
