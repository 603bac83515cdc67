package com.netease.pris.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.netease.pris.provider.Search;

/**
 * Search history store
 * 
 */
public class SearchHistoryStore {

    /**
     * Column ID
     */
    public static final int COL_ID = 0;
    /**
     * Column account ID
     */
    public static final int COL_ACCOUNT = 1;
    /**
     * Column time stamp
     */
    public static final int COL_TIMESTAMP = 2;
    /**
     * Column search content
     */
    public static final int COL_CONTENT = 3;
    /**
     * Column other field
     */
    public static final int COL_OTHER = 4;

    /**
     * Projection
     */
    static String[] PROJECTION = new String[] { "_id", "account", "timestamp", "content",
            "other" };

    /**
     * Query search history column
     * 
     * @param context
     * @param accountId
     * @param stmt
     * @param limit
     * @return
     */
    public static Cursor searchHistory(Context context, String accountId, String stmt, int limit) {
        // Returns null when context is null or accountId is empty. A null stmt means no content
        // filter. stmt is wrapped in % before escaping, so any % or _ inside it still acts as a
        // LIKE wildcard.
        Cursor cursor = null;
        if (null != context && !TextUtils.isEmpty(accountId)) {
            StringBuffer sb = new StringBuffer();
            sb.append("account").append(" = ").append(DatabaseUtils.sqlEscapeString(accountId));
            if (null != stmt) {
                sb.append(" AND ").append("content").append(" like ")
                        .append(DatabaseUtils.sqlEscapeString("%" + stmt + "%"));
            }
            String sortOrder = " timestamp DESC";
            // The limit rides on the sort order because the resolver query has no separate limit
            // argument. Zero or a negative value means no limit.
            if (limit > 0) {
                sortOrder = " timestamp DESC LIMIT " + limit;
            }
            cursor = context.getContentResolver().query(Search.CONTENT_URI, PROJECTION, sb.toString(), null,
                    sortOrder);
        }
        return cursor;

    }

    /**
     * @param stmt
     * @return
     */
    private static String buildOtherField(String stmt) {
        // Always returns an empty string, so the "other" column is stored empty.
        return "";
    }

    /**
     * Delete the search history of an account, or all of it when no account
     * is given
     * 
     * @param context
     * @param accountId
     */
    public static void deleteByAccount(Context context, String accountId) {
        // A null accountId clears the history of every account. An empty string only matches rows
        // whose account is empty.
        if (null != context) {
            if (null != accountId) {
                context.getContentResolver().delete(Search.CONTENT_URI, "account" + " = ?",
                        new String[] { accountId });
            } else {
                context.getContentResolver().delete(Search.CONTENT_URI, null, null);
            }
        }
    }

    /**
     * Add one search history for the current account id, then trim the old
     * records
     * 
     * @param context
     * @param accountId
     * @param stmt
     */
    public static void addHistory(Context context, String accountId, String stmt) {
        // An empty account or an empty search text is ignored. Trimming runs after every insert.
        if (null != context && !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(stmt)) {
            ContentValues cv = new ContentValues();
            cv.put("account", accountId);
            cv.put("content", stmt);
            cv.put("other", buildOtherField(stmt));
            cv.put("timestamp", System.currentTimeMillis());
            context.getContentResolver().insert(Search.CONTENT_URI, cv);
            trimOldRecords(context, accountId);
        }
    }

    /**
     * Query all search history record
     * 
     * @param context
     * @param accountId
     * @return
     */
    private static Cursor queryByAccount(Context context, String accountId) {
        Cursor cursor = null;
        if (null != context && !TextUtils.isEmpty(accountId)) {
            cursor = context.getContentResolver().query(Search.CONTENT_URI, PROJECTION,
                    "account" + " = ?", new String[] { accountId }, " timestamp ASC");
        }
        return cursor;
    }

    /**
     * Trim old search record, when the item of search record for a certain user
     * is larger then 200, only about the newest 100 records are kept
     * 
     * @param context
     * @param accountId
     */
    private static void trimOldRecords(Context context, String accountId) {
        Cursor cursor = queryByAccount(context, accountId);
        if (null != cursor) {

            System.currentTimeMillis();
            // Example: with 250 rows sorted oldest first, move(150) from before the first row
            // lands on position 149. The 149 rows older than that row's timestamp are then
            // deleted, leaving 101.
            if (cursor.getCount() > 200) {
                cursor.move(cursor.getCount() - 100);
                long ts = cursor.getLong(COL_TIMESTAMP);
                // The cursor is closed before the delete, since ts is all that is needed from it.
                cursor.close();
                String sqlStmt = "_id" + " in ( " + "select" + " " + "_id" + " from " + "search" + " where "
                        + "account" + " = ? AND " + "timestamp" + " < " + ts + ")";
                context.getContentResolver().delete(Search.CONTENT_URI, sqlStmt, new String[] { accountId });
            } else {
                cursor.close();
            }
        }
    }
}
