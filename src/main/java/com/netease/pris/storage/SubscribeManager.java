/*
 * Stores and reads a user's subscription entries in the subscribe table, where each row keeps an
 * entry serialized as text in its content column next to account, uid, seq order, refresh time, an
 * off flag and an off level. Reads go through the content resolver at Subscribe2.CONTENT_URI and
 * turn content back into AtomEntry objects through parseItem. Batch writes open a transaction on
 * the PrisDatabaseHelper database and run one compiled statement per item. Many filters keep to
 * rows with e_type 0 and a single account, and several methods fall back to RequestManager's
 * default account when given null. Deleting pending or listed uids passes them to notifyChanged,
 * which clears related BookStore data and starts a ListDeleteThread.
 */
package com.netease.pris.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.pris.transaction.RequestManager;
import com.netease.logging.Logger;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomOkResponse;
import com.netease.pris.atom.ContentType;
import com.netease.pris.atom.PrisError;
import com.netease.pris.atom.SubscribeState;
import com.netease.pris.util.AppConstants;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.AtomTreeBuilder;
import com.netease.pris.protocol.OpdsContentHandler;
import com.netease.pris.provider.PrisDatabaseHelper;
import com.netease.pris.provider.Subscribe2;
import com.netease.pris.util.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SubscribeManager {

    static final String LOG_TAG = "ManagerSubcribe";

    public static final int STATE_0 = 0;

    public static final int STATE_1 = 1;

    public static final int STATE_2 = 2;

    public static final int STATE_3 = 3;

    public static final int STATE_4 = 4;

    public static final int STATE_5 = 5;

    public static final int STATE_6 = 6;

    public static final int STATE_7 = 7;

    public static final int STATE_8 = 8;

    public static final int STATE_9 = 9;

    public static final int STATE_10 = 10;

    public static final int STATE_11 = 11;

    public static final int STATE_12 = 12;

    /**
     * The position of each name is the cursor index used by the readers below: 2 is uid, 4 title,
     * 6 seq, 8 content, 9 refresh, 10 off and 11 off_level. The delete selections also take names
     * by index (1 account, 2 uid, 5 type), so reordering this array breaks every reader and filter
     * at once.
     */
    static String[] SUBSCRIBE_COLUMNS = new String[] {
        /** 自增id */
        "_id" /** 第0列 */
        ,
        "account" /** 第1列 */
        ,
        "uid" /** 第2列 */
        ,
        "updated" /** 第3列 */
        ,
        "title" /** 第4列 */
        ,
        "type" /** 第5列 */
        ,
        "seq" /** 第6列 */
        ,
        "other" /** 第7列 */
        ,
        "content" /** 第8列 */
        ,
        "refresh" /**
                   * 第9列 上次内容更新的时间,将数据更新到客户端本地的时间
                   */
        ,
        "off" /** 第10列 订阅是否已下线 */
        ,
        "off_level" /** 第11列 订阅库等级 */
        ,
        "e_type" /** 第12列 */

    };

    /**
     * A single aggregate column, so the highest seq for the account is read from cursor index 0 of
     * the first row.
     */
    static String[] MAX_SEQ_COLUMNS = new String[] { "MAX(seq) AS max_seq", };

    /**
     * Returns 0 when context is null, when the cursor is null or has no row, or when reading it
     * throws. The cursor is closed in the finally block on every path, including the early return.
     */
    public static int getMaxSeq(Context context, String account) {
        if (context != null) {
            Cursor c = context.getContentResolver().query(Subscribe2.CONTENT_URI, MAX_SEQ_COLUMNS,
                    "account = ?", new String[] { account }, null);
            try {
                if (c != null && c.moveToFirst()) {
                    return c.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != c) {
                    c.close();
                }
            }
        }
        return 0;
    }

    private static int getSubscribeType(AtomEntry it) {
        // Gives the value stored in e_type: 1 for EBook and EMagazine entries, 0 for every other
        // type. Because many filters here use e_type = 0, books and magazines never count as off,
        // pending or self items.
        return ((it.getEntryType() != ContentType.EBook && it.getEntryType() != ContentType.EMagazine) ? 0 : 1);
    }

    /**
     * 加载订阅库图书等级
     */
    public static int getOffLevel(String uid) {
        // Uses 0 as the fallback, so a uid with no off row, or one whose stored level is outside 0
        // to 3, reports level 0.
        return readOffLevel(uid, 0);
    }

    public static AtomEntry resolveItem(Context context, String account, AtomEntry it) {
        // Only a brief entry with an id is swapped for the fully stored one, and it can come back
        // null if no row matches this account and uid. Full entries and entries without an id are
        // returned unchanged.
        if (it != null && it.isBrief() && it.getId() != null) {
            return loadSubscribe(context, account, it.getId());
        }

        return it;
    }

    public static AtomEntry loadSubscribe(Context context, String account, String uid) {
        if (uid == null) {
            return null;
        }

        // Rows are ordered by seq, and only the first matching row is parsed.
        Cursor c = context.getContentResolver().query(Subscribe2.CONTENT_URI, SUBSCRIBE_COLUMNS,
                "account = ? and uid = ?",
                new String[] { account, uid }, " seq ASC");

        if (c == null) {
            return null;
        }

        try {
            if (c.moveToFirst()) {
                LinkedList list = new LinkedList();
                // Passes content, seq, refresh, off (any value above 0 counts as off) and
                // off_level from their column indices. If parsing adds nothing, the list stays
                // empty and the method falls through to return null.
                parseItem(list, c.getString(8), c.getInt(6), c.getLong(9),
                        c.getInt(10) > 0, c.getInt(11));
                if (list.size() > 0) {
                    return (AtomEntry) list.getFirst();
                }
            }
        } catch (Exception e) {

        } finally {
            if (null != c) {
                c.close();
            }
        }

        return null;
    }

    public static LinkedList loadSubscribes(Context context, String account, boolean isParseContent) {
        return loadSubscribesFiltered(context, account, isParseContent, false);
    }

    /**
     * 从数据库查询订阅库项
     * 
     * @param context 应用context
     * @param account 用户名
     * @param isParseContent 是否需要解析具体内容
     * @param onlySelfItems 是否仅仅查询本人经营的项
     * @return 本地订阅项
     */
    public static LinkedList loadSubscribesFiltered(Context context, String account,
            boolean isParseContent, boolean onlySelfItems) {
        // The list stays null when the cursor is null, has no rows, or an exception is thrown, so
        // callers must handle null rather than an empty list. If rows exist but every content is
        // null, an empty list is returned instead.
        LinkedList list = null;
        // 查询条件:获取自己经营的订阅项 UNION 订阅库
        String selection = "(" + "account" + " = '" + escape(account) + "'" + " OR "
                + "type" + " = " + Subscribe2.SUB_TYPE_LIBRARY + ")";
        // 查询条件:仅仅获取自己经营的订阅项
        if (onlySelfItems) {
            // The parentheses around the OR keep this AND on both branches. Library rows of any
            // account are matched together with the account's own rows, and all of them are then
            // narrowed to e_type 0.
            selection += " AND e_type = 0";
        }

        // No selection arguments are passed, because the account is inlined into the selection
        // after escape doubles its quotes.
        Cursor c = context.getContentResolver().query(Subscribe2.CONTENT_URI, SUBSCRIBE_COLUMNS, selection,
                null, " seq ASC");
        if (c == null) {
            return null;
        }
        try {
            if (c.moveToFirst()) {
                list = new LinkedList();
                int tmpNum = 0;
                do {
                    {

                        // Column indices follow SUBSCRIBE_COLUMNS: 8 content, 6 seq, 9 refresh, 10
                        // off and 11 off_level.
                        String content = c.getString(8);
                        int seq = c.getInt(6);
                        long lastModified = c.getLong(9);
                        boolean isOff = c.getInt(10) > 0;
                        int offLevel = c.getInt(11);
                        // A row with null content is skipped in both modes, even when its uid and
                        // title are present.
                        if (content != null) {
                            if (isParseContent) {
                                // The full entry is parsed, and then compact is called on the last
                                // element of the list, which after a successful parse is the entry
                                // just appended.
                                parseItem(list, content, seq, lastModified, isOff, offLevel);
                                if (list.size() > 0) {
                                    AtomEntry it = (AtomEntry) list.getLast();
                                    it.compact();
                                }
                            } else {
                                // The unparsed mode builds a lightweight entry from columns only:
                                // sort index, refresh time, off flag as pending, off level, uid
                                // (index 2) and title (index 4), marked unparsed. Entries whose
                                // uid is null are not added.
                                AtomEntry atomEntry = new AtomEntry();
                                atomEntry.setSortIndex(seq);
                                atomEntry.setRefreshTime(lastModified);
                                atomEntry.setPending(isOff);
                                atomEntry.setOffLevel(offLevel);
                                atomEntry.setParsed(false);
                                atomEntry.setId(c.getString(2));
                                atomEntry.setAttribute("title", c.getString(4));
                                if (atomEntry.getId() != null) {
                                    list.add(atomEntry);
                                }
                            }
                            tmpNum++;
                        }

                    }
                } while (c.moveToNext());
                // Every returned entry is marked subscribed, whichever branch created it.
                Iterator it0 = list.iterator();
                while (it0.hasNext()) {
                    AtomEntry it = (AtomEntry) it0.next();
                    it.setSubscribeState(SubscribeState.ESubscribed);
                }
            }
        } catch (Exception e) {
            // Any exception discards the partly filled list, so the caller never sees a partial
            // result.
            list = null;
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return list;
    }

    public static void touchRefresh(Context context, AtomEntry it) {
        if (context != null && it != null && !TextUtils.isEmpty(it.getId())) {
            // One timestamp is written to the row and set on the object, so the stored and
            // in-memory refresh times agree. The update matches uid only, so rows with that uid
            // under every account are touched.
            long refreshTime = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("refresh", refreshTime);
            context.getContentResolver().update(Subscribe2.CONTENT_URI, values, "uid= ?",
                    new String[] { it.getId() });
            // 同时更新参数对象的刷新时间
            it.setRefreshTime(refreshTime);
        }

    }

    /**
     * Only the account's e_type 0 row for this uid is changed, with the flag stored as 1 or 0.
     * Book and magazine rows (e_type 1) keep their off value.
     */
    public static void setOff(Context context, String account, String uid, boolean off) {
        if (context != null && uid != null) {
            if (account == null)
                account = RequestManager.getInstance().getUserAccountOrDefault();

            StringBuilder builder = new StringBuilder();
            String SUBSCRIBE_FILE_SELF_SUBSCRIBE = "e_type = 0";
            builder.append(SUBSCRIBE_FILE_SELF_SUBSCRIBE);
            builder.append(" AND ").append("uid = ?");
            builder.append(" AND ").append("account = ?");

            ContentValues values = new ContentValues();
            values.put("off", off ? 1 : 0);
            context.getContentResolver().update(Subscribe2.CONTENT_URI, values, builder.toString(),
                    new String[] { uid, account });
        }
    }

    /**
     * Only SUB_TYPE_USER rows of this account are deleted. Items must be AtomEntry. Only uids flagged
     * off are passed on to notifyChanged.
     */
    public static void deleteSubscribes(Context context, String account, Collection items) {
        if (items != null && items.size() > 0) {
            LinkedList offs = new LinkedList();
            // The account is inlined after escaping, while the uids form an IN list. For example,
            // ids a and b give account = '...' AND type = SUB_TYPE_USER AND uid IN ('a','b').
            StringBuilder builder = new StringBuilder();
            builder.append("account").append(" = '").append(escape(account)).append("'").append(" AND ")
                    .append("type").append(" = ").append(Subscribe2.SUB_TYPE_USER);
            builder.append(" AND ").append("uid").append(" IN (");
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                AtomEntry item = (AtomEntry) iterator.next();
                builder.append("'").append(escape(item.getId())).append("'").append(",");
                // Pending ids are collected while the list is built, so that only those are passed
                // to notifyChanged after the delete.
                if (item.isPending()) {
                    offs.add(item.getId());
                }
            }
            // Removes the comma left after the last quoted uid. Because items is non-empty here,
            // at least one uid was appended and the character removed is always that comma.
            builder.deleteCharAt(builder.length() - 1);
            builder.append(')');
            context.getContentResolver().delete(Subscribe2.CONTENT_URI, builder.toString(), null);
            if (offs.size() > 0) {
                notifyChanged(context, account, offs);
            }
        }
    }

    /**
     * 将所有已经成功下架的订阅库项, 都表记为下架
     */
    public static void setOffBatch(Context context, String account, List offSuccessedUids) {
        // Nothing happens when the list is null or empty, which also keeps deleteCharAt from
        // running on a list without any uid.
        if (context != null && offSuccessedUids != null && offSuccessedUids.size() > 0) {
            if (account == null) {
                account = RequestManager.getInstance().getUserAccountOrDefault();
            }
            StringBuilder builder = new StringBuilder();
            String SUBSCRIBE_FILE_SELF_SUBSCRIBE = "e_type = 0";// 自己订阅的项
            builder.append(SUBSCRIBE_FILE_SELF_SUBSCRIBE);
            // The off = 0 condition means rows that are already off are not rewritten. Only the
            // off column is set, so off_level is left as it was.
            builder.append(" AND ").append("off = 0");// 只有没下架的项处理
            builder.append(" AND ").append("account = ?");
            // The account is bound as the single argument, while the uids are inlined as escaped,
            // quoted literals.
            builder.append(" AND ").append("uid").append(' ').append(" IN");
            builder.append(" (");
            for (Iterator iterator = offSuccessedUids.iterator(); iterator.hasNext();) {
                String uid = (String) iterator.next();
                builder.append("'").append(escape(uid)).append("'").append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append(')');

            ContentValues values = new ContentValues();
            values.put("off", 1);
            context.getContentResolver().update(Subscribe2.CONTENT_URI, values, builder.toString(),
                    new String[] { account });
        }
    }

    public static void addSubscribes(Context context, String account, LinkedList items) {
        if (items != null && items.size() > 0) {
            // The start time is used only for the debug timing log at the end.
            long timeStart = System.currentTimeMillis();
            if (AppConstants.DEBUG) {
                Logger.e(LOG_TAG, "addSubscribe  size is:" + items.size());
            }

            final PrisDatabaseHelper dbHelper = PrisDatabaseHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // All inserts share one transaction. insertRow catches its own exceptions, so one
            // failing row does not stop the batch. An exception that escapes the loop, such as a
            // failed cast or compile, skips setTransactionSuccessful, and endTransaction then
            // rolls back every row written so far.
            db.beginTransaction();
            SQLiteStatement stmt = null;
            try {

                StringBuilder sb = new StringBuilder();
                // OR REPLACE makes a row that breaks a uniqueness constraint replace the
                // conflicting row instead of failing. Because off and off_level are not in the
                // column list, a replaced row does not keep their earlier values.
                sb.append(" INSERT OR REPLACE INTO ").append("subscribe").append("(")
                        .append("account").append(",").append("uid").append(",")
                        .append("updated").append(",").append("title").append(",")
                        .append("content").append(",").append("type")
                        .append(",").append("seq").append(",").append("refresh")
                        .append(",").append("e_type").append(")");
                // Nine placeholders, bound by position in insertRow in the order of the column
                // list above.
                sb.append(" VALUES(").append("?,?,?,?,?,?,?,?,?").append(");");
                stmt = db.compileStatement(sb.toString());

                Iterator it = items.iterator();
                while (it.hasNext()) {
                    AtomEntry item = (AtomEntry) it.next();
                    // Entries whose id is the literal "-1" and brief entries are not stored.
                    if (!"-1".equals(item.getId()) && !item.isBrief()) {
                        insertRow(db, item, account, stmt);
                    }
                }

                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The statement is closed before endTransaction, and both run even when an
                // exception was thrown.
                if (stmt != null) {
                    stmt.close();
                }
                db.endTransaction();
            }
            if (AppConstants.DEBUG) {
                long timeEnd = System.currentTimeMillis();
                Logger.e(LOG_TAG, "addSubscribe  time is:" + (timeEnd - timeStart));
            }

        }

    }

    public static void updateSeqs(Context context, HashMap seqs, String account) {
        // Nothing is written for a null or empty map or an empty account. Keys must be uid Strings
        // and values Integers; any other type throws ClassCastException, which is caught and rolls
        // the whole batch back.
        if (context == null || seqs == null || seqs.size() == 0 || TextUtils.isEmpty(account)) {
            return;
        }

        final PrisDatabaseHelper dbHelper = PrisDatabaseHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = null;
        try {
            StringBuilder sb = new StringBuilder();
            // The binding order is 1 seq, 2 account, 3 uid. For example, the entry "a" to 3 sets
            // seq to 3 on the account's row for uid a, and a uid with no row changes nothing.
            sb.append(" UPDATE ").append("subscribe").append(" SET ")
                    .append("seq").append(" =? WHERE ") // 1
                    .append("account").append(" =? AND ") // 2
                    .append("uid").append(" =?"); // 3
            stmt = db.compileStatement(sb.toString());
            for (Iterator iterator = seqs.entrySet().iterator(); iterator.hasNext();) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                stmt.bindLong(1, ((Integer) entry.getValue()).intValue());
                bindText(stmt, 2, account);
                bindText(stmt, 3, (String) entry.getKey());
                stmt.execute();
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            db.endTransaction();
        }

    }

    /**
     * The binding indices match stmt in updateSubscribeRows: 1 updated, 2 title, 3 content, 4 seq,
     * 5 refresh, 6 e_type, 7 uid, 8 account. An UPDATE that matches no row creates nothing, and
     * exceptions are caught per row so the batch continues.
     */
    private static void bindSubscribeRow(SQLiteDatabase db, AtomEntry item, String account,
            SQLiteStatement stmt) {
        if (db == null || item == null) {
            return;
        }

        try {
            bindText(stmt, 1, item.getUpdatedTime());
            bindText(stmt, 2, item.getTitle());
            bindText(stmt, 3, item.toString());
            stmt.bindLong(4, item.getSortIndex());
            stmt.bindLong(5, item.getRefreshTime());
            stmt.bindLong(6, getSubscribeType(item));
            bindText(stmt, 7, item.getId());
            bindText(stmt, 8, account);
            stmt.execute();

        } catch ( Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null value is bound as SQL NULL, because SQLiteStatement.bindString does not accept null.
     */
    private static void bindText(SQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    /** 转义SQL字符串中的单引号 */
    private static String escape(String value) {
        // Doubling each single quote keeps the value inside a quoted SQL literal, so O'Neil
        // becomes O''Neil. String.valueOf turns null into the text "null", so a null value matches
        // that literal text.
        return String.valueOf(value).replace("'", "''");
    }

    public static void saveOffLevel(String uid, int level) {
        // The context comes from RequestManager instead of a parameter, and the write itself is
        // done by SubscribeDao.updateOffLevel for this uid.
        Context context = RequestManager.getInstance().getContext();
        String account = RequestManager.getInstance().getUserAccountOrDefault();

        SubscribeDao.updateOffLevel(context, uid, level);

    }

    //本地已经订阅
    public static void markSubscribed(AtomResult requestData) {

        // Every entry is marked subscribed without checking the database. A null result or a null
        // entry list is ignored.
        if (requestData != null && requestData.entries != null) {
            Iterator it = requestData.entries.iterator();
            while (it.hasNext()) {
                AtomEntry itt = (AtomEntry) it.next();
                itt.setSubscribeState(SubscribeState.ESubscribed);
            }
        }
    }

    public static void syncSubscribeState(AtomResult requestData, String account) {
        // requestData and its entries list must not be null, because size is read here without a
        // check.
        if (requestData.entries.size() == 0) {
            return;
        }

        LinkedList searchResults = requestData.entries;

        HashMap resultMap = new HashMap();
        StringBuilder sb = new StringBuilder();
        Iterator it2 = searchResults.iterator();
        while (it2.hasNext()) {
            AtomEntry it = (AtomEntry) it2.next();
            // Only subscribable entries take part. With a duplicate id the map keeps the last
            // entry, so an earlier duplicate keeps its current state.
            if (it != null && it.isSubscribable()) {
                resultMap.put(it.getId(), it);
                sb.append("'").append(escape(it.getId())).append("'").append(",");
            }
        }

        /** 本地不存在订阅 */
        if (resultMap.size() == 0) {
            return;
        }

        // Drops the trailing comma, so ids x and y become 'x','y' for the IN clause in
        // queryByUids.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        Context context = RequestManager.getInstance().getContext();
        // The cursor is null when the context is null or the account is empty, and in that case no
        // entry's state is changed.
        Cursor cursor = queryByUids(context, account, sb.toString());
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    String uid = cursor.getString(2);
                    // Matched entries are removed from the map, so the entries that remain are the
                    // ones with no stored row for this account.
                    AtomEntry it = (AtomEntry) resultMap.remove(uid);
                    if (it != null) {
                        /** 和服务器端同步状态 */
                        it.setSubscribeState(SubscribeState.ESubscribed);
                    }
                } while (cursor.moveToNext());
            }

            /** 剩余的没有订阅 */
            for (Iterator it = resultMap.values().iterator(); it.hasNext();) {
                AtomEntry itt = (AtomEntry) it.next();
                itt.setSubscribeState(SubscribeState.EUnSubscired);
            }

            // The cursor is closed only after both passes over the map are done.
            cursor.close();
        }

    }

    /**
     * SubscribeCallback receives seq, lastModified, isOff, offLevel and the target list, and
     * callers read the parsed entries back from that list. A parse exception is printed and leaves
     * the list as it was.
     */
    private static void parseItem(LinkedList list, String content, int seq, long lastModified,
            boolean isOff, int offLevel) {
        try {
            AtomTreeBuilder treeBuilder =
                    new AtomTreeBuilder(new SubscribeCallback(seq, lastModified, isOff, offLevel,
                            list));
            OpdsContentHandler handler = new OpdsContentHandler(treeBuilder);
            handler.parseStream(Utils.stringToStream(content));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static int readOffLevel(String uid, int defaultValue) {

        // The default is returned when the uid is empty, the context is null, the query gives no
        // cursor, or no e_type 0 row of the account is marked off.
        int offLevel = defaultValue;

        if (!TextUtils.isEmpty(uid)) {
            Context context = RequestManager.getInstance().getContext();
            String account = RequestManager.getInstance().getUserAccountOrDefault();
            if (null != context) {
                StringBuilder sb = new StringBuilder();
                String SUBSCRIBE_FILE_SELF_SUBSCRIBE = "e_type = 0";

                sb.append(SUBSCRIBE_FILE_SELF_SUBSCRIBE);
                sb.append(" AND ").append("uid = ?");
                sb.append(" AND ").append("off = 1");
                sb.append(" AND ").append("account = ?");

                Cursor cursor = context.getContentResolver().query(Subscribe2.CONTENT_URI,
                        new String[] { "off_level" }, sb.toString(),
                        new String[] { uid, account }, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        offLevel = cursor.getInt(0);
                    }
                    cursor.close();

                    // Only levels 0 to 3 are kept. For example, a stored 5 or -1 returns
                    // defaultValue.
                    if (offLevel < 0 || offLevel > 3) {
                        offLevel = defaultValue;
                    }
                }
            }
        }

        return offLevel;
    }

    public static void clearAccount(Context context, String account) {
        // Deletes every row of the account, whatever its type, e_type or off flag.
        if (context != null) {
            if (account == null)
                account = RequestManager.getInstance().getUserAccountOrDefault();
            context.getContentResolver().delete(Subscribe2.CONTENT_URI, "account=?",
                    new String[] { account });
        }
    }

    /** 删除订阅项 */
    public static void deleteSubscribe(Context context, String account, String uid) {
        long timeStart = System.currentTimeMillis();
        // Only SUB_TYPE_USER rows of this account and uid are removed, with both values escaped
        // and inlined.
        String selectAccountUid =
                SUBSCRIBE_COLUMNS[1] + " = '" + escape(account) + "' AND " + SUBSCRIBE_COLUMNS[2]
                        + " = '" + escape(uid) + "' " + " AND "
                        + " " + SUBSCRIBE_COLUMNS[5] + " = " + Subscribe2.SUB_TYPE_USER;
        context.getContentResolver().delete(Subscribe2.CONTENT_URI, selectAccountUid, null);

        // Unlike deleteSubscribes, this uid is always passed to notifyChanged, whether or not its
        // entry was pending or any row was actually deleted.
        LinkedList uids = new LinkedList();
        uids.add(uid);
        notifyChanged(context, account, uids);
        if (AppConstants.DEBUG) {
            long timeEnd = System.currentTimeMillis();
            Logger.e(LOG_TAG, "deleteSubscribeItem time is:" + (timeEnd - timeStart));
        }
    }

    public static void deleteSubscribeItems(Context context, String account, LinkedList items) {
        // No type filter is applied, so rows of every type with the listed uids are deleted for
        // the account. Null items are skipped, and if all of them are null, no delete runs.
        if (items != null && items.size() > 0) {
            int len = items.size();
            LinkedList offs = new LinkedList();
            StringBuilder filterBuilder = new StringBuilder();
            for (int i = 0; i < len; i++) {
                AtomEntry itt = (AtomEntry) items.get(i);
                if (itt != null) {
                    filterBuilder.append("'");
                    filterBuilder.append(escape(itt.getId()));
                    filterBuilder.append("'");
                    filterBuilder.append(",");
                    // Only pending items are passed on to notifyChanged, although every non-null
                    // item's row is deleted.
                    if (itt.isPending()) {
                        offs.add(itt.getId());
                    }
                }
            }

            if (filterBuilder.length() > 0) {
                filterBuilder.deleteCharAt(filterBuilder.length() - 1);
                String selection =
                        SUBSCRIBE_COLUMNS[1] + "  = '" + escape(account) + "' AND " + SUBSCRIBE_COLUMNS[2]
                                + " in  (" + filterBuilder.toString() + " )";
                context.getContentResolver().delete(Subscribe2.CONTENT_URI, selection, null);
            }
            if (offs.size() > 0) {
                notifyChanged(context, account, offs);
            }

        }

    }

    /** 标记订阅库项目为下架成功 */
    public static void setOffOn(Context context, String account, List items) {
        // The database is not changed. Entries whose uid is stored as off for the account get
        // pending set to true, while the rest keep their current pending value and are not reset
        // to false.
        if (context != null && items != null && items.size() > 0) {
            HashMap map = new HashMap();
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                AtomEntry item = (AtomEntry) iterator.next();
                // Entries are keyed by id so each off uid from the cursor finds its entry
                // directly. With a duplicate id only the last entry is updated.
                map.put(item.getId(), item);
            }

            if (account == null)
                account = RequestManager.getInstance().getUserAccountOrDefault();

            StringBuilder builder = new StringBuilder();
            builder.append("e_type = 0");
            builder.append(" AND ").append("off = 1");
            builder.append(" AND ").append("account = ?");

            Cursor cursor = context.getContentResolver().query(Subscribe2.CONTENT_URI,
                    new String[] { "uid" }, builder.toString(), new String[] { account },
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        AtomEntry atomEntry = (AtomEntry) map.get(cursor.getString(0));
                        if (atomEntry != null) {
                            atomEntry.setPending(true);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        }
    }

    /**
     * The binding indices match utStmt in updateSubscribeRows: 1 seq, 2 uid, 3 account. Only the
     * order changes for a brief entry, and exceptions are caught per row.
     */
    private static void bindRefreshRow(SQLiteDatabase db, AtomEntry item, String account,
            SQLiteStatement stmt) {
        if (db == null || item == null) {
            return;
        }

        try {
            stmt.bindLong(1, item.getSortIndex());
            bindText(stmt, 2, item.getId());
            bindText(stmt, 3, account);
            stmt.execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void clearOffFlags(Context context, String account) {
        // Resets off to 0 on every e_type 0 row of the account that is off. off_level is left
        // unchanged, so readOffLevel ignores those rows until they are marked off again.
        if (context != null) {
            if (account == null)
                account = RequestManager.getInstance().getUserAccountOrDefault();

            StringBuilder builder = new StringBuilder();
            String SUBSCRIBE_FILE_SELF_SUBSCRIBE = "e_type = 0";
            builder.append(SUBSCRIBE_FILE_SELF_SUBSCRIBE);
            builder.append(" AND ").append("off = 1");
            builder.append(" AND ").append("account = ?");

            ContentValues values = new ContentValues();
            values.put("off", 0);
            context.getContentResolver().update(Subscribe2.CONTENT_URI, values, builder.toString(),
                    new String[] { account });
        }
    }

    public static void removeJournalItems(Context context, String account, LinkedList items) {
        // Items must be AtomOkResponse. Every non-null id is both deleted, with no type filter,
        // and passed to notifyChanged, with no pending check.
        if (items != null && items.size() > 0) {
            int len = items.size();
            LinkedList offs = new LinkedList();
            StringBuilder filterBuilder = new StringBuilder();
            for (int i = 0; i < len; i++) {
                AtomOkResponse itt = (AtomOkResponse) items.get(i);
                if (itt != null) {
                    filterBuilder.append("'");
                    filterBuilder.append(escape(itt.getId()));
                    filterBuilder.append("'");
                    filterBuilder.append(",");
                    offs.add(itt.getId());
                }
            }

            if (filterBuilder.length() > 0) {
                filterBuilder.deleteCharAt(filterBuilder.length() - 1);
                String selection =
                        SUBSCRIBE_COLUMNS[1] + "  = '" + escape(account) + "' AND " + SUBSCRIBE_COLUMNS[2]
                                + " in  (" + filterBuilder.toString() + " )";
                context.getContentResolver().delete(Subscribe2.CONTENT_URI, selection, null);
            }
            if (offs.size() > 0) {
                notifyChanged(context, account, offs);
            }

        }
    }

    /**
     * Binding indices follow the column list in addSubscribes. The type column is always
     * SUB_TYPE_USER, and e_type comes from getSubscribeType.
     */
    private static void insertRow(SQLiteDatabase db, AtomEntry item, String account,
            SQLiteStatement stmt) {
        // A null db or item writes nothing. Per-row exceptions are caught here, so addSubscribes
        // moves on to the next item.
        if (db == null || item == null) {
            return;
        }

        long timeStart = System.currentTimeMillis();

        try {
            bindText(stmt, 1, account);
            bindText(stmt, 2, item.getId());
            bindText(stmt, 3, item.getUpdatedTime());
            bindText(stmt, 4, item.getTitle());
            long lts = System.currentTimeMillis();
            // The entry is stored in serialized form from toString, and parseItem reads it back
            // when loading. The serialization time is logged only in debug builds.
            bindText(stmt, 5, item.toString());
            long lte = System.currentTimeMillis();
            if (AppConstants.DEBUG) {
                Logger.e(LOG_TAG, "addSubscribe2DB write content time is:" + (lte - lts));
            }
            // The type column is always SUB_TYPE_USER for inserted rows, which is what
            // deleteSubscribes and deleteSubscribe filter on.
            stmt.bindLong(6, Subscribe2.SUB_TYPE_USER);
            stmt.bindLong(7, item.getSortIndex());
            stmt.bindLong(8, item.getRefreshTime());
            stmt.bindLong(9, getSubscribeType(item));
            stmt.execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (AppConstants.DEBUG) {
            long timeEnd = System.currentTimeMillis();
            Logger.e(LOG_TAG, "addSubscribe2DB time is:" + (timeEnd - timeStart));
        }
    }

    public static boolean isOff(Context context, String account, String uid) {

        // Returns true when at least one e_type 0 row of the account with this uid is marked off.
        // A null context, null uid or null cursor gives false.
        if (context != null && uid != null) {
            if (account == null)
                account = RequestManager.getInstance().getUserAccountOrDefault();
            String selection = "off = 1" + " AND "
                    + "e_type = 0" + " AND "
                    + "uid = ?" + " AND "
                    + "account = ?";

            Cursor c = context.getContentResolver().query(Subscribe2.CONTENT_URI,
                    new String[] { "_id" }, selection, new String[] { uid, account }, null);
            if (c != null) {
                boolean found = c.moveToFirst();
                c.close();
                return found;
            }
        }
        return false;
    }

    /**
     * Counts the account's e_type 0 rows that are off, using the cursor's row count. A null
     * context or cursor gives 0.
     */
    public static int countOff(Context context, String account) {

        if (context != null) {
            if (account == null) {
                account = RequestManager.getInstance().getUserAccountOrDefault();
            }
            StringBuilder builder = new StringBuilder();
            String SUBSCRIBE_FILE_SELF_SUBSCRIBE = "e_type = 0";

            builder.append(SUBSCRIBE_FILE_SELF_SUBSCRIBE);
            builder.append(" AND ").append("off = 1");
            builder.append(" AND ").append("account = ?");
            Cursor c =
                    context.getContentResolver().query(Subscribe2.CONTENT_URI,
                            new String[] { "_id" }, builder.toString(),
                            new String[] { account }, null);
            if (c != null) {
                int size = c.getCount();
                c.close();
                return size;
            }
        }
        return 0;
    }

    private static Cursor queryByUids(Context context, String account, String sub) {
        // sub must already be a comma-separated list of escaped, quoted uids. A null context,
        // empty account or null sub returns null without querying.
        if (context != null && !TextUtils.isEmpty(account) && sub != null) {
            String selectAccountUid = SUBSCRIBE_COLUMNS[1] + " = '" + escape(account) + "' AND "
                    + SUBSCRIBE_COLUMNS[2] + " in (" + sub + ")";
            Cursor cursor =
                    context.getContentResolver().query(Subscribe2.CONTENT_URI, SUBSCRIBE_COLUMNS,
                            selectAccountUid, null, null);
            return cursor;
        }

        return null;

    }

    public static void updateSubscribeRows(Context context, String account, LinkedList items) {
        // Existing rows are updated, and uids with no row for the account are not inserted.
        if (items == null || items.size() <= 0 || context == null) {
            return;
        }

        if (account == null)
            account = RequestManager.getInstance().getUserAccountOrDefault();

        final PrisDatabaseHelper dbHelper = PrisDatabaseHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = null;
        SQLiteStatement utStmt = null;

        try {

            StringBuilder sb = new StringBuilder();
            sb.append(" UPDATE ").append("subscribe").append(' ').append("SET")
                    .append(' ')
                    // 更新时间
                    .append("updated").append(" = ? ").append(',')
                    .append("title").append(" = ? ").append(',')
                    .append("content").append(" = ? ").append(',')
                    .append("seq").append(" = ? ").append(',')
                    .append("refresh").append(" = ? ").append(',')
                    .append("e_type").append(" = ? ")
                    .append(" WHERE ").append("uid").append(" = ? ")
                    .append(" AND ").append("account").append(" = ? ");
            stmt = db.compileStatement(sb.toString());

            // The builder is reused for the seq-only statement after the full one has been
            // compiled.
            sb.setLength(0);
            sb.append(" UPDATE ").append("subscribe").append(' ').append("SET")
                    .append(' ')
                    .append("seq").append(" = ? ")
                    .append(" WHERE ").append("uid").append(" = ? ")
                    .append(" AND ").append("account").append(" = ? ");
            utStmt = db.compileStatement(sb.toString());

            Iterator it = items.iterator();
            while (it.hasNext()) {
                AtomEntry item = (AtomEntry) it.next();
                // Entries with id "-1" are skipped. A full entry rewrites every stored column,
                // while a brief entry only updates seq.
                if (!"-1".equals(item.getId())) {
                    if (!item.isBrief()) {
                        bindSubscribeRow(db, item, account, stmt);
                    } else {
                        bindRefreshRow(db, item, account, utStmt);
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Both statements are closed before endTransaction, on success and on failure alike.
            if (utStmt != null) {
                utStmt.close();
            }

            if (stmt != null) {
                stmt.close();
            }
            db.endTransaction();
        }

    }

    public static LinkedList getOffItems(Context context, String initParamAccount) {
        // Null is returned only for a null context or a null cursor. With no off rows the list
        // comes back empty.
        if (context == null) {
            return null;
        }
        if (initParamAccount == null)
            initParamAccount = RequestManager.getInstance().getUserAccountOrDefault();

        StringBuilder builder = new StringBuilder();
        String SUBSCRIBE_FILE_SELF_SUBSCRIBE = "e_type = 0";

        builder.append(SUBSCRIBE_FILE_SELF_SUBSCRIBE);
        builder.append(" AND ").append("off = 1");
        builder.append(" AND ").append("account = ?");

        Cursor cursor = context.getContentResolver().query(Subscribe2.CONTENT_URI,
                new String[] { "content", "off_level" }, builder.toString(),
                new String[] { initParamAccount }, " seq ASC");
        if (cursor == null) {
            return null;
        }
        LinkedList list = new LinkedList();
        if (cursor.moveToFirst()) {
            do {
                String content = cursor.getString(0);
                if (content != null) {
                    // Off rows are parsed with seq and refresh passed as 0 and off as true,
                    // keeping the stored off_level. Rows with null content are skipped.
                    parseItem(list, content, 0, 0, true, cursor.getInt(1));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * 删除类型为102的项
     */
    public static void deleteByType(Context context, String account, LinkedList items) {
        // Items must be PrisError. Only reason 102 ids are deleted, every other reason is ignored,
        // and notifyChanged is not called.
        if (items != null && items.size() > 0) {
            int len = items.size();
            StringBuilder filterBuilder = new StringBuilder();
            for (int i = 0; i < len; i++) {
                PrisError perr = (PrisError) items.get(i);
                if (perr != null) {
                    if (perr.getReason() == 101) {
                    } else if (perr.getReason() == 102) {
                        filterBuilder.append("'");
                        filterBuilder.append(escape(perr.getId()));
                        filterBuilder.append("'");
                        filterBuilder.append(",");
                    }

                }
            }
            if (filterBuilder.length() > 0) {
                filterBuilder.deleteCharAt(filterBuilder.length() - 1);
                String selection =
                        SUBSCRIBE_COLUMNS[1] + "  = '" + escape(account) + "' AND " + SUBSCRIBE_COLUMNS[2]
                                + " in  (" + filterBuilder.toString() + " )";
                context.getContentResolver().delete(Subscribe2.CONTENT_URI, selection, null);
            }
        }
    }

    private static void notifyChanged(Context context, String account, LinkedList uids) {
        // Builds the escaped, quoted uid list, so uids a and b'c give 'a','b''c'.
        // BookStore.removeBooks gets both the list and this filter, the other three BookStore
        // deletes get the filter, and a ListDeleteThread is then started with the same uids.
        if (uids != null && uids.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < uids.size(); i++) {
                String uid = (String) uids.get(i);
                sb.append("'");
                sb.append(escape(uid));
                sb.append("'");
                sb.append(",");
            }

            sb.deleteCharAt(sb.length() - 1);
            String filterUids = sb.toString();
            BookStore.removeBooks(context, account, uids, filterUids);
            BookStore.deleteBook(context, account, filterUids);
            BookStore.deleteNotes(context, account, filterUids);
            BookStore.deleteBookmarks(context, account, filterUids);

            new ListDeleteThread(uids).start();
        }
    }
}
