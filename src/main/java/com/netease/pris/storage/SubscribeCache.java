/*
 * Caches subscription list items in the temporary tmp_subscribe_item table, grouping them by the
 * String hash code of the list URL kept in the url column. Bulk inserts and status-flag updates
 * compile raw SQL against the TmpDatabaseHelper database and then call notifyChange on
 * SubscribeItemContract.CONTENT_URI, while reads, deletes and the subscribed toggle go through the
 * ContentResolver. The Context always comes from RequestManager. The three status methods act only
 * on rows whose status has the 2 bit set and whose custom column holds the name customKeyOf
 * returns.
 */
package com.netease.pris.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.note.core.RequestInfo;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.provider.tmp.SubscribeItemContract;
import com.netease.pris.provider.tmp.TmpDatabaseHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class SubscribeCache {
    private static final boolean DEBUG = false;

    private static final String TAG = "ManagerSubCenter";

    /**
     * Returns a cursor over preview columns for rows stored under this URL's hash, for example
     * "96354" for the URL "abc", or null when there is no context or URL; the caller must close
     * it.
     */
    public static Cursor queryByUrlHash(String subscribeUrl) {
        Cursor c = null;
        Context context = RequestManager.getInstance().getContext();
        if (context != null && subscribeUrl != null) {
            ContentResolver cr = context.getContentResolver();
            String selection = "url" + "=?";
            String args[] = new String[] {String.valueOf(subscribeUrl.hashCode())};
            c = cr.query(SubscribeItemContract.CONTENT_URI, Subscribe.COLUMNS_PREVIEW, selection, args, null);
        }
        return c;
    }

    public static Cursor queryByUrlHashLimit(String subscribeUrl, int limit) {
        Cursor c = null;
        Context context = RequestManager.getInstance().getContext();
        if (context != null && subscribeUrl != null) {
            ContentResolver cr = context.getContentResolver();
            String selection = "url" + "=?";
            String args[] = new String[] {String.valueOf(subscribeUrl.hashCode())};
            // The limit rides on the sort order argument, so a limit of 20 gives "_id ASC LIMIT
            // 20": the first 20 rows in id order.
            String sortOrder = "_id ASC" + " LIMIT " + limit;
            c = cr.query(SubscribeItemContract.CONTENT_URI, Subscribe.COLUMNS_PREVIEW, selection, args, sortOrder);
        }
        return c;
    }

    public static void clearAll() {
        Context context = RequestManager.getInstance().getContext();
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            // Deletes every row of every cached list.
            cr.delete(SubscribeItemContract.CONTENT_URI, null, null);
        }
    }

    /**
     * 取消所有的相关状态
     *
     * @param type 微博账号类型
     */
    public static void clearStatusFlag(int type) {

        String custom = customKeyOf(type);

        if (custom != null) {
            StringBuffer sql = new StringBuffer();
            // Masking with 65523 clears the 4 and 8 bits and any bits above the low sixteen, so a
            // matching row with status 14 ends at 2.
            sql.append("UPDATE ").append("tmp_subscribe_item").append(' ')
                    .append(" SET ").append("status").append('=')
                    .append("status").append('&').append(65523)
                    .append(" WHERE ")
                    .append("status").append('&').append(2).append("<>0")
                    .append(" AND ")
                    .append("custom").append("=").append('\'').append(custom).append('\'');
            executeUpdate(sql.toString());
        }
    }

    /**
     * bindString rejects null, so missing values become SQL NULL; since one statement is reused
     * across rows, binding every index each time keeps no value from an earlier item.
     */
    private static void bindOptionalString(final SQLiteStatement statement, final int index, final String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * 更新匹配的微博账号的内容和状态标记
     *
     * @param item 内容
     */
    public static void updateContent(RequestInfo item) {
        if (item != null) {
            String custom = customKeyOf(item.getType());
            if (custom != null) {
                // Null content is stored as an empty string; sqlEscapeString quotes the value and
                // doubles embedded single quotes before it is spliced into the SQL.
                String content = item.getContent();
                String value = content == null ? "" : content;
                StringBuffer sql = new StringBuffer();
                // The status expression clears the 4 bit and bits above the low sixteen, then sets
                // 8: a matching row with status 6 becomes 10.
                sql.append("UPDATE ").append("tmp_subscribe_item").append(' ')
                        .append(" SET ").append("content").append('=')
                        .append(DatabaseUtils.sqlEscapeString(value)).append(", ")
                        .append("status").append('=')
                        .append("status").append('&').append(65531).append('|').append(8)
                        .append(" WHERE ")
                        .append("status").append('&').append(2).append("<>0")
                        .append(" AND ")
                        .append("custom").append("=").append('\'').append(custom).append('\'');
                executeUpdate(sql.toString());
            }
        }
    }

    /**
     * Maps only the account types -3, -2, 1 and 3 to a name through WeiboAccount.toName; every
     * other type yields null, which makes the three status methods return without touching the
     * table.
     */
    private static String customKeyOf(int type) {
        String custom = null;
        switch (type) {
            case -3:
            case -2:
            case 1:
            case 3:
                custom = WeiboAccount.toName(type);
                break;
        }
        return custom;
    }

    /**
     * Removes all rows stored under this URL's hash.
     */
    public static void deleteByUrlHash(String subscribeUrl){
        Context context = RequestManager.getInstance().getContext();
        if (context != null && subscribeUrl != null) {
            ContentResolver cr = context.getContentResolver();
            String selection = "url" + "=?";
            String args[] = new String[] {String.valueOf(subscribeUrl.hashCode())};
            cr.delete(SubscribeItemContract.CONTENT_URI, selection, args);
        }
    }
    /**
     * 以默认方式保存列表数据
     *
     * @param subscribeUrl
     * @param items
     */
    public static void saveItemsDefault(String subscribeUrl, Collection items) {
        // Saves without calling updateBinding on the items.
        saveItems(subscribeUrl, items, false);
    }
    /**
     * 执行SQL
     *
     * @param sql
     */
    private static void executeUpdate(String sql) {

        // Runs one compiled statement inside a transaction, then notifies observers of
        // SubscribeItemContract so they can reload.
        Context context = RequestManager.getInstance().getContext();

        SQLiteDatabase db = TmpDatabaseHelper.getInstance(context).getWritableDatabase();

        SQLiteStatement statement = db.compileStatement(sql.toString());

        db.beginTransaction();

        try {
            statement.execute();
            context.getContentResolver().notifyChange(SubscribeItemContract.CONTENT_URI, null);
        } finally {
            statement.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * 更新所有匹配的微博账号的状态标记
     *
     * @param type int
     */
    public static void setStatusFlag(int type) {
        // Sets the 4 bit on matching rows, so status 2 becomes 6; rows lacking the 2 bit are left
        // alone.
        String custom = customKeyOf(type);
        if (custom != null) {
            StringBuffer sql = new StringBuffer();
            sql.append("UPDATE ").append("tmp_subscribe_item").append(' ')
                    .append(" SET ").append("status").append('=')
                    .append("status").append('|').append(4)
                    .append(" WHERE ")
                    .append("status").append('&').append(2).append("<>0")
                    .append(" AND ")
                    .append("custom").append("=").append('\'').append(custom).append('\'');
            executeUpdate(sql.toString());
        }
    }

    /**
     * 保存列表数据
     *
     * @param content list of AtomEntry
     */
    public static void saveItems(String subscribeUrl, Collection content, boolean rebind) {
        Context context = RequestManager.getInstance().getContext();
        // Work starts only with a context, a non-empty URL and at least one item.
        if (context != null && !TextUtils.isEmpty(subscribeUrl) && content != null && content.size() > 0) {

            // All entries are converted to Subscribe before the transaction opens; an element that
            // is not an AtomEntry throws ClassCastException before the database is touched.
            List<Subscribe> list = new LinkedList<Subscribe>();
            for (Object obj : content) {
                Subscribe s = new Subscribe((AtomEntry)obj);
                if (rebind) {
                    s.updateBinding();
                }
                list.add(s);
            }

            StringBuilder sql = new StringBuilder();
            // INSERT OR REPLACE lets a row that conflicts with a unique constraint of the table be
            // replaced instead of failing the batch.
            sql.append(" INSERT OR REPLACE INTO ");
            sql.append("tmp_subscribe_item");
            sql.append("(");
            sql.append("uid").append(",");
            sql.append("title").append(",");
            sql.append("content").append(",");
            sql.append("img").append(",");
            sql.append("img_thumb").append(",");
            sql.append("e_style").append(",");
            sql.append("e_style_main").append(",");
            sql.append("custom").append(",");
            sql.append("custom_id").append(",");
            sql.append("link").append(",");
            sql.append("subscribed").append(",");
            sql.append("status").append(",");
            sql.append("rank").append(",");
            sql.append("sub_count").append(',');
            sql.append("summary").append(",");
            sql.append("update_freq").append(",");
            sql.append("url").append(",");
            sql.append("b_author").append(",");
            sql.append("b_category").append(",");
            sql.append("b_info").append(",");
            sql.append("b_state").append(",");
            sql.append("custom_href").append(",");
            sql.append("subscribe").append(",");
            sql.append("preview").append(")");
            sql.append(" VALUES(");
            // Six groups of four give 24 placeholders, one per listed column; the bind indices
            // below follow the column list in order.
            sql.append("?,?,?,?,").
            append("?,?,?,?,").
            append("?,?,?,?,").
            append("?,?,?,?,").
            append("?,?,?,?,").
            append("?,?,?,?");
            sql.append(");");

            // Every row of this batch is stored under the URL's hash, bound as an integer at index
            // 17, while the query methods compare it with the hash as a decimal string.
            final int url = subscribeUrl.hashCode();

            SQLiteDatabase db = TmpDatabaseHelper.getInstance(context).getWritableDatabase();
            SQLiteStatement statement = db.compileStatement(sql.toString());

            db.beginTransaction();
            try{
                // Column mapping to keep in step when editing: index 7 (e_style_main) takes the
                // type, 8 and 9 (custom, custom_id) the account type and account name, 21
                // (b_state) the flags, 22 (custom_href) the subscribe link, 23 (subscribe) the
                // subscribable flag and 24 (preview) the preview link.
                for (Subscribe item : list) {
                    bindOptionalString(statement, 1, item.getUid());
                    bindOptionalString(statement, 2, item.getTitle());
                    bindOptionalString(statement, 3, item.getContent());
                    bindOptionalString(statement, 4, item.getImage());
                    bindOptionalString(statement, 5, item.getImageThumb());
                    bindOptionalString(statement, 6, item.getEStyle());
                    statement.bindLong(7, item.getType());
                    bindOptionalString(statement, 8, item.getAccountTypeName());
                    bindOptionalString(statement, 9, item.getAccountName());
                    bindOptionalString(statement, 10, item.getLink());
                    statement.bindLong(11, item.isSubscribed() ? 1 : 0);
                    statement.bindLong(12, item.getStatus());
                    statement.bindDouble(13, item.getRank());
                    statement.bindLong(14, item.getSubCount());
                    bindOptionalString(statement, 15, item.getSummary());
                    bindOptionalString(statement, 16, item.getUpdateFreq());
                    statement.bindLong(17, url);

                    bindOptionalString(statement, 18, item.getBookAuthor());
                    bindOptionalString(statement, 19, item.getBookCategory());
                    bindOptionalString(statement, 20, item.toJsonDInfo());
                    statement.bindLong(21, item.getFlags());

                    bindOptionalString(statement, 22, item.getSubscribeLink());
                    statement.bindLong(23, item.isSubscribable() ? 1 : 0);
                    bindOptionalString(statement, 24, item.getBookPreviewHref());
                    statement.execute();
                }
                // If any execute throws, this line is skipped and endTransaction rolls back the
                // whole batch; the exception then propagates and no change is notified.
                db.setTransactionSuccessful();
            }finally{
                statement.close();
                db.endTransaction();
            }

            // Reached only after a committed batch; observers of SubscribeItemContract are told
            // once per batch, not per row.
            context.getContentResolver().notifyChange(SubscribeItemContract.CONTENT_URI, null);
        }
    }

    /**
     * 更新订阅状态
     *
     * @param id id
     * @param subscribe subscribe
     */
    public static void setSubscribed(String id, boolean subscribe) {
        // Sets the subscribed column to 1 or 0 on every row with this uid, across all cached
        // lists.
        Context context = RequestManager.getInstance().getContext();
        if (context != null && id != null) {
            ContentValues cv = new ContentValues();
            cv.put("subscribed", subscribe ? 1 : 0);
            context.getContentResolver().update(SubscribeItemContract.CONTENT_URI, cv, "uid" + "=?", new String[] {id});
        }
    }

    /**
     * True only when the result's tags include this URL's hash as a decimal string, such as
     * "96354" for "abc"; any null input gives false.
     */
    public static boolean containsUrlHash(AtomResult result, String subscribeUrl) {
        return subscribeUrl!=null&&result!=null&&result.getTags()!=null&&result.getTags().contains(String.valueOf(subscribeUrl.hashCode()));
    }

    /**
     * Returns the distinct url hash values stored for this uid, in no defined order; the list is
     * empty, never null, when nothing is found or the context or uid is null.
     */
    public static List getUrlsForUid(String uid){
        List list=new LinkedList();
        Context context = RequestManager.getInstance().getContext();
        if (context != null && uid != null) {
            HashSet hs=new HashSet();
            ContentResolver cr = context.getContentResolver();
            Cursor c=cr.query(
                    SubscribeItemContract.CONTENT_URI,
                    new String[]{"url"},
                    "uid"+"=?",
                    new String[]{uid},
                    null);
            if(c!=null){
                if(c.moveToFirst()){
                    do{
                        hs.add(c.getString(0));
                    }while(c.moveToNext());
                }
                c.close();
                list.addAll(hs);
            }
        }
        return list;
    }
}
