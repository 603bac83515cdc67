/*
 * Stores and reads the weibo bindings of a user account in the WeiboAccount content provider, one
 * row per account and type_weibo code. When an account is not given, lookups fall back to
 * RequestManager's current account; countAccounts, queryAccountCursor and loadAccount then append
 * an account =? clause to any extra selection. saveAccount updates the row for a type or inserts
 * one. invalidateAccount clears a row's valid flag and deleteAccount removes the row, and each of
 * these writers also refreshes SubscribeCache. copyGuestAccount runs SQL directly on the database
 * to carry the anonymous account's valid bindings over to a signed-in user.
 */
package com.netease.pris.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.netease.pris.transaction.RequestManager;
import com.netease.note.core.RequestInfo;
import com.netease.pris.atom.FeedType;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.provider.PrisDatabaseHelper;
import com.netease.pris.provider.WeiboAccount;

import java.util.HashMap;

public class WeiboAccountStore {
    /**
     * Positions in COLUMNS; loadAccount and loadAccountMap read cursor fields by these indices, so
     * reordering COLUMNS means changing these constants with it.
     */
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_ACCOUNT = 1;
    public static final int COLUMN_NAME = 2;
    public static final int COLUMN_LAST_LOGIN = 3;
    public static final int COLUMN_TYPE_WEIBO = 4;
    public static final int COLUMN_TOKEN_WEIBO = 5;
    public static final int COLUMN_SECRET_WEIBO = 6;
    public static final int COLUMN_MAIN_URL = 7;
    public static final int COLUMN_PORTRAIT_URL = 8;
    public static final int COLUMN_OTHER = 9;
    public static final int COLUMN_P_TYPE = 10;
    public static final int COLUMN_SYNC_TIME = 11;
    public static final int COLUMN_VALID = 12;

    /**
     * Same position as COLUMN_NAME; the loaders use this one to read the name.
     */
    public static final int NAME_COLUMN_INDEX = 2;

    public static String[] COLUMNS = new String[] { "_id", "account", "name",
            "last_login", "type_weibo", "token_weibo", "secret_weibo",
            "main_url", "portrait_url", "other", "p_type",
            "sync_time", "valid" };

    /**
     * Maps a FeedType to its type_weibo code: NetEaseMblog 1, GoogleReader -2, SinaMblog 3,
     * YoudaoReader -3, and 0 for any other source. Only the positive codes pass the type_weibo > 0
     * filters used by countValidWeiboAccounts and queryWeiboAccounts.
     */
    public static int getWeiboTypeCode(FeedType source) {
        int sinaWeibo = 0;
        switch (source) {
        case NetEaseMblog:
            sinaWeibo = 1;
            break;
        case GoogleReader:
            sinaWeibo = -2;
            break;
        case SinaMblog:
            sinaWeibo = 3;
            break;
        case YoudaoReader:
            sinaWeibo = -3;
            break;
        }
        return sinaWeibo;
    }

    /**
     * Counts rows of the current account with a positive type_weibo and valid set to 1; 0 when
     * context is null or the query returns no cursor.
     */
    public static int countValidWeiboAccounts(Context context) {
        String account = RequestManager.getInstance().getUserAccountOrDefault();
        return countAccounts(context, account, "type_weibo > 0" + " AND " + "valid" + "=1");
    }

    public static int countAllAccounts(Context context) {
        String account = RequestManager.getInstance().getUserAccountOrDefault();
        return countAccounts(context, account, null);
    }

    /**
     * Narrows selection to one account, defaulting to the current account, and returns the row
     * count. A null selection matches every row of the account, and a given one is joined with
     * AND: type_weibo > 0 AND valid=1 becomes type_weibo > 0 AND valid=1 AND account =? .
     */
    private static int countAccounts(Context context, String account, String selection) {
        int count = 0;
        if (context != null) {
            String selectionArgs[] = null;
            if (account == null) {
                account = RequestManager.getInstance().getUserAccountOrDefault();
            }
            selection = (selection == null ? "account" + " =? " : selection + " AND " + "account"
                    + " =? ");
            selectionArgs = new String[] { account };
            Cursor cursor = context.getContentResolver().query(WeiboAccount.CONTENT_URI, COLUMNS, selection, selectionArgs, null);
            if (cursor != null) {
                count = cursor.getCount();
                cursor.close();
            }
        }
        return count;
    }

    /**
     * The caller receives the open cursor and is responsible for closing it; only rows with a
     * positive type_weibo are included.
     */
    public static Cursor queryWeiboAccounts(Context context) {
        return queryAccountCursor(context, RequestManager.getInstance().getUserAccountOrDefault(), "type_weibo" + " > 0");
    }

    public static Cursor queryAllAccounts(Context context) {
        return queryAccountCursor(context, RequestManager.getInstance().getUserAccountOrDefault(), null);
    }

    /**
     * Uses the same account narrowing as countAccounts, but hands back the cursor itself, or null
     * when context is null.
     */
    private static Cursor queryAccountCursor(Context context, String account, String selection) {
        Cursor cursor = null;
        if (context != null) {
            String selectionArgs[] = null;
            if (account == null) {
                account = RequestManager.getInstance().getUserAccountOrDefault();
            }
            selection = (selection == null ? "account" + " =? " : selection + " AND " + "account"
                    + " =? ");
            selectionArgs = new String[] { account };
            cursor = context.getContentResolver().query(WeiboAccount.CONTENT_URI, COLUMNS, selection, selectionArgs, null);
        }
        return cursor;
    }

    /**
     * Passes includeInvalid true, so a row whose valid flag is 0 is still returned, with its valid
     * flag set false on the result.
     */
    public static RequestInfo loadCurrentAccount(int type) {
        return loadAccount(type, RequestManager.getInstance().getUserAccountOrDefault(), true);
    }

    public static RequestInfo loadCurrentValidAccount(int type) {
        return loadAccount(type, RequestManager.getInstance().getUserAccountOrDefault(), false);
    }

    /**
     * Only a row marked valid is loaded, for the given account or the current one when null; null
     * when no row matches.
     */
    public static RequestInfo loadAccountByType(Context context, String account, int type) {
        if (account == null) {
            account = RequestManager.getInstance().getUserAccountOrDefault();
        }
        return loadAccount(type, account, false);
    }

    /**
     * Writes the current time into sync_time only for rows of accountName whose sync_time and
     * sync_ed are both 0, so rows already stamped keep their earlier time.
     */
    public static void markSynced(Context context, String accountName) {
        if (context != null && accountName != null) {
            ContentValues values = new ContentValues();
            values.put("sync_time", System.currentTimeMillis());
            String whereClause = "account" + "=? AND " + "sync_time" + "=0 AND "
                    + "sync_ed" + "=0";
            String[] whereArgs = new String[] { accountName };
            context.getContentResolver().update(WeiboAccount.CONTENT_URI, values, whereClause, whereArgs);
        }
    }

    /**
     * Keeps the row but clears valid. loadCurrentAccount still finds the row, while the valid-only
     * loaders and countValidWeiboAccounts skip it. The cached status flag for the type is cleared
     * after the update.
     */
    public static void invalidateAccount(int weiboType) {
        Context context = RequestManager.getInstance().getContext();
        String account = RequestManager.getInstance().getUserAccountOrDefault();
        ContentValues values = new ContentValues();
        values.put("valid", false);
        String where = "type_weibo" + " =? AND " + "account" + " =?";
        String[] whereArgs = new String[] { String.valueOf(weiboType), account };
        context.getContentResolver().update(WeiboAccount.CONTENT_URI, values, where, whereArgs);
        SubscribeCache.clearStatusFlag(weiboType);
    }

    /**
     * Removes the row for type under the current account instead of only flagging it like
     * invalidateAccount, then clears the cached status flag.
     */
    public static void deleteAccount(Context context, int type) {
        if (context != null) {
            String where = "type_weibo" + " =? " + " AND " + "account" + " =? ";
            String[] selectionArgs = new String[] { String.valueOf(type), RequestManager.getInstance().getUserAccountOrDefault() };
            context.getContentResolver().delete(WeiboAccount.CONTENT_URI, where, selectionArgs);
            SubscribeCache.clearStatusFlag(type);
        }
    }

    /**
     * Upserts the binding for info's type under account, using the current account when account is
     * null. Nothing is written when context is null or info has an empty name. Both paths set
     * valid to true and overwrite the name, token, secret, urls, p_type and sync_time from info.
     */
    public static void saveAccount(Context context, String account, RequestInfo info) {
        if (context != null && !TextUtils.isEmpty(info.getName())) {
            if (account == null) {
                account = RequestManager.getInstance().getUserAccountOrDefault();
            }

            // Existence is checked first because the two writes need different values: the insert
            // must also supply account and type_weibo, which the update keeps from the matched
            // row.
            boolean found = false;
            Cursor cursor = context.getContentResolver().query(WeiboAccount.CONTENT_URI, COLUMNS,
                    "type_weibo" + " =? AND " + "account" + " =?",
                    new String[] { String.valueOf(info.getType()), account }, null);
            if (cursor != null && cursor.moveToFirst()) {
                found = true;
            }
            if (cursor != null) {
                cursor.close();
            }
            if (found) {
                ContentValues values = new ContentValues();
                values.put("token_weibo", info.getToken());
                values.put("secret_weibo", info.getSecret());
                values.put("name", info.getName());
                values.put("main_url", info.getMainUrl());
                values.put("portrait_url", info.getPortraitUrl());
                values.put("p_type", info.getPType());
                values.put("sync_time", info.getSyncTime());
                values.put("valid", true);
                context.getContentResolver().update(WeiboAccount.CONTENT_URI, values,
                        "type_weibo" + " =? AND " + "account" + " =?",
                        new String[] { String.valueOf(info.getType()), account });
            } else {
                ContentValues values = new ContentValues();
                values.put("token_weibo", info.getToken());
                values.put("secret_weibo", info.getSecret());
                values.put("account", account);
                values.put("name", info.getName());
                values.put("type_weibo", info.getType());
                values.put("main_url", info.getMainUrl());
                values.put("portrait_url", info.getPortraitUrl());
                values.put("p_type", info.getPType());
                values.put("sync_time", info.getSyncTime());
                values.put("valid", true);
                context.getContentResolver().insert(WeiboAccount.CONTENT_URI, values);
            }
            // The cache is refreshed with info after either the update or the insert.
            SubscribeCache.updateContent(info);
        }
    }

    // Copies the valid weibo bindings of the anonymous account to the given account.
    public static void copyGuestAccount(Context context, String userId) {
        if ((context != null) && (userId != null) && (!userId.equals(RequestBuilder.ANONYMOUS_NAME))) {
            PrisDatabaseHelper prisDatabaseHelper = PrisDatabaseHelper.getInstance(context);
            SQLiteDatabase database = prisDatabaseHelper.getWritableDatabase();
            StringBuilder queryBuilder = new StringBuilder();
            // Builds an INSERT OR IGNORE ... SELECT that copies each valid row of the anonymous
            // account, binding userId as the new account and writing 1 into sync_time. _id is left
            // out so new ids are assigned, and a copied row that hits a constraint conflict is
            // skipped instead of failing the statement.
            queryBuilder.append("INSERT OR IGNORE INTO ").append("weibo_account").append('(')
                    .append("account").append(',').append("name").append(',')
                    .append("last_login").append(',').append("type_weibo")
                    .append(',').append("token_weibo").append(',')
                    .append("secret_weibo").append(',').append("main_url")
                    .append(',').append("portrait_url").append(',').append("other")
                    .append(',').append("p_type").append(',').append("valid")
                    .append(',').append("sync_time").append(')').append(" SELECT ")
                    .append("?,").append("name").append(',')
                    .append("last_login").append(',').append("type_weibo")
                    .append(',').append("token_weibo").append(',')
                    .append("secret_weibo").append(',').append("main_url")
                    .append(',').append("portrait_url").append(',').append("other")
                    .append(',').append("p_type").append(',').append("valid")
                    .append(',').append("1").append(" FROM ").append("weibo_account")
                    .append(" WHERE ").append("account").append("='")
                    .append(RequestBuilder.ANONYMOUS_NAME).append('\'').append(" AND ")
                    .append("valid").append("=1");

            // The statement runs inside a transaction, and marking it successful before
            // endTransaction makes it commit.
            database.beginTransaction();
            database.execSQL(queryBuilder.toString(), new Object[] { userId });
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Sets type_weibo to type on the rows of account whose name equals nickName. Only types 1, 2
     * and 3 are written; any other type, an empty nickName or a null context returns without
     * touching the table.
     */
    public static void updateAccountType(Context context, String account, String nickName, int type) {
        if (TextUtils.isEmpty(nickName) || (context == null)) {
            return;
        }
        switch (type) {
        case 1:
        case 2:
        case 3:
            break;
        default:
            return;
        }
        if (account == null) {
            account = RequestManager.getInstance().getUserAccountOrDefault();
        }
        String where = ("name" + " =?");
        where = where + (" AND " + "account" + " =?");
        ContentValues values = new ContentValues();
        values.put("type_weibo", type);
        context.getContentResolver().update(WeiboAccount.CONTENT_URI, values, where, new String[] { nickName, account });
    }

    // Returns true when no context is given or the query fails with a NullPointerException.
    public static boolean hasAccountOfType(Context context, String account, int type) {
        boolean found = true;
        Cursor cursor = null;
        if (account == null) {
            account = RequestManager.getInstance().getUserAccountOrDefault();
        }
        if (context != null) {
            try {
                cursor = context.getContentResolver().query(WeiboAccount.CONTENT_URI, COLUMNS,
                        "type_weibo" + " =? AND " + "account" + " =?",
                        new String[] { String.valueOf(type), account }, null);
                // Otherwise the result is true only when the query returns at least one row for
                // this type and account. The valid flag is not part of the filter, so an
                // invalidated binding still counts.
                found = cursor != null && cursor.moveToFirst();
            } catch (NullPointerException e) {
                e.printStackTrace();
                found = true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return found;
    }

    /**
     * Uses the same codes as getWeiboTypeCode, but a source outside the four mapped ones returns
     * true without querying, rather than checking code 0.
     */
    public static boolean hasAccountOfSource(Context context, String account, FeedType source) {
        int type = -2;
        switch (source) {
        case GoogleReader:
            type = -2;
            break;
        case NetEaseMblog:
            type = 1;
            break;
        case SinaMblog:
            type = 3;
            break;
        case YoudaoReader:
            type = -3;
            break;
        default:
            return true;
        }
        return hasAccountOfType(context, account, type);
    }

    /**
     * Builds a RequestInfo from the first row matching type and account, or returns null when none
     * matches. When includeInvalid is false, valid =1 is added to the filter. The context comes
     * from RequestManager rather than the caller, and the cursor is closed in finally even if a
     * column read throws.
     */
    private static RequestInfo loadAccount(int type, String account, boolean includeInvalid) {
        Context context = RequestManager.getInstance().getContext();
        RequestInfo info = null;
        String selection = "type_weibo" + " =? AND " + "account" + " =?";
        if (!includeInvalid) {
            selection += (" AND " + "valid" + " =1");
        }
        Cursor cursor = context.getContentResolver().query(WeiboAccount.CONTENT_URI, COLUMNS, selection,
                new String[] { String.valueOf(type), account }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                info = new RequestInfo(type);
                info.setName(cursor.getString(NAME_COLUMN_INDEX));
                info.setPortraitUrl(cursor.getString(COLUMN_PORTRAIT_URL));
                info.setMainUrl(cursor.getString(COLUMN_MAIN_URL));
                info.setToken(cursor.getString(COLUMN_TOKEN_WEIBO));
                info.setSecret(cursor.getString(COLUMN_SECRET_WEIBO));
                info.setPType(cursor.getInt(COLUMN_P_TYPE));
                info.setSyncTime(cursor.getLong(COLUMN_SYNC_TIME));
                info.setValid(cursor.getInt(COLUMN_VALID) != 0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Returns a map from each type code, as a string, to a RequestInfo for every row of account.
     * When two rows share a type, the later row replaces the earlier one. The result is null
     * rather than an empty map when no row matches, so callers must check for null.
     */
    public static HashMap loadAccountMap(Context context, String account) {
        HashMap accountMap = null;
        if (account == null) {
            account = RequestManager.getInstance().getUserAccountOrDefault();
        }
        Cursor cursor = context.getContentResolver().query(WeiboAccount.CONTENT_URI, COLUMNS, "account" + " =?",
                new String[] { account }, null);
        try {
            accountMap = new HashMap();
            // moveToNext from the cursor's starting position before the first row visits every
            // row, including the first.
            while (cursor != null && cursor.moveToNext()) {
                RequestInfo info = new RequestInfo(cursor.getInt(COLUMN_TYPE_WEIBO));
                info.setName(cursor.getString(NAME_COLUMN_INDEX));
                info.setPortraitUrl(cursor.getString(COLUMN_PORTRAIT_URL));
                info.setMainUrl(cursor.getString(COLUMN_MAIN_URL));
                info.setToken(cursor.getString(COLUMN_TOKEN_WEIBO));
                info.setSecret(cursor.getString(COLUMN_SECRET_WEIBO));
                info.setPType(cursor.getInt(COLUMN_P_TYPE));
                info.setSyncTime(cursor.getLong(COLUMN_SYNC_TIME));
                accountMap.put(String.valueOf(info.getType()), info);
            }

            if (!(accountMap.size() > 0)) {
                accountMap = null;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return accountMap;
    }

}
