/*
 * Caches article records in a temporary table through TmpArticleContract.CONTENT_URI and groups
 * them by the hash of their subscribe id in sub_id_hash, with "-2" used as the subscribe id of the
 * favorites list. wrapArticles turns AtomEntry lists into ArticleRecords tagged with a subscribe
 * id, and insertArticles writes them with one compiled statement in transactions of BATCH_SIZE
 * rows. The query, update and delete methods select rows by sub_id_hash, uid, _id or the favorited
 * flag. queryBySubId and deleteBySubId treat a null subscribe id as "-2", so queryAllArticles
 * reads the rows filed under that id.
 */
package com.netease.pris.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.provider.tmp.TmpArticleContract;
import com.netease.pris.provider.tmp.TmpDatabaseHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Subscribe article store class
 */
public class TmpArticleStore {

    /**
     * Batch size for insert articles
     */
    public static final int BATCH_SIZE = 6;

    /**
     * Get one article detail
     * 
     * @param context
     *            Context of application
     * @param article
     *            Article info
     * @return
     *          Article detail
     */
    public static String getDetail(Context context, ArticleRecord article) {
        // Looks the row up by its _id, placed straight into the selection, and returns the first
        // row's detail column; null when the context, article, cursor or row is missing.
        String detail = null;
        if (null != context && null != article) {
            Cursor cursor = context.getContentResolver().query(TmpArticleContract.CONTENT_URI,
                    new String[] { "detail" }, "_id=" + article.getId(),
                    null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    detail = cursor.getString(0);
                }
                cursor.close();
            }
        }

        return detail;
    }

    /**
     * 
     * Wrap a command list of atom entries to article record list
     * 
     * @param atomEntries
     *            An list of atom entries
     * @param subscribe
     *            subscribe info of those atom entries
     * @return An list of article records
     */
    public final static LinkedList wrapArticles(List atomEntries, Subscribe subscribe) {
        // Without a subscribe, the articles are tagged "-2", the id the favorites queries filter
        // on.
        String subId = null;
        if (null == subscribe) {
            subId = "-2";
        } else {
            subId = subscribe.getUid();
        }
        // Always returns a list, empty when atomEntries is null, so callers need no null check.
        LinkedList articles = new LinkedList();
        if (null != atomEntries) {
            Iterator iter = atomEntries.iterator();
            while (iter.hasNext()) {
                AtomEntry entry = (AtomEntry) iter.next();
                ArticleRecord article = new ArticleRecord(entry, true);
                article.setSubId(subId);
                articles.add(article);
            }
        }
        return articles;
    }

    /**
     * Delete all tmp data
     * 
     * @param context
     *            Context
     */
    public static void clearAll(Context context) {

        // Null selection: every cached article of every subscribe is deleted.
        if (null != context) {
            context.getContentResolver().delete(TmpArticleContract.CONTENT_URI, null, null);
        }
        return;
    }

    /**
     * Replace local articles with those given atom entries
     * 
     * @param context
     * @param atomEntries
     * @param subscribe
     * @param isFavorite
     */
    public static void replaceArticles(Context context, List atomEntries, Subscribe subscribe, boolean isFavorite) {
        // For favorites the subscribe is forced to "-2", so the rows land in the favorites group
        // with favorited set to 1. Rows already stored under the same id are not removed here.
        if (isFavorite) {
            subscribe = new Subscribe("-2");
        }

        LinkedList articles = wrapArticles(atomEntries, subscribe);
        insertArticles(context, articles, isFavorite);
    }

    /**
     * Update isFavorite flag of those articles
     * 
     * @param context
     * @param articleUids
     * @param isFavorite
     */
    public static void updateFavoritesByUids(Context context, List articleUids, boolean isFavorite) {
        // Does nothing for a null or empty list. Otherwise it builds one escaped IN list, so
        // ["x","y"] updates rows where uid IN ('x','y'); the trailing comma is dropped after the
        // loop.
        if (null != context && null != articleUids && articleUids.size() > 0) {
            ContentValues values = new ContentValues();
            // A boolean in ContentValues is stored by SQLite as 1 or 0, which is what
            // queryFavorites and deleteFavorites compare against.
            values.put("favorited", isFavorite);
            StringBuilder where = new StringBuilder();
            Iterator iter = articleUids.iterator();
            while (iter.hasNext()) {
                String uid = (String) iter.next();
                where.append(DatabaseUtils.sqlEscapeString(String.valueOf(uid))).append(",");
            }
            where.deleteCharAt(where.length() - 1);
            context.getContentResolver().update(TmpArticleContract.CONTENT_URI, values,
                    "uid IN (" + where.toString() + ")", null);
        }

        return;
    }

    /**
     * Delete the articles of a subscribe
     * 
     * @param context
     * @param subId
     */
    public static void deleteBySubId(Context context, String subId) {

        if (null != context) {
            if (null == subId) {
                subId = "-2";
            }
            // Matches on the decimal text of the String hash, which must equal the value
            // insertArticles binds at column 17 for the same subscribe id.
            context.getContentResolver().delete(TmpArticleContract.CONTENT_URI, "sub_id_hash=?",
                    new String[] { String.valueOf(subId.hashCode()) });
        }
        return;
    }

    /**
     * Update tmp articles favorite flag by article uid
     * 
     * @param context
     * @param uid
     * @param isFavorite
     */
    public static void updateFavoriteByUid(Context context, String uid, boolean isFavorite) {
        // Changes every cached row with this uid, in all subscribe groups.
        if (null != context && null != uid) {
            ContentValues values = new ContentValues();
            values.put("favorited", isFavorite);
            context.getContentResolver().update(TmpArticleContract.CONTENT_URI, values,
                    "uid=?", new String[] { uid });
        }
        return;

    }

    /**
     * Update article favorite flag
     * 
     * @param context
     * @param info
     * @param favorite
     */
    public static void updateFavorite(Context context, ArticleRecord info, boolean favorite) {
        // Targets one row by its database _id rather than by uid.
        if (null != context && null != info) {
            ContentValues values = new ContentValues();
            values.put("favorited", favorite);
            context.getContentResolver().update(TmpArticleContract.CONTENT_URI, values,
                    "_id=" + info.getId(), null);
        }
        return;
    }

    /**
     * Bind a string, or null when the value is null
     */
    private static void bindStringOrNull(SQLiteStatement statement, int index, String value) {
        // SQLiteStatement.bindString rejects null, so nulls are bound explicitly as SQL NULL.
        if (null == value) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Delete the articles of the favorite list that are not marked as favorited
     */
    public static int deleteFavorites(Context context) {
        // Removes rows in the favorites group whose favorited flag is not 1 and returns how many
        // were deleted; 0 when the context is null.
        int count = 0;
        if (null != context) {
            count = context.getContentResolver().delete(
                    TmpArticleContract.CONTENT_URI,
                    "favorited<>? AND sub_id_hash=?",
                    new String[] { String.valueOf(1), String.valueOf("-2".hashCode()) });
        }
        return count;
    }

    /**
     * Query articles by subscribe id
     * 
     * @param context
     *            Current context
     * @param subId
     *            Subscribe id
     * @return
     *          Cursor
     */
    public static Cursor queryBySubId(Context context, String subId) {
        Cursor cursor = null;
        if (null != context) {
            if (null == subId) {
                subId = "-2";
            }
            // Selects the ArticleRecord.COLUMNS projection for the group whose sub_id_hash equals
            // the hash of subId; returns null when the context is null.
            cursor = context.getContentResolver().query(TmpArticleContract.CONTENT_URI,
                    ArticleRecord.COLUMNS, "sub_id_hash=?",
                    new String[] { String.valueOf(subId.hashCode()) }, null);
        }

        return cursor;
    }

    public static void insertArticles(Context context, List articles, boolean isFavorite) {
        // Returns early with no database work and no change notification for a null context or an
        // empty or null list.
        if (null == context || null == articles || articles.size() <= 0) {
            return;
        }

        // Lists 23 columns, and the VALUES part below has 23 placeholders (five groups of four
        // plus three). The bind indices in the loop must follow this exact column order.
        StringBuilder builder = new StringBuilder();
        builder.append(" INSERT INTO ").append("tmp_article").append("(");
        builder.append("uid").append(",");
        builder.append("title").append(",");
        builder.append("author").append(",");
        builder.append("content").append(",");
        builder.append("duration").append(",");
        builder.append("e_style").append(",");
        builder.append("favorited").append(",");
        builder.append("img_thumb").append(",");
        builder.append("img").append(",");
        builder.append("img_size").append(",");
        builder.append("time").append(",");
        builder.append("link").append(",");
        builder.append("read").append(",");
        builder.append("templete").append(",");
        builder.append("sub_title").append(",");
        builder.append("sub_id").append(",");
        builder.append("sub_id_hash").append(",");
        builder.append("user").append(",");
        builder.append("user_img").append(",");
        builder.append("r_user").append(",");
        builder.append("r_user_img").append(",");
        builder.append("type").append(",");
        builder.append("detail").append(")");
        builder.append(" VALUES(");
        builder.append("?,?,?,?").append(",");
        builder.append("?,?,?,?").append(",");
        builder.append("?,?,?,?").append(",");
        builder.append("?,?,?,?").append(",");
        builder.append("?,?,?,?").append(",");
        builder.append("?,?,?").append(");");
        SQLiteDatabase database = TmpDatabaseHelper.getInstance(context).getWritableDatabase();

        // Compiled once and reused for every row; each execute uses the values bound just before
        // it, overwriting the previous row's.
        SQLiteStatement statement = database.compileStatement(builder.toString());
        // The favorited value comes from the argument, not from each article, so every row in one
        // call gets the same flag.
        int isFavi = 0;
        if (isFavorite) {
            isFavi = 1;
        }
        int i = 0;
        try {
        while (i < articles.size()) {
            // Splits the list into windows of BATCH_SIZE: 14 articles give [0,6), [6,12) and
            // [12,14), with the last window clipped to the list size.
            int toIndex = i + BATCH_SIZE;
            if (toIndex >= articles.size()) {
                toIndex = articles.size();
            }
            List subList = articles.subList(i, toIndex);
            // Each batch has its own transaction: if a row fails, endTransaction rolls back only
            // that batch, and earlier batches stay committed.
            database.beginTransaction();
            try {

            Iterator iter = subList.iterator();
            while (iter.hasNext()) {

                ArticleRecord article = (ArticleRecord) iter.next();

                bindStringOrNull(statement, 1, article.getUid());// uid
                bindStringOrNull(statement, 2, article.getTitle());// article title
                bindStringOrNull(statement, 3, article.getAuthor());// article author
                bindStringOrNull(statement, 4, article.getContent());// text content
                statement.bindLong(5, article.getDuration());// text duration
                bindStringOrNull(statement, 6, article.getStyle());// easy style
                statement.bindLong(7, isFavi);// isFavorite
                bindStringOrNull(statement, 8, article.getThumbnail());// thumb img url
                bindStringOrNull(statement, 9, article.getImage());// full img url
                statement.bindLong(10, article.getImageSize());// img size
                statement.bindLong(11, article.getTimeMillis());// date updated
                bindStringOrNull(statement, 12, article.getLink());// link
                statement.bindLong(13, article.isRead() ? 1 : 0);// readFlag
                bindStringOrNull(statement, 14, article.getTemplate());// Templete
                bindStringOrNull(statement, 15, article.getSubTitle());// subTitle
                bindStringOrNull(statement, 16, article.getSubId());// subId
                // Binds the String hash of the subscribe id, or 0 when it is null; the queries
                // look rows up by this value.
                statement.bindLong(17, article.getSubId() == null ? 0 : article.getSubId().hashCode());// subIdHash
                bindStringOrNull(statement, 18, article.getUser());// naiveUser
                bindStringOrNull(statement, 19, article.getUserImg());// naiveUserImageUrl
                bindStringOrNull(statement, 20, article.getReUser());// recommandUser
                bindStringOrNull(statement, 21, article.getReUserImg());// recommandUserImageUrl
                statement.bindLong(22, article.getCategoryValue());// issue type
                // Binds directly without the null helper, so getRawData must not return null here,
                // since bindString rejects null.
                statement.bindString(23, article.getRawData());

                statement.execute();

            }
            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            i = toIndex;
            // Observers of CONTENT_URI_MULTI are notified once for each committed batch.
            context.getContentResolver().notifyChange(TmpArticleContract.CONTENT_URI_MULTI, null);
        }
        } finally {
            // The compiled statement is released even when a batch throws.
            statement.close();
        }
        // The general change notification is sent only after all batches finish; an exception
        // skips it.
        context.getContentResolver().notifyChange(TmpArticleContract.CONTENT_URI, null);
    }

    /**
     * Query all favorites
     * 
     * @param context
     * @return
     */
    public static Cursor queryFavorites(Context context) {
        Cursor cursor = null;
        if (null != context) {
            // Favorites are the rows in the "-2" group whose favorited flag is stored as 1.
            cursor = context.getContentResolver().query(TmpArticleContract.CONTENT_URI, ArticleRecord.COLUMNS,
                    "favorited=?" + " AND " + "sub_id_hash=?",
                    new String[] { String.valueOf(1), String.valueOf("-2".hashCode()) },
                    null);
        }

        return cursor;

    }

    /**
     * Mark an article as a read one
     * 
     * @param context
     * @param uid
     */
    public static void markRead(Context context, String uid) {
        if (null != context && null != uid) {
            ContentValues values = new ContentValues();
            // Stored as 1 and applied to every row with this uid, whatever its subscribe group.
            values.put("read", true);
            context.getContentResolver().update(TmpArticleContract.CONTENT_URI, values,
                    "uid=?", new String[] { uid });
        }
    }

    /**
     * Query all articles
     * 
     * @param context
     * @return
     */
    public static Cursor queryAllArticles(Context context) {
        Cursor cursor = null;
        if (null != context) {
            // A null subscribe id resolves to "-2" inside queryBySubId, so this returns the
            // favorites group's rows.
            cursor = queryBySubId(context, null);

        }

        return cursor;

    }
}
