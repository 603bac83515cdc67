/*
 * Records and looks up per-account article status rows through the ArticleStatus content provider,
 * keyed by account and uid. markActive inserts a row with status 1 and the current time, isActive
 * checks whether such a status-1 row exists for an account and uid, and queryUidsInList reports
 * which ids from a list of feed entries already have a row for the account. Each method first
 * checks for an empty account or uid and a null context, and then returns an empty list or false
 * without querying.
 */
package com.netease.pris.storage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.provider.ArticleStatus;

import java.util.ArrayList;
import java.util.List;

public class UidStatusStore {
    /**
     * Positions within COLUMNS, so they are only valid for cursors queried with that full
     * projection.
     */
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_ACCOUNT = 1;
    public static final int COLUMN_UID = 2;
    public static final int COLUMN_STATUS = 3;
    public static final int COLUMN_TIMESTAMP = 4;
    public static final int COLUMN_OTHER = 5;

    static String[] COLUMNS = new String[] { "_id", "account", "uid",
            "status", "timestamp", "other" };

    /**
     * Returns the uid strings of rows for account whose uid matches the id of an entry in
     * feedList. Each element is cast to AtomEntry while the selection is built, before the try
     * block, so an element of another type throws ClassCastException to the caller.
     */
    public static List queryUidsInList(Context context, String account, List feedList) {
        List uidList;
        if (feedList == null || feedList.size() == 0 || TextUtils.isEmpty(account) || context == null) {
            uidList = new ArrayList();
        } else {
            // Ids are inlined as escaped SQL literals while account stays a bound argument; for
            // entries with ids 7 and 9 the selection reads account = ? and uid in ('7','9').
            StringBuilder selection = new StringBuilder();
            selection.append("account").append(" = ? and ")
                    .append("uid").append(" in (");
            for (int i = 0; i < feedList.size(); i++) {
                selection.append(DatabaseUtils.sqlEscapeString(String.valueOf(((AtomEntry) feedList.get(i)).getId())));
                // The last element closes the parenthesis instead of adding a comma, and the
                // empty-list case was excluded above, so the IN list always has at least one
                // value.
                if (i != feedList.size() - 1) {
                    selection.append(',');
                } else {
                    selection.append(')');
                }
            }
            uidList = new ArrayList();
            try {
                Cursor cursor = context.getContentResolver().query(ArticleStatus.CONTENT_URI, new String[] { "uid" },
                        selection.toString(), new String[] { account }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        uidList.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uidList;
    }

    /**
     * True only when at least one row has status 1 for this account and uid. Any exception from
     * the query is swallowed and yields false.
     */
    protected static boolean isActive(Context context, String userId, String uid) {
        boolean active = false;

        if (!(TextUtils.isEmpty(userId)) && !(TextUtils.isEmpty(uid)) && context != null) {
            String selection = "account" + " = ? and " + "uid" + " = ? and " + "status" + " = 1";
            try {
                Cursor cursor = context.getContentResolver().query(ArticleStatus.CONTENT_URI, COLUMNS, selection,
                        new String[] { userId, uid }, null);
                if (cursor != null) {
                    active = cursor.moveToFirst();
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        return active;
    }

    /**
     * Always inserts a new row rather than updating an existing one. Returns false for empty
     * inputs, a null result uri, or a uri whose trailing id is negative or cannot be parsed.
     */
    public static boolean markActive(Context context, String userId, String uid) {
        boolean success = true;

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(uid) || context == null) {
            success = false;
        } else {
            ContentValues values = new ContentValues();
            values.put("account", userId);
            values.put("uid", uid);
            values.put("status", 1);
            values.put("timestamp", System.currentTimeMillis());
            Uri rowUri = context.getContentResolver().insert(ArticleStatus.CONTENT_URI, values);
            try {
                if (rowUri == null || ContentUris.parseId(rowUri) < 0) {
                    success = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

}
