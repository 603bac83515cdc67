/*
 * Persists HTTP cache entries in the table behind CacheTabable.CONTENT_URI and answers count and
 * size queries over them. Rows are split by the data1 column: rows holding the flag "f" come from
 * entries marked off-cache, the rest are ordinary, and each delete, count and sum helper picks one
 * group through CACHED_WHERE or UNCACHED_WHERE. Optional age limits are added by
 * withTimestampFilter, and the aggregate reads share queryLong. getEntry stores the row id in the
 * entry's content length, which deleteEntry later uses to address that row.
 */
package com.netease.pris.storage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.netease.http.cache.CacheEntry;
import com.netease.http.cache.CacheManager;
import com.netease.logging.Logger;
import com.netease.pris.provider.CacheTabable;

public class HttpCacheDao {
    private static final String CACHED_FLAG = "f";

    /**
     * Indices into COLUMNS, matching the projection used by getEntry; changing the array order
     * requires changing these constants.
     */
    public static final int COL_ID = 0;

    public static final int COL_ACCOUNT = 1;

    public static final int COL_URL = 2;

    public static final int COL_LAST_MODIFY = 3;

    public static final int COL_FILE_PATH = 4;

    public static final int COL_EXPIRES_STRING = 5;

    public static final int COL_EXPIRES = 6;

    public static final int COL_ETAG = 7;

    public static final int COL_ENCODING = 8;

    public static final int COL_CONTENT_LENGTH = 9;

    public static final int COL_TIMESTAMP = 10;

    public static final int COL_DATA1 = 11;

    public static String[] COLUMNS = new String[] {
            "_id",//0
            "account",//1
            "url",//2
            "lastmodify",//3
            "filepath",//4
            "expiresstring",//5
            "expires",//6
            "etag",//7
            "encoding",//8
            "contentlength",//9
            "timestamp",//10
            "data1",//11
    };

    private static String[] COUNT_PROJECTION = new String[] {
        "COUNT(*)"
    };
    
    private static String[] SUM_PROJECTION = new String[] {
        "SUM(contentlength)"
    };
    
    /**
     * A row whose data1 is NULL satisfies neither this nor UNCACHED_WHERE under SQL comparison
     * rules, so it is never counted, summed or bulk-deleted. insertEntry writes an empty string
     * rather than NULL, which places new ordinary rows in the unflagged group.
     */
    private static final String CACHED_WHERE = "data1 = '"+CACHED_FLAG+"'";
    
    private static final String UNCACHED_WHERE = "data1 <> '"+CACHED_FLAG+"'";
    
    /**
     * Runs a single-value projection and returns column 0 of the first row, or 0 when the query
     * returns no cursor or no row.
     */
    private static long queryLong(Context ctx,String[] projection,String where) {
        Cursor c = ctx.getContentResolver().query(
                CacheTabable.CONTENT_URI, projection,
                where, null,
                null);
        long value = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                value = c.getLong(0);
            }
            c.close();
        }
        return value;
    }
    
    /**
     * Returns the first row matching the URL, also matching the account when one is given, or null
     * if the URL is null or nothing matches. With a null account, rows for every account are
     * searched.
     */
    public static CacheEntry getEntry(Context context, String account, String url) {
        CacheEntry entry = null;
        if (url != null) {
            Cursor c = null;
            String selection = null;
            String[] args = null;

            if (account == null) {
                selection = "url" + " =?";
                args = new String[] {
                        url
                };
            } else {
                selection = "account" + " = ? AND "
                        + "url" + " = ?";

                args = new String[] {
                        account, url
                };
            }

            c = context.getContentResolver().query(
                    CacheTabable.CONTENT_URI, COLUMNS,
                    selection, args,
                    null);

            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        entry = new CacheEntry();
                        entry.setFile(CacheManager.getEntryByPath(c
                                .getString(COL_FILE_PATH)));
                        entry.setLastModified(c.getString(COL_LAST_MODIFY));
                        entry.setEtag(c.getString(COL_ETAG));
                        entry.setExpireTime(c.getLong(COL_EXPIRES));
                        entry.setExpires(c.getString(COL_EXPIRES_STRING));
                        entry.setContentEncoding(c.getString(COL_ENCODING));
                        entry.setBytesWritten(c.getLong(COL_CONTENT_LENGTH));
                        // The row id, not the stored length, goes into content length; deleteEntry
                        // relies on this, while the stored contentlength column is exposed as
                        // bytes written.
                        entry.setContentLength(c.getLong(COL_ID));
                        entry.setFromOffCache(CACHED_FLAG.equals(c.getString(COL_DATA1)));
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
        return entry;
    }

    /**
     * Adds an upper bound on timestamp only when it is positive: "data1 = 'f'" with 1000 becomes
     * "data1 = 'f' AND timestamp < 1000", while 0 or -1 leaves the selection unchanged, so callers
     * pass -1 for no age limit.
     */
    private static String withTimestampFilter(String selection,long timestamp) {
        if (timestamp > 0) {
            selection = TextUtils.isEmpty(selection) ? "" : selection + " AND ";
            selection += "timestamp" + " < " + timestamp;
        }
        return selection;
    }
    /**
     * Deletes unflagged rows older than the given time, or all unflagged rows when the time is not
     * positive.
     */
    public static void deleteUnflaggedBefore(Context context,long before) {
        if (context != null) {
            String selection = withTimestampFilter(UNCACHED_WHERE, before);
            
            context.getContentResolver().delete(
                    CacheTabable.CONTENT_URI, selection, null);
            
        }
    }
    public static void deleteUnflagged(Context context,String account) {
        deleteUnflaggedBefore(context,-1);
    }

    /**
     * Updates file path and timestamp on every row with this URL. data1 is written only when the
     * entry is off-cache, so an update can move a row into the flagged group but never back out.
     */
    public static void updateEntry(Context ctx,String url, CacheEntry entry) {
        if (ctx != null && url != null) {
            ContentValues cv = new ContentValues();
            if (entry.isFromOffCache()) {
                cv.put("data1", CACHED_FLAG);
            }
            
            cv.put("filepath", entry.getFile().getPath());
            cv.put("timestamp", System.currentTimeMillis());
            
            ctx.getContentResolver().update(
                    CacheTabable.CONTENT_URI, cv, "url" + " =?",
                    new String[] {url});
        }
    }
    
    /**
     * Writes no timestamp; only updateEntry sets that column. entry.getFile() must be non-null,
     * and bytes written is stored as contentlength, the column the sum helpers total.
     */
    public static void insertEntry(Context ctx,String account, String url, CacheEntry entry) {
        if (url != null) {
            ContentValues cv = new ContentValues();

            cv.put("account", account);
            cv.put("url", url);
            cv.put("lastmodify", entry.getLastModified());
            cv.put("filepath", entry.getFile().getPath());
            cv.put("expiresstring", entry.getExpires());
            cv.put("expires", entry.getExpireTime());
            cv.put("etag", entry.getEtag());
            cv.put("encoding", entry.getContentEncoding());
            cv.put("contentlength", entry.getBytesWritten());
            cv.put("data1",entry.isFromOffCache()?CACHED_FLAG:"");

            ctx.getContentResolver()
                    .insert(
                            CacheTabable.CONTENT_URI,
                            cv);
        }
    }
    
    public static void deleteFlaggedBefore(Context context,long before) {
        if (context != null) {
            String selection = withTimestampFilter(CACHED_WHERE, before);
            
            context.getContentResolver().delete(
                    CacheTabable.CONTENT_URI, selection, null);
        }
        
    }
    
    /**
     * Passes -1, so every flagged row is deleted regardless of age.
     */
    public static void deleteFlagged(Context context,String account) {
        deleteFlaggedBefore(context,-1);
    }

    /**
     * Deletes the single row whose id is held in the entry's content length, as set by getEntry; a
     * null entry or a negative value only logs the file.
     */
    public static void deleteEntry(Context ctx,String account, CacheEntry entry) {
        if (entry != null && entry.getContentLength() >= 0) {
            ctx.getContentResolver().delete(
                    ContentUris.withAppendedId(CacheTabable.CONTENT_URI,
                            entry.getContentLength()), "",
                    null);
        } else {
            Logger.d("delete cache", ""+(entry != null ? (Object) entry.getFile() : ""));
        }
    }

    /**
     * Count and sum helpers return 0 for a null context; the sums total the contentlength column,
     * filled from bytes written at insert.
     */
    public static long countUnflaggedBefore(Context context, long before) {
        long count=0;
        if (context != null) {
            String selection = withTimestampFilter(UNCACHED_WHERE, before);
            
            count = queryLong(context,COUNT_PROJECTION,selection);
        }
        return count;
    }

    public static long countFlaggedBefore(Context context, long before) {
        long count = 0;
        if (context != null) {
            String selection = withTimestampFilter(CACHED_WHERE, before);
            
            count = queryLong(context,COUNT_PROJECTION,selection);
        }
        return count;
    }

    public static long sumUnflaggedLengthBefore(Context context, long before) {
        long sum = 0;
        if (context != null) {
            String selection = withTimestampFilter(UNCACHED_WHERE, before);
            
            sum = queryLong(context,SUM_PROJECTION,selection);
        }
        return sum;
    }
    
    public static long sumFlaggedLengthBefore(Context context, long before) {
        long sum = 0;
        if (context != null) {
            String selection = withTimestampFilter(CACHED_WHERE, before);
            
            sum = queryLong(context,SUM_PROJECTION,selection);
        }
        return sum;
    }
}
