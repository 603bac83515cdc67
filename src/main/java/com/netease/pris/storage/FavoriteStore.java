/*
 * Stores favorites for each account through Favorite.CONTENT_URI, one row per account and uid,
 * with the item's text in the "file" column and a type flag of "c" for items without a link or "f"
 * for items with one. addFavorite and addFavoriteEntry write rows, and when an item has no link
 * they first copy its cached HTTP response into the favorites cache folder. loadFavorites reads
 * rows newest first, either as lightweight AtomEntry stubs or by parsing the stored text.
 * copyGuestFavorites duplicates the anonymous account's rows under a real account, and the remove
 * methods and isFavorite match rows on account and uid.
 */
package com.netease.pris.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.netease.cache2.HttpResponse2;
import com.netease.http.cache.CacheManager;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.protocol.AtomTreeBuilder;
import com.netease.pris.protocol.OpdsContentHandler;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.provider.PrisDatabaseHelper;
import com.netease.pris.provider.Favorite;
import com.netease.pris.util.Codec;
import com.netease.pris.util.Utils;
import com.netease.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FavoriteStore {

    /**
     * Positions of the columns in PROJECTION; cursor reads in this class depend on that order.
     */
    public static final int COL_ID = 0;
    public static final int COL_ACCOUNT = 1;
    public static final int COL_UID = 2;
    public static final int COL_UPDATED = 3;
    public static final int COL_TIMESTAMP = 4;
    public static final int COL_OTHER = 5;
    public static final int COL_FILE = 6;
    public static final int COL_TITLE = 7;
    public static final int COL_TYPE = 8;

    /**
     * Written into the type column: "f" when the entry has an alternate link, "c" when it has none
     * and its content is kept locally.
     */
    private static final String TYPE_FILE = "f";
    private static final String TYPE_CONTENT = "c";

    static String[] PROJECTION = new String[] { "_id", "account", "uid", "updated",
                "timestamp", "other", "file", "title", "type" };

    /**
     * Filters only on account and sorts by timestamp descending, so the newest favorite comes
     * first; returns null when the context or cursor is null or no rows match.
     */
    private static LinkedList loadFavorites(Context context, String accountId, String uid, boolean fetchContent) {
        LinkedList entries = null;
        if (null != context) {
            Cursor cursor = context.getContentResolver().query(Favorite.CONTENT_URI, PROJECTION,
                    "account" + " =?", new String[] { accountId },
                    "timestamp" + " DESC");
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    entries = new LinkedList();
                    do {
                        // Rows marked "c" are flagged as content items both for the parser and for
                        // the stubs.
                        boolean isContent = TYPE_CONTENT.equals(cursor.getString(COL_TYPE));
                        // With fetchContent, each row's stored text is parsed as an OPDS document,
                        // and the shared entries list is handed to the ResultCollector; a parse
                        // failure is only logged and the loop moves on to the next row.
                        if (fetchContent) {
                            String file = cursor.getString(COL_FILE);
                            if (!TextUtils.isEmpty(file)) {
                                try {
                                    OpdsContentHandler parser = new OpdsContentHandler(new AtomTreeBuilder(
                                        new ResultCollector(isContent, entries)));
                                    parser.parse(Utils.stringToStream(file));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Without fetchContent, only the id, the title and the content flag
                            // (kept as "excluded") are filled in, which avoids parsing the stored
                            // text.
                            AtomEntry entry = new AtomEntry();
                            entry.setId(cursor.getString(COL_UID));
                            entry.setTitle(cursor.getString(COL_TITLE));
                            entry.setExcluded(isContent);
                            entries.add(entry);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return entries;
    }

    /**
     * Get all given account id's favorites
     * 
     * @param context
     * @param accountId
     * @param fetchContent
     * @return
     */
    public static LinkedList getFavorites(Context context, String accountId, boolean fetchContent) {
        // Passes no uid, so every favorite of the account is returned.
        return loadFavorites(context, accountId, null, fetchContent);
    }

    /**
     * Builds one INSERT OR IGNORE ... SELECT statement that copies every row of the anonymous
     * account, replacing only the account value. The original timestamps are kept, so the copied
     * favorites sort as before, and rows that would break a uniqueness constraint are skipped
     * instead of failing the statement. The guest rows themselves are left in place.
     */
    public static void copyGuestFavorites(Context context, String accountId) {
        if (null != context && null != accountId) {
            SQLiteDatabase database = PrisDatabaseHelper.getInstance(context)
                    .getWritableDatabase();
            StringBuilder builder = new StringBuilder();
            builder.append("INSERT OR IGNORE INTO ");
            builder.append("favorite");
            builder.append('(');
            builder.append("account").append(',');
            builder.append("uid").append(',');
            builder.append("file").append(',');
            builder.append("timestamp").append(',');
            builder.append("title").append(',');
            builder.append("type").append(',');
            builder.append("updated").append(',');
            builder.append("other").append(')');
            builder.append(" SELECT ");
            // The account id is placed straight into the SQL text, so it is quoted and escaped
            // here rather than bound as an argument.
            builder.append(DatabaseUtils.sqlEscapeString(accountId)).append(",");
            builder.append("uid").append(',');
            builder.append("file").append(',');
            builder.append("timestamp").append(',');
            builder.append("title").append(',');
            builder.append("type").append(',');
            builder.append("updated").append(',');
            builder.append("other");
            builder.append(" FROM ").append("favorite");
            builder.append(" WHERE ").append("account").append("='").append(RequestBuilder.ANONYMOUS_NAME)
                    .append('\'');
            // The copy runs as a single statement inside a transaction on the writable database,
            // not through the content provider.
            database.beginTransaction();
            database.execSQL(builder.toString());
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Add an entry to the favorites of the given account
     * 
     * @param context
     * @param accountId
     * @param entry
     */
    public static void addFavorite(Context context, String accountId, AtomEntry entry) {
        if (null != context && !TextUtils.isEmpty(accountId) && entry != null) {
            // An empty alternate link means the item has no external page, so its body must be
            // kept locally.
            String link = entry.getLinkHref(ApiAction.EAlernate);
            boolean needDownload = TextUtils.isEmpty(link);

            if (needDownload) {
                // The cache key is the MD5 of the entry id. The response is copied into the
                // favorites cache folder only when it is cached and no file of that name exists
                // yet, and copy errors are logged without stopping the insert below.
                String fileName = Codec.md5(entry.getId());
                HttpResponse2 response = CacheManager.findEntry(fileName, false);
                if (null != response) {
                    try {
                        File dir = new File(CacheManager.getFavCacheDir());
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(dir, fileName);
                        if (!file.exists()) {
                            FileUtil.copyStream(response.getInputStream(), file);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The row is written whatever happened to the download above, with the insert time as
            // the sort key.
            ContentValues values = new ContentValues();
            values.put("account", accountId);
            values.put("uid", entry.getId());
            values.put("updated", entry.getUpdatedTimeText());
            values.put("timestamp", System.currentTimeMillis());
            values.put("title", entry.getTitle());
            values.put("type", TextUtils.isEmpty(link) ? TYPE_CONTENT : TYPE_FILE);
            // Holds the entry's string form, which loadFavorites later parses as OPDS when content
            // is requested.
            values.put("file", entry.toString());
            context.getContentResolver().insert(Favorite.CONTENT_URI, values);
        }
    }

    /**
     * Works like addFavorite, but takes the body text from the temporary article table and does
     * nothing when that text is null or empty. It also stores the article's millisecond time in
     * updated, where addFavorite stores the entry's updated-time text.
     */
    public static void addFavoriteEntry(Context context, String accountId, ArticleRecord entry) {
        if (null != context && !TextUtils.isEmpty(accountId) && entry != null) {
            String content = TmpArticleStore.getDetail(context, entry);
            String link = entry.getLink();

            if (!TextUtils.isEmpty(content)) {
                if (TextUtils.isEmpty(link)) {
                    String fileName = Codec.md5(entry.getUid());
                    HttpResponse2 response = CacheManager.findEntry(fileName, false);
                    if (null != response) {
                        try {
                            File dir = new File(CacheManager.getFavCacheDir());
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            File file = new File(dir, fileName);
                            if (!file.exists()) {
                                FileUtil.copyStream(response.getInputStream(), file);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                ContentValues values = new ContentValues();
                values.put("account", accountId);
                values.put("uid", entry.getUid());
                values.put("updated", entry.getTimeMillis());
                values.put("timestamp", System.currentTimeMillis());
                values.put("title", entry.getTitle());
                values.put("type", TextUtils.isEmpty(link) ? TYPE_CONTENT : TYPE_FILE);
                values.put("file", content);
                context.getContentResolver().insert(Favorite.CONTENT_URI, values);
            }
        }
    }

    /**
     * Collects the ids of non-null entries and deletes them in one statement; a null or empty list
     * deletes nothing.
     */
    public static void removeFavoriteArticles(Context context, String accountId, LinkedList favorites) {
        if (null != favorites && favorites.size() > 0) {

            List uids = new LinkedList();
            Iterator iter = favorites.iterator();
            while (iter.hasNext()) {
                AtomEntry entry = (AtomEntry) iter.next();
                if (null == entry)
                    continue;
                uids.add(entry.getId());
            }
            removeFavoritesByUid(context, accountId, uids);
        }
        return;
    }

    /**
     * Remove several favorites
     * 
     * @param context
     * @param accountId
     * @param uids
     */
    public static void removeFavoritesByUid(Context context, String accountId, List uids) {
        // Builds an IN clause with each uid escaped, for example ["a","b"] gives uid in ('a','b').
        // The trailing comma removal relies on the list being non-empty, which the guard ensures,
        // and a null uid becomes the string 'null'.
        if (null != context && null != uids && uids.size() != 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("uid").append(" in (");
            Iterator iterator = uids.iterator();
            while (iterator.hasNext()) {
                String uid = (String) iterator.next();
                builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(uid))).append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append(')');
            String selection = builder.toString();
            // The account is bound as the only argument, and String.valueOf turns a null account
            // into the text "null" rather than a NULL binding.
            context.getContentResolver().delete(Favorite.CONTENT_URI, "account" + " = ? AND " + selection,
                    new String[] { String.valueOf(accountId) });
        }
    }

    /**
     * Remove a favorite with the given uid
     * 
     * @param context
     * @param accountId
     * @param uid
     * @return whether any favorite was removed
     */
    public static boolean removeFavorite(Context context, String accountId, String uid) {
        // True only when the provider reports at least one row deleted; a null context gives false
        // without a query.
        boolean result;
        if (context != null) {
            String where = "account" + " =? "+" AND " + "uid" + " =?";
            String[] accountAndId = new String[] {accountId, uid};
            int count = context.getContentResolver().delete(
                        Favorite.CONTENT_URI, where, accountAndId);
            result = count > 0;
        } else {
            result = false;
        }
        return result;
    }
    
    /**
     * Same as removeFavorite, including the meaning of its result.
     */
    public static boolean deleteFavorite(Context context, String accountId, String uid) {
        return removeFavorite(context, accountId, uid);
    }

    /**
     * Whether this articles has been collected
     * 
     * @param context
     * @param accountId
     * @param articleUid
     * @return
     */
    public static boolean isFavorite(Context context, String accountId, String articleUid) {
        boolean result = false;
        // Empty or null account or uid counts as not a favorite without querying; otherwise the
        // result is whether any row matches both.
        if (null != context && !TextUtils.isEmpty(accountId) && !TextUtils.isEmpty(articleUid)) {
            String whereClause = "account" + " = ? AND " + "uid" + " = ?";
            Cursor cursor = context.getContentResolver().query(Favorite.CONTENT_URI, PROJECTION,
                    whereClause, new String[] { accountId, articleUid }, null);
            if (cursor != null) {
                result = cursor.moveToFirst();
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }
}
