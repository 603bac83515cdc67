/*
 * Keeps the local copy of a user's subscriptions and books in two tables and turns their rows into
 * Subscribe objects. The subscription table is tmp_my_subscribe, read through
 * TmpMySubscribe.CONTENT_URI, and the book table is tmp_my_book, read through
 * MyBookContract.CONTENT_URI. Reads, counts, single-row updates and deletes go through the
 * ContentResolver. Batch inserts, row updates and seq rewrites instead compile one SQLiteStatement
 * on PrisDatabaseHelper's writable database, run it once per item inside one transaction, and then
 * notify the matching URI so observers of the provider see the change. Callers that mix both
 * kinds, such as saveSubscribes, updateSubscribes and updateSortOrder, split their input by isBook
 * or isBookType and send each half to its table. A null account becomes the current user account
 * in the insert and row-update paths but RequestBuilder.ANONYMOUS_NAME in several finders, seq
 * updaters and deleters, so the same null can reach different rows.
 */
package com.netease.pris.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.netease.pris.transaction.RequestManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.PrisError;
import com.netease.pris.atom.SubscribeState;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.provider.MyBookContract;
import com.netease.pris.provider.PrisDatabaseHelper;
import com.netease.pris.provider.TmpMySubscribe;
import com.netease.pris.reader.page.ReadingProgress;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Used only through static methods; the only shared state is the static floatCache map and the
 * constant zeroArgs selection array.
 */
public class SubscribeDao {

    // 标志位
    public static final int FLAG_1 = 1;
    /**
     * Each value is a distinct single bit, so any set of them can be ORed into one int without
     * overlap; for example FLAG_1 | FLAG_4 | FLAG_32 = 37.
     */
    public static final int FLAG_2 = 2;
    public static final int FLAG_4 = 4;
    public static final int FLAG_8 = 8;
    public static final int FLAG_16 = 16;
    public static final int FLAG_32 = 32;
    public static final int FLAG_64 = 64;

    /**
     * Maps a group name to a boxed Float percentage. Because it is static, one map is shared by
     * every caller in the process. In the code here it is only filled by putFloatCache and emptied
     * by clearCache.
     */
    private static Map floatCache = new HashMap();
    /**
     * The single selection argument "0" that deleteUnsubscribedSubscribes and
     * clearUnsubscribedSubscribes bind to subscribed=?, so no new array is built on each call.
     */
    private static String[] zeroArgs = new String[] { "0" };

    /**
     * 获取已订阅项目数量
     */
    public static int getSubscribedCount(Context context, String accountName) {
        // The result stays 0 when context is null, when the cursor is null or when no row is read.
        // accountName is bound exactly as given, with no anonymous default.
        int count = 0;
        if (context != null) {
            Cursor cur = context.getContentResolver().query(TmpMySubscribe.CONTENT_URI,
                    new String[] { "COUNT(*)" },
                    "subscribed=1 AND account=?",
                    new String[] { accountName }, null);
            if (cur != null) {
                // COUNT(*) yields one row even when nothing matches, so moveToFirst normally
                // succeeds and the count itself can be 0.
                count = cur.moveToFirst() ? cur.getInt(0) : 0;
                cur.close();
            }
        }
        return count;
    }

    /**
     * Highest seq stored for the account in the subscription table. insertSubscribes numbers new
     * rows upward from this value, so they sort after the existing ones under seq ASC.
     */
    private static int getMaxSubscribeSeq(Context context, String accountName) {
        return queryIntColumnForAccount(context, TmpMySubscribe.CONTENT_URI, "MAX(seq) AS max_seq", accountName,
                "account=?");
    }

    /**
     * Book-table counterpart of getMaxSubscribeSeq, used by insertBooks to number new books.
     */
    private static int getMaxBookSeq(Context context, String accountName) {
        return queryIntColumnForAccount(context, MyBookContract.CONTENT_URI, "MAX(seq) AS max_seq", accountName,
                "account=?");
    }

    /**
     * Reads the first column of the first row as an int and closes the cursor in the finally block
     * on every path. A null cursor, a missing row or an exception while reading leaves the result
     * at 0; for example, rows with seq 3, 7 and 5 give 7. Unlike the public methods, this helper
     * does not check context for null.
     */
    private static int queryIntColumnForAccount(Context context, Uri uri, String projection, String accountName,
            String selection) {
        int maxSeq = 0;
        Cursor cursor = context.getContentResolver().query(uri, new String[] { projection }, selection,
                new String[] { accountName }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    maxSeq = cursor.getInt(0);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return maxSeq;
    }

    /**
     * 获取全部的我的项目
     */
    public static Cursor queryAllSubscribes(Context context, boolean bSortTime) {
        Cursor cursor = null;
        if (context != null) {
            StringBuilder sortOrder = new StringBuilder();
            // Builds the ORDER BY clause: status descending first, then, only when bSortTime is
            // set, last_otime newest first, and finally seq ascending. The last_otime column is
            // written by updateLastOpenTime. With bSortTime false the clause is "status DESC, seq
            // ASC ".
            sortOrder.append("status DESC, ");
            if (bSortTime) {
                sortOrder.append("last_otime DESC, ");
            }
            sortOrder.append("seq ASC ");
            // In SQL, AND binds tighter than OR, so this filter returns every row whose gp is '-1'
            // regardless of account, plus the subscribed rows of the account that RequestManager
            // reports as current. No account parameter is used here.
            cursor = context.getContentResolver().query(
                    TmpMySubscribe.CONTENT_URI,
                    Subscribe.COLUMNS_CACHE,
                    "gp='-1' OR subscribed=1 AND account=?",
                    new String[] { RequestManager.getInstance()
                            .getUserAccountOrDefault() }, sortOrder.toString());
        }
        // The cursor is returned open, and the caller must close it. The result is null when
        // context is null.
        return cursor;
    }

    /**
     * 获取全部的书
     */
    public static Cursor queryAllBooks(Context context, boolean bSortTime) {
        Cursor cursor = null;
        if (context != null) {
            StringBuilder sortOrder = new StringBuilder();
            sortOrder.append("status DESC, ");
            if (bSortTime) {
                sortOrder.append("last_otime DESC, ");
            }
            sortOrder.append("seq ASC ");
            // Same filter precedence and ordering as queryAllSubscribes, but over the book table
            // with the COLUMNS_NEWS projection.
            cursor = context.getContentResolver().query(
                    MyBookContract.CONTENT_URI,
                    Subscribe.COLUMNS_NEWS,
                    "gp='-1' OR subscribed=1 AND account=?",
                    new String[] { RequestManager.getInstance().getUserAccountOrDefault() },
                    sortOrder.toString());
        }
        return cursor;
    }

    public static ReadingProgress createBookGroup(Subscribe statusBar) {
        // Returns a fresh ReadingProgress only when the Subscribe is a book, and null otherwise.
        // The argument must be non-null because isBook is called on it.
        return statusBar.isBook() ? new ReadingProgress() : null;
    }

    public static void clearCache() {
        floatCache.clear();
    }

    /**
     * Boxes percent and stores it under groupName, replacing any earlier value for the same name
     * until clearCache empties the whole map.
     */
    public static void putFloatCache(String groupName, float percent) {
        floatCache.put(groupName, Float.valueOf(percent));
    }

    /**
     * 寻找订阅
     */
    public static Subscribe findSubscribe(Context context, String accountName,
            Subscribe subscribe) {

        // A null context or subscribe gives null at once. After that, null also means no row
        // matched the account and uid.
        if (context != null && subscribe != null) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;

            Subscribe statusBar = null;
            Cursor cursor = null;
            // The argument's own isBook decides where to look. Books are read from the book table
            // with COLUMNS_NEWS and everything else from the subscription table with COLUMNS_FULL,
            // and the boolean passed to the Subscribe constructor follows the same choice.
            if (subscribe.isBook()) {
                cursor = context.getContentResolver().query(
                        MyBookContract.CONTENT_URI,
                        Subscribe.COLUMNS_NEWS,
                        "account=? AND uid=?",
                        new String[] { accountName, subscribe.getUid() },
                        null);
                if (cursor != null) {
                    // Only the first matching row is turned into a Subscribe; any further rows
                    // with the same account and uid are ignored.
                    if (cursor.moveToFirst()) {
                        statusBar = new Subscribe(cursor, true);
                    }
                    cursor.close();
                }

            } else {
                cursor = context.getContentResolver().query(
                        TmpMySubscribe.CONTENT_URI,
                        Subscribe.COLUMNS_FULL,
                        "account=? AND uid=?",
                        new String[] { accountName, subscribe.getUid() },
                        null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        statusBar = new Subscribe(cursor, false);
                    }
                    cursor.close();
                }
            }
            return statusBar;
        }
        return null;
    }

    /**
     * Searches only the book table, so a uid that exists only in the subscription table yields
     * null. findSubscribeByRef depends on this same lookup.
     */
    public static Subscribe findSubscribeByUid(
            Context context,
            String accountName,
            String uid) {

        if (context != null && uid != null) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;

            Subscribe statusBar = null;
            Cursor cursor = null;

            cursor = context.getContentResolver().query(
                    MyBookContract.CONTENT_URI,
                    Subscribe.COLUMNS_NEWS,
                    "account=? AND uid=?",
                    new String[] { accountName, uid },
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    statusBar = new Subscribe(cursor, true);
                }
                cursor.close();
            }
            return statusBar;
        }
        return null;
    }

    /**
     * 在订阅表中寻找订阅
     */
    public static Subscribe findSubscribeInSubscribeTable(Context context, String accountName,
            Subscribe subscribe) {

        // Behaves like the non-book branch of findSubscribe no matter what isBook reports for the
        // argument; only the argument's uid is used.
        if (context != null && subscribe != null) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;

            Subscribe statusBar = null;
            Cursor cursor = context.getContentResolver().query(
                    TmpMySubscribe.CONTENT_URI,
                    Subscribe.COLUMNS_FULL,
                    "account=? AND uid=?",
                    new String[] { accountName, subscribe.getUid() },
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    statusBar = new Subscribe(cursor, false);
                }
                cursor.close();
            }
            return statusBar;
        }
        return null;
    }

    /**
     * 根据uid查找book
     *
     * @param uids
     * @return
     */
    public static LinkedList querySubscribesByUids(
            Context context,
            String accountName,
            List uids) {

        // Null or empty uids give null without any query. A query that matches nothing also gives
        // null rather than an empty list, so callers must check for null.
        if (context != null && uids != null && uids.size() > 0) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;

            LinkedList list = null;

            StringBuilder uidBuilder = new StringBuilder();
            // Each non-null uid is wrapped in single quotes, with embedded quotes doubled, and
            // followed by a comma; null uids are skipped. For example, ["a", null, "o'k"] becomes
            // 'a','o''k', before the trim below. Only the account travels as a bound argument.
            for (Iterator iter = uids.iterator(); iter.hasNext();) {
                String uid = (String) iter.next();
                if (uid != null) {
                    uidBuilder.append("'");
                    uidBuilder.append(uid.replace("'", "''"));
                    uidBuilder.append("'");
                    uidBuilder.append(",");
                }
            }
            // Drops the trailing comma. The length check avoids deleteCharAt(-1) when every uid
            // was null.
            if (uidBuilder.length() > 0) {
                uidBuilder.deleteCharAt(uidBuilder.length() - 1);
            }

            // Returns only subscribed book rows of the account, with no ORDER BY. Each row is
            // built with the three-argument Subscribe constructor from COLUMNS_BOOK.
            Cursor cursor = context.getContentResolver().query(
                    MyBookContract.CONTENT_URI,
                    Subscribe.COLUMNS_BOOK,
                    "subscribed=1 AND account=? AND uid IN ("
                            + uidBuilder.toString() + ")",
                    new String[] { accountName },
                    null);
            if (cursor != null) {
                LinkedList temp = new LinkedList();
                if (cursor.moveToFirst()) {
                    do {
                        Subscribe book = new Subscribe(cursor, true, true);
                        temp.add(book);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                if (temp.size() > 0) {
                    list = temp;
                }
            }
            return list;
        }
        return null;
    }

    /**
     * 获取本地的我的订阅列表
     *
     * @param accountName
     * @return
     */
    public static List queryActiveSubscribes(Context context,
            String accountName) {

        if (context != null) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;

            StringBuilder sortOrder = new StringBuilder();
            sortOrder.append("status DESC, ");
            sortOrder.append("seq ASC ");

            // Returns subscribed rows of the account from the subscription table, ordered status
            // DESC then seq ASC. readSubscribes closes the cursor and turns an empty result into
            // null.
            Cursor cursor = context.getContentResolver().query(
                    TmpMySubscribe.CONTENT_URI,
                    Subscribe.COLUMNS_CACHE,
                    "subscribed=1 AND account=?",
                    new String[] { accountName }, sortOrder.toString());
            return readSubscribes(cursor);
        }
        return null;
    }

    public static Cursor querySubscribesCursor(Context context) {
        // Same as queryAllSubscribes without the last_otime ordering.
        return queryAllSubscribes(context, false);
    }

    public static Cursor queryBooksCursor(Context context) {
        // Delegates to queryBookCursor, which reads the subscription table with COLUMNS_FULL.
        return queryBookCursor(context, false);
    }

    public static Cursor queryBookCursor(Context context, boolean bSortTime) {
        Cursor cursor = null;

        if (context != null) {
            StringBuilder sortOrder = new StringBuilder();
            sortOrder.append("status DESC, ");
            if (bSortTime) {
                sortOrder.append("last_otime DESC, ");
            }
            sortOrder.append("seq ASC ");

            // Reads subscription-table rows, not book rows, with COLUMNS_FULL. It uses the same
            // gp/account precedence and ordering as queryAllSubscribes, so gp='-1' rows of every
            // account are included.
            cursor = context.getContentResolver().query(
                    TmpMySubscribe.CONTENT_URI,
                    Subscribe.COLUMNS_FULL,
                    "gp='-1' OR subscribed=1 AND account=?",
                    new String[] { RequestManager.getInstance()
                            .getUserAccountOrDefault() }, sortOrder.toString());
        }
        return cursor;
    }

    public static Cursor queryBooks(Context context) {
        // Same as queryAllBooks without the last_otime ordering.
        return queryAllBooks(context, false);
    }

    public static Cursor queryBookListCursor(Context context) {
        // Overload that sets bSortTime to false.
        return queryBookListCursor(context, false);
    }

    public static Cursor queryBookListCursor(Context context, boolean bSortTime) {
        Cursor cursor = null;
        if (context != null) {
            StringBuilder sortOrder = new StringBuilder();
            sortOrder.append("status DESC, ");
            if (bSortTime) {
                sortOrder.append("last_otime DESC, ");
            }
            sortOrder.append("seq ASC ");

            // Queries the book table with the COLUMNS_BOOK projection, using the same filter
            // precedence and ordering as queryAllSubscribes. The cursor is returned open for the
            // caller to close.
            cursor = context.getContentResolver().query(
                    MyBookContract.CONTENT_URI,
                    Subscribe.COLUMNS_BOOK,
                    "gp='-1' OR subscribed=1 AND account=?",
                    new String[] { RequestManager.getInstance()
                            .getUserAccountOrDefault() }, sortOrder.toString());
        }
        return cursor;
    }

    /**
     * 将AtomResult中的全部条目标记成已经被订阅
     *
     * @param atomResult
     */
    public static void markAllSubscribed(AtomResult atomResult) {
        // Changes only the in-memory state of each entry and writes nothing to the database. A
        // null result or a null entry list is ignored, and every element must be an AtomEntry for
        // the cast to succeed.
        if (atomResult != null && atomResult.entries != null) {
            for (Iterator iter = atomResult.entries.iterator(); iter
                    .hasNext();) {
                AtomEntry entry = (AtomEntry) iter.next();
                entry.setSubscribeState(SubscribeState.ESubscribed);
            }
        }
    }

    public static Subscribe findSubscribeByRef(Context context, String account,
            Subscribe entry) {
        // Only entry's uid is used, and the lookup searches the book table alone through
        // findSubscribeByUid.
        return entry == null ? null : findSubscribeByUid(context, account, entry.getUid());
    }

    public static int getBookCount(Context context, String accountName) {
        int count = 0;
        if (context != null) {
            // Counts subscribed book rows for accountName exactly as given; like
            // getSubscribedCount, it applies no default for null.
            Cursor cur = context.getContentResolver().query(MyBookContract.CONTENT_URI,
                    new String[] { "COUNT(*)" },
                    "subscribed=1 AND account=?",
                    new String[] { accountName },
                    null);
            if (cur != null) {
                count = cur.moveToFirst() ? cur.getInt(0) : 0;
                cur.close();
            }
        }
        return count;
    }

    public static int getTotalCount(Context context, String accountName) {
        // Adds the two subscribed counts, one from each table; for example, 4 feeds and 3 books
        // give 7. The counts come from two separate queries, not one combined read.
        return getSubscribedCount(context, accountName) + getBookCount(context, accountName);
    }

    public static List queryCustomSubscribes(Context context, String accountName,
            String custom) {

        if (context != null) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;

            // Works like queryActiveSubscribes but also requires the custom column to equal
            // custom. insertSubscribes and updateSubscribeRows fill that column from
            // getAccountTypeName.
            Cursor cursor = context.getContentResolver().query(
                    TmpMySubscribe.CONTENT_URI,
                    Subscribe.COLUMNS_CACHE,
                    "subscribed=1 AND account=? AND custom=?",
                    new String[] { accountName, custom },
                    "status DESC, " + "seq ASC ");
            return readSubscribes(cursor);
        }
        return null;
    }

    /**
     * 查找我的订阅
     */
    public static List querySubscribedList(Context context, String accountName) {

        if (context != null) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;

            StringBuilder sortOrder = new StringBuilder();
            sortOrder.append("status DESC, ");
            sortOrder.append("seq ASC ");

            // Uses COLUMNS_FULL and the two-argument constructor instead of readSubscribes, but
            // has the same contract: rows ordered status DESC, seq ASC, and null rather than an
            // empty list when nothing matches.
            Cursor cursor = context.getContentResolver().query(
                    TmpMySubscribe.CONTENT_URI,
                    Subscribe.COLUMNS_FULL,
                    "subscribed=1 AND account=?",
                    new String[] { accountName }, sortOrder.toString());

            if (cursor != null) {
                LinkedList list = new LinkedList();
                if (cursor.moveToFirst()) {
                    do {
                        list.add(new Subscribe(cursor, false));
                    } while (cursor.moveToNext());
                }

                cursor.close();
                if (list.size() > 0) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Reads the whole cursor, building each row with Subscribe(cursor, false, true), and always
     * closes it once it is non-null. A null cursor or zero rows both give null.
     */
    private static List readSubscribes(Cursor cursor) {
        if (cursor != null) {
            List list = new LinkedList();
            if (cursor.moveToFirst()) {
                do {
                    list.add(new Subscribe(cursor, false, true));
                } while (cursor.moveToNext());
            }

            cursor.close();
            if (list.size() > 0) {
                return list;
            }
        }
        return null;
    }

    /**
     * Converts AtomEntry items to Subscribe one to one, in list order. A null list gives null, but
     * an empty list gives an empty list, unlike the query helpers. Every element must be an
     * AtomEntry for the cast to succeed.
     */
    public static List wrapSubscribes(List list) {
        List entries = null;
        if (list != null) {
            entries = new LinkedList();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                AtomEntry entry = (AtomEntry) iter.next();
                entries.add(new Subscribe(entry));
            }
        }
        return entries;
    }

    public static void insertSubscribes(Context context, String accountName,
            List list) {

        // Does nothing for a null context or a null or empty list. A null accountName falls back
        // to the current user account, not to ANONYMOUS_NAME.
        if (context != null && list != null && list.size() > 0) {
            accountName = (accountName != null) ? accountName
                    : RequestManager.getInstance().getUserAccountOrDefault();

            // New rows are numbered after the current maximum, so they sort after existing rows;
            // for example, with max seq 5 and three items, the rows get seq 6, 7 and 8 in list
            // order.
            int maxSeq = getMaxSubscribeSeq(context, accountName);

            StringBuilder insertBuilder = new StringBuilder();
            // INSERT OR REPLACE makes a conflicting row be overwritten instead of failing, when
            // the table has a unique key the new row collides with. The replacement row also takes
            // a new seq from the counter.
            insertBuilder.append(" INSERT OR REPLACE INTO ");
            insertBuilder.append("tmp_my_subscribe");
            insertBuilder.append("(");
            insertBuilder.append("uid");
            insertBuilder.append(",");
            insertBuilder.append("title");
            insertBuilder.append(",");
            insertBuilder.append("content");
            insertBuilder.append(",");
            insertBuilder.append("img");
            insertBuilder.append(",");
            insertBuilder.append("img_thumb");
            insertBuilder.append(",");
            insertBuilder.append("e_style");
            insertBuilder.append(",");
            insertBuilder.append("e_style_main");
            insertBuilder.append(",");
            insertBuilder.append("custom");
            insertBuilder.append(",");
            insertBuilder.append("custom_id");
            insertBuilder.append(",");
            insertBuilder.append("link");
            insertBuilder.append(",");
            insertBuilder.append("subscribed");
            insertBuilder.append(",");
            insertBuilder.append("status");
            insertBuilder.append(",");
            insertBuilder.append("rank");
            insertBuilder.append(",");
            insertBuilder.append("sub_count");
            insertBuilder.append(",");
            insertBuilder.append("summary");
            insertBuilder.append(",");
            insertBuilder.append("update_freq");
            insertBuilder.append(",");
            insertBuilder.append("account");
            insertBuilder.append(",");
            insertBuilder.append("lastaid");
            insertBuilder.append(",");
            insertBuilder.append("updated");
            insertBuilder.append(",");
            insertBuilder.append("need_update");
            insertBuilder.append(",");
            insertBuilder.append("seq");
            insertBuilder.append(",");
            insertBuilder.append("offline");
            insertBuilder.append(",");
            insertBuilder.append("off_level");
            insertBuilder.append(")");
            // There are 23 columns and 23 placeholders, and the loop binds positions 1 to 23 in
            // column order. Adding or moving a column means shifting every later bind index.
            insertBuilder.append(" VALUES(");
            insertBuilder.append("?,?,?,?,");
            insertBuilder.append("?,?,?,?,");
            insertBuilder.append("?,?,?,?,");
            insertBuilder.append("?,?,?,?,");
            insertBuilder.append("?,?,?,?,");
            insertBuilder.append("?,?,?");
            insertBuilder.append(");");

            SQLiteDatabase db = PrisDatabaseHelper.getInstance(context)
                    .getWritableDatabase();
            // The statement is compiled once and reused for every item. Each iteration rebinds all
            // 23 positions, so no value carries over from the previous item.
            SQLiteStatement statement = db.compileStatement(insertBuilder.toString());
            db.beginTransaction();

            for (Iterator iter = list.iterator(); iter.hasNext();) {
                Subscribe subscribe = (Subscribe) iter.next();
                bindNullableString(statement, 1, subscribe.getUid());
                bindNullableString(statement, 2, subscribe.getTitle());
                bindNullableString(statement, 3, subscribe.getContent());
                bindNullableString(statement, 4, subscribe.getImage());
                bindNullableString(statement, 5, subscribe.getImageThumb());
                bindNullableString(statement, 6, subscribe.getEStyle());
                // e_style_main is filled from getType, and custom and custom_id from
                // getAccountTypeName and getAccountName. queryCustomSubscribes later filters on
                // that custom value.
                statement.bindLong(7, subscribe.getType());
                bindNullableString(statement, 8, subscribe.getAccountTypeName());
                bindNullableString(statement, 9, subscribe.getAccountName());
                bindNullableString(statement, 10, subscribe.getLink());
                // Every inserted row gets subscribed=1 and status=0 whatever the item reports, so
                // it appears in the subscribed=1 queries at once.
                statement.bindLong(11, 1);

                statement.bindLong(12, 0);
                statement.bindDouble(13, subscribe.getRank());
                statement.bindLong(14, subscribe.getSubCount());
                bindNullableString(statement, 15, subscribe.getSummary());
                bindNullableString(statement, 16, subscribe.getUpdateFreq());
                // The account column takes the resolved accountName, never a value carried by the
                // item.
                statement.bindString(17, accountName);
                bindNullableString(statement, 18, subscribe.getLastAid());
                statement.bindLong(19, subscribe.getUpdateDate());
                // need_update starts at 1. updateRefreshTime resets it to 0 for subscription rows.
                statement.bindLong(20, 1);
                maxSeq++;
                statement.bindLong(21, maxSeq);
                statement.bindLong(22, subscribe.isOffline() ? 1 : 0);
                statement.bindLong(23, subscribe.getOffLevel());
                statement.execute();
            }
            statement.close();
            // The transaction commits only after every item has run, then the provider URI is
            // notified. These writes go straight to the database rather than through the
            // ContentResolver, so this call is what tells observers.
            db.setTransactionSuccessful();
            db.endTransaction();
            context.getContentResolver().notifyChange(TmpMySubscribe.CONTENT_URI, null);
        }
    }

    public static void insertBooks(Context context, String accountName, List list) {
        if (context != null && list != null && list.size() > 0) {
            accountName = (accountName != null) ? accountName
                    : RequestManager.getInstance().getUserAccountOrDefault();

            // Uses the same seq scheme as insertSubscribes, based on the book table's maximum; for
            // example, max seq 12 and two books give 13 and 14.
            int maxSeq = getMaxBookSeq(context, accountName);

            StringBuilder insertBuilder = new StringBuilder();
            insertBuilder.append(" INSERT OR REPLACE INTO ");
            insertBuilder.append("tmp_my_book");
            insertBuilder.append("(");
            insertBuilder.append("uid");
            insertBuilder.append(",");
            insertBuilder.append("title");
            insertBuilder.append(",");
            insertBuilder.append("content");
            insertBuilder.append(",");
            insertBuilder.append("img");
            insertBuilder.append(",");
            insertBuilder.append("img_thumb");
            insertBuilder.append(",");
            insertBuilder.append("e_style");
            insertBuilder.append(",");
            insertBuilder.append("e_style_main");
            insertBuilder.append(",");
            insertBuilder.append("link");
            insertBuilder.append(",");
            insertBuilder.append("subscribed");
            insertBuilder.append(",");
            insertBuilder.append("status");
            insertBuilder.append(",");
            insertBuilder.append("rank");
            insertBuilder.append(",");
            insertBuilder.append("sub_count");
            insertBuilder.append(",");
            insertBuilder.append("summary");
            insertBuilder.append(",");
            insertBuilder.append("account");
            insertBuilder.append(",");
            insertBuilder.append("b_author");
            insertBuilder.append(",");
            insertBuilder.append("book_state");
            insertBuilder.append(",");
            insertBuilder.append("updated");
            insertBuilder.append(",");
            insertBuilder.append("seq");
            insertBuilder.append(",");
            insertBuilder.append("translator");
            insertBuilder.append(",");
            insertBuilder.append("mime");
            insertBuilder.append(",");
            insertBuilder.append("buyhref");
            insertBuilder.append(",");
            insertBuilder.append("paydesc");
            insertBuilder.append(")");
            // There are 22 columns and 22 placeholders, and the binds below use positions 1 to 22
            // in column order. Unlike the subscription table, there is no custom, update_freq,
            // offline or need_update column here.
            insertBuilder.append(" VALUES(");
            insertBuilder.append("?,?,?,?,");
            insertBuilder.append("?,?,?,?,");
            insertBuilder.append("?,?,?,?,");
            insertBuilder.append("?,?,?,?,");
            insertBuilder.append("?,?,?,?,");
            insertBuilder.append("?,?");
            insertBuilder.append(");");

            SQLiteDatabase db = PrisDatabaseHelper.getInstance(context)
                    .getWritableDatabase();

            SQLiteStatement statement = db.compileStatement(insertBuilder.toString());
            db.beginTransaction();

            for (Iterator iter = list.iterator(); iter.hasNext();) {
                Subscribe subscribe = (Subscribe) iter.next();
                bindNullableString(statement, 1, subscribe.getUid());
                bindNullableString(statement, 2, subscribe.getTitle());
                bindNullableString(statement, 3, subscribe.getContent());
                bindNullableString(statement, 4, subscribe.getImage());
                bindNullableString(statement, 5, subscribe.getImageThumb());
                bindNullableString(statement, 6, subscribe.getEStyle());
                // As in the subscription insert, e_style_main carries getType.
                statement.bindLong(7, subscribe.getType());
                bindNullableString(statement, 8, subscribe.getLink());
                statement.bindLong(9, 1);

                statement.bindLong(10, 0);
                statement.bindDouble(11, subscribe.getRank());
                statement.bindLong(12, subscribe.getSubCount());
                bindNullableString(statement, 13, subscribe.getSummary());
                statement.bindString(14, accountName);
                bindNullableString(statement, 15, subscribe.getBookAuthor());
                // book_state holds getFlags, the same column that updateBookState later rewrites
                // from Subscribe.buildFlags.
                statement.bindLong(16, subscribe.getFlags());
                statement.bindLong(17, subscribe.getUpdateDate());
                maxSeq++;
                statement.bindLong(18, maxSeq);
                bindNullableString(statement, 19, subscribe.getBookTranslator());
                bindNullableString(statement, 20, subscribe.getBookMime());
                bindNullableString(statement, 21, subscribe.getBuyHref());
                bindNullableString(statement, 22, subscribe.getPayDescription());
                statement.execute();
            }
            statement.close();
            // Commits all book rows together, then notifies MyBookContract.CONTENT_URI for
            // observers of the book list.
            db.setTransactionSuccessful();
            db.endTransaction();
            context.getContentResolver().notifyChange(MyBookContract.CONTENT_URI, null);
        }
    }

    public static void updateSubscribes(Context context, String accountName,
            List list) {

        // Splits the items by isBook and updates each table in its own transaction. An empty half
        // is skipped by the size check in the row updater, and every element must be a non-null
        // Subscribe.
        if (context != null && list != null) {
            List subscribeList = new LinkedList();
            List bookList = new LinkedList();
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                Subscribe statusBar = (Subscribe) iter.next();
                if (statusBar.isBook()) {
                    bookList.add(statusBar);
                } else {
                    subscribeList.add(statusBar);
                }
            }
            updateSubscribeRows(context, accountName, subscribeList);
            updateBookRows(context, accountName, bookList);
        }
    }

    public static void updateSubscribeRows(Context context, String accountName,
            List list) {
        // Only rows that already match uid and account change; an item with no row is left out,
        // because UPDATE never inserts. A null accountName falls back to the current user account.
        if (context != null && list != null && list.size() > 0) {
            accountName = (accountName != null) ? accountName
                    : RequestManager.getInstance().getUserAccountOrDefault();

            StringBuilder updateBuilder = new StringBuilder();
            updateBuilder.append(" UPDATE ");
            updateBuilder.append("tmp_my_subscribe");
            updateBuilder.append(" SET ");
            updateBuilder.append("title").append("=?,");
            updateBuilder.append("content").append("=?,");
            updateBuilder.append("img").append("=?,");
            updateBuilder.append("img_thumb").append("=?,");
            updateBuilder.append("e_style").append("=?,");
            updateBuilder.append("e_style_main").append("=?,");
            updateBuilder.append("custom").append("=?,");
            updateBuilder.append("custom_id").append("=?,");
            updateBuilder.append("link").append("=?,");
            updateBuilder.append("subscribed").append("=?,");
            updateBuilder.append("status").append("=?,");
            updateBuilder.append("rank").append("=?,");
            updateBuilder.append("sub_count").append("=?,");
            updateBuilder.append("summary").append("=?,");
            updateBuilder.append("update_freq").append("=?,");
            updateBuilder.append("lastaid").append("=?,");
            // seq, offline, off_level and need_update are not in the SET list, so the user's
            // ordering and offline settings survive the update.
            updateBuilder.append("updated").append("=?");
            updateBuilder.append(" WHERE ");
            updateBuilder.append("uid").append("=?");
            updateBuilder.append(" AND ");
            updateBuilder.append("account").append("=?");
            updateBuilder.append(";");

            SQLiteDatabase db = PrisDatabaseHelper.getInstance(context)
                    .getWritableDatabase();
            SQLiteStatement statement = db.compileStatement(updateBuilder.toString());
            db.beginTransaction();

            for (Iterator iter = list.iterator(); iter.hasNext();) {
                Subscribe subscribe = (Subscribe) iter.next();

                bindNullableString(statement, 1, subscribe.getTitle());
                bindNullableString(statement, 2, subscribe.getContent());
                bindNullableString(statement, 3, subscribe.getImage());
                bindNullableString(statement, 4, subscribe.getImageThumb());
                bindNullableString(statement, 5, subscribe.getEStyle());
                statement.bindLong(6, subscribe.getType());

                bindNullableString(statement, 7, subscribe.getAccountTypeName());
                bindNullableString(statement, 8, subscribe.getAccountName());
                bindNullableString(statement, 9, subscribe.getLink());
                // Unlike insertSubscribes, subscribed follows the item's isSubscribed, so an
                // update can clear it to 0 and drop the row from the subscribed queries. status is
                // still reset to 0.
                statement.bindLong(10, subscribe.isSubscribed() ? 1 : 0);

                statement.bindLong(11, 0);
                statement.bindDouble(12, subscribe.getRank());
                statement.bindLong(13, subscribe.getSubCount());
                bindNullableString(statement, 14, subscribe.getSummary());
                bindNullableString(statement, 15, subscribe.getUpdateFreq());
                bindNullableString(statement, 16, subscribe.getLastAid());
                statement.bindLong(17, subscribe.getUpdateDate());
                // The uid is bound with bindString, which does not accept null, so every item
                // needs a uid. The account comes last, matching the WHERE order.
                statement.bindString(18, subscribe.getUid());

                statement.bindString(19, accountName);

                statement.execute();
            }

            statement.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            context.getContentResolver().notifyChange(TmpMySubscribe.CONTENT_URI, null);
        }
    }

    public static void updateBookRows(Context context, String accountName, List list) {

        // Book-table counterpart of updateSubscribeRows, with the same account fallback. It
        // updates existing rows only.
        if (context != null && list != null && list.size() > 0) {
            accountName = (accountName != null) ? accountName
                    : RequestManager.getInstance().getUserAccountOrDefault();

            StringBuilder updateBuilder = new StringBuilder();
            updateBuilder.append(" UPDATE ");
            updateBuilder.append("tmp_my_book");
            updateBuilder.append(" SET ");
            updateBuilder.append("title").append("=?,");
            updateBuilder.append("content").append("=?,");
            updateBuilder.append("img").append("=?,");
            updateBuilder.append("img_thumb").append("=?,");
            updateBuilder.append("e_style").append("=?,");
            updateBuilder.append("e_style_main").append("=?,");
            updateBuilder.append("link").append("=?,");
            updateBuilder.append("subscribed").append("=?,");
            updateBuilder.append("status").append("=?,");
            updateBuilder.append("rank").append("=?,");
            updateBuilder.append("sub_count").append("=?,");
            updateBuilder.append("summary").append("=?,");
            updateBuilder.append("book_state").append("=?,");
            updateBuilder.append("updated").append("=?,");
            updateBuilder.append("b_author").append("=?,");
            updateBuilder.append("translator").append("=?,");
            updateBuilder.append("mime").append("=?,");
            updateBuilder.append("buyhref").append("=?,");
            // The 19 SET columns plus uid and account in the WHERE clause make 21 bind positions.
            // seq is not touched.
            updateBuilder.append("paydesc").append("=?");

            updateBuilder.append(" WHERE ");
            updateBuilder.append("uid").append("=?");
            updateBuilder.append(" AND ");
            updateBuilder.append("account").append("=?");
            updateBuilder.append(";");

            SQLiteDatabase db = PrisDatabaseHelper.getInstance(context)
                    .getWritableDatabase();
            SQLiteStatement statement = db.compileStatement(updateBuilder.toString());
            db.beginTransaction();

            for (Iterator iter = list.iterator(); iter.hasNext();) {
                Subscribe subscribe = (Subscribe) iter.next();

                bindNullableString(statement, 1, subscribe.getTitle());
                bindNullableString(statement, 2, subscribe.getContent());
                bindNullableString(statement, 3, subscribe.getImage());
                bindNullableString(statement, 4, subscribe.getImageThumb());
                bindNullableString(statement, 5, subscribe.getEStyle());
                statement.bindLong(6, subscribe.getType());

                bindNullableString(statement, 7, subscribe.getLink());
                // subscribed follows the item's isSubscribed and status is reset to 0, as in the
                // subscription updater.
                statement.bindLong(8, subscribe.isSubscribed() ? 1 : 0);

                statement.bindLong(9, 0);
                statement.bindDouble(10, subscribe.getRank());
                statement.bindLong(11, subscribe.getSubCount());
                bindNullableString(statement, 12, subscribe.getSummary());
                // book_state takes getFlags, keeping it consistent with insertBooks.
                statement.bindLong(13, subscribe.getFlags());
                statement.bindLong(14, subscribe.getUpdateDate());
                bindNullableString(statement, 15, subscribe.getBookAuthor());
                bindNullableString(statement, 16, subscribe.getBookTranslator());
                bindNullableString(statement, 17, subscribe.getBookMime());
                bindNullableString(statement, 18, subscribe.getBuyHref());
                bindNullableString(statement, 19, subscribe.getPayDescription());
                statement.bindString(20, subscribe.getUid());
                statement.bindString(21, accountName);

                statement.execute();
            }

            statement.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            context.getContentResolver().notifyChange(MyBookContract.CONTENT_URI, null);
        }
    }

    public static void updateOfflineForUids(Context context, Collection groups,
            boolean offline) {
        // Sets offline for the listed uids in the current user account only. The account comes
        // from RequestManager, and the uids are inlined through joinQuotedUids, which skips nulls.
        if (context != null) {
            ContentValues values = new ContentValues();
            values.put("offline", offline);
            StringBuilder selection = new StringBuilder();
            selection.append("account").append("=? AND ");
            selection.append("uid").append(" IN (");
            selection.append(joinQuotedUids(groups)).append(")");

            context.getContentResolver().update(TmpMySubscribe.CONTENT_URI, values,
                    selection.toString(),
                    new String[] { RequestManager.getInstance().getUserAccountOrDefault() });
        }
    }

    public static void updateAllOffline(Context context, boolean offline) {
        // Applies the same offline value to every subscription row of the current user account.
        if (context != null) {
            ContentValues values = new ContentValues();
            values.put("offline", offline);
            StringBuilder selection = new StringBuilder();
            selection.append("account").append("=?");

            context.getContentResolver().update(TmpMySubscribe.CONTENT_URI, values,
                    selection.toString(),
                    new String[] { RequestManager.getInstance().getUserAccountOrDefault() });
        }
    }

    public static int getOfflineCount(Context context, String account) {
        int count = 0;
        if (context != null) {
            // A null account becomes ANONYMOUS_NAME. The count only includes rows that are both
            // subscribed and offline, and it is 0 when context or the cursor is null.
            account = (account != null) ? account : RequestBuilder.ANONYMOUS_NAME;
            String[] projection = new String[] { "COUNT(*) AS off_count" };
            StringBuilder selection = new StringBuilder();
            selection.append("account").append("=?");
            selection.append(" AND ");
            selection.append("subscribed").append("=1");
            selection.append(" AND ");
            selection.append("offline").append("=1");
            Cursor cursor = context.getContentResolver().query(TmpMySubscribe.CONTENT_URI, projection,
                    selection.toString(), new String[] { account }, null);
            if (cursor != null) {
                count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                cursor.close();
                return count;
            }
        }
        return count;
    }

    public static LinkedList queryOfflineSubscribes(Context context, String accountName) {
        LinkedList subscribes = null;
        if (context != null) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;

            StringBuilder sortOrder = new StringBuilder();
            sortOrder.append("status DESC, ");
            sortOrder.append("seq ASC ");
            Cursor cursor = context.getContentResolver().query(
                    TmpMySubscribe.CONTENT_URI,
                    Subscribe.COLUMNS_CACHE,
                    "account=? AND subscribed=1 AND offline=1",
                    new String[] { accountName }, sortOrder.toString());
            // The list is created only when the first row exists, so the result is null for no
            // match and never an empty list. The cursor is closed either way.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    subscribes = new LinkedList();
                    do {
                        subscribes.add(new Subscribe(cursor, false, true));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return subscribes;
    }

    public static LinkedList queryBookListLinked(Context context, String accountName) {
        if (context != null) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;
            StringBuilder sortOrder = new StringBuilder();
            sortOrder.append("status DESC, ");
            sortOrder.append("seq ASC ");
            Cursor cursor = context.getContentResolver().query(
                    MyBookContract.CONTENT_URI,
                    Subscribe.COLUMNS_BOOK,
                    "subscribed=1 AND account=?",
                    new String[] { accountName }, sortOrder.toString());
            // Returns subscribed book rows built with the three-argument constructor from
            // COLUMNS_BOOK, ordered status DESC, seq ASC; no rows gives null.
            if (cursor != null) {
                LinkedList list = new LinkedList();
                if (cursor.moveToFirst()) {
                    do {
                        Subscribe book = new Subscribe(cursor, true, true);
                        list.add(book);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return list.size() > 0 ? list : null;
            }
        }
        return null;
    }

    public static List queryBookList(Context context, String accountName) {
        if (context != null) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;
            StringBuilder sortOrder = new StringBuilder();
            sortOrder.append("status DESC, ");
            sortOrder.append("seq ASC ");
            // Returns the same rows as queryBookListLinked, but with COLUMNS_NEWS and the
            // two-argument constructor.
            Cursor cursor = context.getContentResolver().query(
                    MyBookContract.CONTENT_URI,
                    Subscribe.COLUMNS_NEWS,
                    "subscribed=1 AND account=?",
                    new String[] { accountName }, sortOrder.toString());
            if (cursor != null) {
                List list = new LinkedList();

                if (cursor.moveToFirst()) {
                    do {
                        Subscribe book = new Subscribe(cursor, true);
                        list.add(book);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                return list.size() > 0 ? list : null;
            }
        }
        return null;
    }

    public static void updateSubscribeSeqs(Context context, HashMap map,
            String accountName) {
        // map must hold String uid keys and Integer seq values. Each pair rewrites one row's seq
        // for the account; uids with no row are skipped by the UPDATE.
        String update = "UPDATE " + "tmp_my_subscribe"
                + " SET " + "seq" + " =?"
                + " WHERE " + "account" + " =?"
                + " AND " + "uid" + " =?";
        executeSeqUpdate(context, map, accountName, update, TmpMySubscribe.CONTENT_URI);
    }

    public static void updateBookSeqs(Context context, HashMap seqMaps,
            String accountName) {
        // Same statement shape as updateSubscribeSeqs; only the table and the notified URI differ.
        String update = "UPDATE " + "tmp_my_book"
                + " SET " + "seq" + " =?"
                + " WHERE " + "account" + " =?"
                + " AND " + "uid" + " =?";
        executeSeqUpdate(context, seqMaps, accountName, update, MyBookContract.CONTENT_URI);
    }

    private static void executeSeqUpdate(Context context, HashMap seqMaps,
            String accountName, String update, Uri uri) {
        // A null map does nothing. An empty map still opens and commits an empty transaction and
        // sends a notification.
        if (context != null && seqMaps != null) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;
            SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
            SQLiteStatement statement = db.compileStatement(update);
            db.beginTransaction();
            Iterator entries = seqMaps.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                // The value is cast to Integer, so a map holding another number type, such as
                // Long, throws ClassCastException.
                statement.bindLong(1, ((Integer) entry.getValue()).intValue());
                bindNullableString(statement, 2, accountName);
                bindNullableString(statement, 3, (String) entry.getKey());
                statement.execute();
            }
            // The transaction is ended before the statement is closed. notifyChange runs only for
            // a non-null URI, and both public callers pass one.
            db.setTransactionSuccessful();
            db.endTransaction();
            statement.close();
            if (uri != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
    }

    public static void updateRefreshTime(Context context, Subscribe entry) {
        // Stores getUpdateTime in refresh for the row in the current user's account; an entry with
        // a null uid is ignored.
        if (context != null && entry != null && entry.getUid() != null) {
            ContentValues values = new ContentValues();
            if (entry.isBook()) {
                values.put("refresh", entry.getUpdateTime());
                context.getContentResolver().update(MyBookContract.CONTENT_URI, values,
                        "uid=? AND account=?",
                        new String[] { entry.getUid(),
                                RequestManager.getInstance().getUserAccountOrDefault() });
            } else {
                // Subscription rows also get need_update=0, clearing the 1 that insertSubscribes
                // writes. The book branch leaves other columns untouched.
                values.put("refresh", entry.getUpdateTime());
                values.put("need_update", 0);
                context.getContentResolver().update(TmpMySubscribe.CONTENT_URI, values,
                        "uid=? AND account=?",
                        new String[] { entry.getUid(),
                                RequestManager.getInstance().getUserAccountOrDefault() });
            }
        }
    }

    public static void updateOffline(Context context, String identity,
            boolean offLine) {
        // Single-uid version of updateOfflineForUids, also limited to the current user account; a
        // null identity does nothing.
        if (context != null && identity != null) {
            ContentValues values = new ContentValues();
            values.put("offline", offLine);
            context.getContentResolver().update(
                    TmpMySubscribe.CONTENT_URI,
                    values,
                    "uid=? AND account=?",
                    new String[] { identity,
                            RequestManager.getInstance().getUserAccountOrDefault() });
        }
    }

    public static void updateOffLevel(Context context, String identity,
            int offLevel) {
        // Only levels 0, 1 and 2 are written; any other value, such as 3 or -1, returns without
        // touching the row. getOffLevel reads the stored value back.
        if (context != null && identity != null && offLevel >= 0
                && offLevel < 3) {
            ContentValues values = new ContentValues();
            values.put("off_level", offLevel);

            context.getContentResolver().update(
                    TmpMySubscribe.CONTENT_URI,
                    values,
                    "uid=? AND account=?",
                    new String[] { identity,
                            RequestManager.getInstance().getUserAccountOrDefault() });
        }
    }

    private static void bindNullableString(SQLiteStatement statement, int index, String str) {
        // bindString does not accept null, so a null value is bound as SQL NULL instead. Optional
        // text columns in every batch statement go through here.
        if (str == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, str);
        }
    }

    public static void updateBookState(
            Context context,
            String accountName,
            AtomEntry paidEntry) {
        // Rewrites only book_state of the book row whose uid equals paidEntry's id. A null account
        // falls back to the current user account.
        if (context != null && paidEntry != null) {
            accountName = (accountName != null) ? accountName
                    : RequestManager.getInstance().getUserAccountOrDefault();
            ContentValues values = new ContentValues();
            values.put("book_state", Subscribe.buildFlags(paidEntry));
            context.getContentResolver()
                    .update(
                            MyBookContract.CONTENT_URI,
                            values,
                            "account=? AND uid=?",
                            new String[] { accountName,
                                    paidEntry.getId() });
        }
    }

    public static void updateSubscribeStates(Context context, String accountName,
            AtomResult atomResult) {
        // atomResult must be non-null, because its entries are read directly. An empty entry list
        // does nothing.
        if (context != null && atomResult.entries.size() != 0) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;
            LinkedList entries = atomResult.entries;
            HashMap map = new HashMap();
            StringBuilder pSb = new StringBuilder();
            StringBuilder bSb = new StringBuilder();
            // Each subscribable entry is indexed by id, and its quoted, quote-escaped id goes into
            // the book list or the other list. Null and non-subscribable entries keep their state.
            // If two entries share an id, the map keeps only the later one, so the earlier entry's
            // state is never set.
            for (int i = 0; i < entries.size(); i++) {
                AtomEntry entry = (AtomEntry) entries.get(i);
                if (entry != null && entry.isSubscribable()) {
                    map.put(entry.getId(), entry);
                    if (entry.isBookType()) {
                        bSb.append("'").append(entry.getId().replace("'", "''")).append("'").append(",");
                    } else {
                        pSb.append("'").append(entry.getId().replace("'", "''")).append("'").append(",");
                    }
                }
            }
            // The map is empty only when no entry was subscribable, and then no query runs.
            if (map.size() != 0) {
                if (pSb.length() > 0) {
                    pSb.deleteCharAt(pSb.length() - 1);
                }
                if (bSb.length() > 0) {
                    bSb.deleteCharAt(bSb.length() - 1);
                }
                if (pSb.length() > 0) {
                    Cursor pCursor = context.getContentResolver().query(
                            TmpMySubscribe.CONTENT_URI,
                            new String[] { "uid" },
                            "account=? AND uid IN ("
                                    + pSb.toString() + ")",
                            new String[] { accountName }, null);
                    if (pCursor != null) {
                        if (pCursor.moveToFirst()) {
                            do {
                                // Each uid found in the local table is removed from the map and
                                // its entry marked subscribed. A returned uid with no map entry
                                // gives null and is ignored.
                                AtomEntry atomEntry = (AtomEntry) map.remove(pCursor.getString(0));
                                if (atomEntry != null) {
                                    atomEntry.setSubscribeState(SubscribeState.ESubscribed);
                                }
                            } while (pCursor.moveToNext());
                        }
                        pCursor.close();
                    }
                }
                if (bSb.length() > 0) {
                    Cursor bCursor = context.getContentResolver().query(
                            MyBookContract.CONTENT_URI,
                            new String[] { "uid" },
                            "account=? AND uid IN (" + bSb.toString() + ")",
                            new String[] { accountName }, null);
                    if (bCursor != null) {
                        if (bCursor.moveToFirst()) {
                            do {
                                // Books are matched against the book table only, so a book id
                                // stored only in the subscription table counts as not found.
                                AtomEntry atomEntry = (AtomEntry) map.remove(bCursor.getString(0));
                                if (atomEntry != null) {
                                    atomEntry.setSubscribeState(SubscribeState.ESubscribed);
                                }
                            } while (bCursor.moveToNext());
                        }
                        bCursor.close();
                    }
                }
                // Whatever is left had no local row in its table and is marked EUnSubscired. For
                // example, feeds a and c and book b, with only a and b stored locally, end as a
                // and b subscribed and c unsubscribed.
                for (Iterator iter = map.values().iterator(); iter.hasNext();) {
                    AtomEntry entry = (AtomEntry) iter.next();
                    entry.setSubscribeState(SubscribeState.EUnSubscired);
                }
            }
        }
    }

    public static void saveSubscribes(Context context, String accountName,
            Collection subscribes) {
        // Wraps each AtomEntry in a Subscribe, splits them by isBook, and passes each non-empty
        // half to insertSubscribes or insertBooks. Each table therefore gets its own transaction
        // and its own seq numbering after its current maximum.
        if (context != null && subscribes != null && subscribes.size() > 0) {
            accountName = (accountName != null) ? accountName
                    : RequestManager.getInstance().getUserAccountOrDefault();

            List pList = new LinkedList();
            List bList = new LinkedList();

            for (Iterator iter = subscribes.iterator(); iter.hasNext();) {
                AtomEntry entry = (AtomEntry) iter.next();
                Subscribe subscribe = new Subscribe(entry);
                if (subscribe.isBook()) {
                    bList.add(subscribe);
                } else {
                    pList.add(subscribe);
                }
            }
            if (pList.size() > 0) {
                insertSubscribes(context, accountName, pList);
            }
            if (bList.size() > 0) {
                insertBooks(context, accountName, bList);
            }
        }
    }

    public static void deleteSubscribesByItems(Context context, String accountName,
            LinkedList failedItems) {
        if (context != null && failedItems != null && failedItems.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < failedItems.size(); i++) {
                PrisError error = (PrisError) failedItems.get(i);
                int reason = error.getReason();
                // Only errors with reason 102 select a uid; 101 and every other reason are
                // skipped. Each id goes through String.valueOf, has its quotes doubled and gets a
                // trailing comma.
                if (reason != 101) {
                    if (reason == 102) {
                        sb.append("'").append(String.valueOf(error.getId()).replace("'", "''")).append("'")
                                .append(",");
                    }
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;
                // The same uid list is deleted from both tables for the account, without calling
                // notifyDeletedUids.
                String selection = "account =? AND uid IN  (" + sb.toString() + ")";
                String selectionBook = "account =? AND uid IN  (" + sb.toString() + ")";

                String[] selectionArgs = new String[] { accountName };
                context.getContentResolver().delete(TmpMySubscribe.CONTENT_URI, selection, selectionArgs);
                context.getContentResolver().delete(MyBookContract.CONTENT_URI, selectionBook,
                        selectionArgs);
            }
        }
    }

    public static void updateSortOrder(
            Context context,
            String accountName,
            List entryList) {
        // Uses list position as seq, counted separately for each table from 1. For example, [book
        // A, feed B, book C] sets A to 1 and C to 2 in the book table, and B to 1 in the
        // subscription table.
        if (context != null && entryList != null && entryList.size() > 0) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;
            StringBuilder subscribeBuilder = new StringBuilder();
            subscribeBuilder.append(" UPDATE ");
            subscribeBuilder.append("tmp_my_subscribe");
            subscribeBuilder.append(" SET ");
            subscribeBuilder.append("seq").append(" =? ");
            subscribeBuilder.append(" WHERE ");
            subscribeBuilder.append("account").append("=?");
            subscribeBuilder.append(" AND ");
            subscribeBuilder.append("uid").append("=?");

            StringBuilder bookBuilder = new StringBuilder();
            bookBuilder.append(" UPDATE ");
            bookBuilder.append("tmp_my_book");
            bookBuilder.append(" SET ");
            bookBuilder.append("seq").append(" =? ");
            bookBuilder.append(" WHERE ");
            bookBuilder.append("account").append("=?");
            bookBuilder.append(" AND ");
            bookBuilder.append("uid").append("=?");

            SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
            SQLiteStatement subscribeStatement = db.compileStatement(subscribeBuilder.toString());
            SQLiteStatement bookStatement = db.compileStatement(bookBuilder.toString());

            // Both compiled statements run inside the same transaction, which commits only after
            // the loop finishes.
            db.beginTransaction();
            int pSeq = 0;
            int bSeq = 0;
            for (Iterator iter = entryList.iterator(); iter.hasNext();) {
                AtomEntry entry = (AtomEntry) iter.next();
                if (entry.isBookType()) {
                    bSeq++;
                    bookStatement.bindLong(1, bSeq);
                    bindNullableString(bookStatement, 2, accountName);
                    // Entry ids are bound as arguments here, not inlined, so no quote escaping is
                    // needed.
                    bindNullableString(bookStatement, 3, entry.getId());
                    bookStatement.execute();
                } else {
                    pSeq++;
                    subscribeStatement.bindLong(1, pSeq);
                    bindNullableString(subscribeStatement, 2, accountName);
                    bindNullableString(subscribeStatement, 3, entry.getId());
                    subscribeStatement.execute();
                }
            }
            subscribeStatement.close();
            bookStatement.close();
            db.setTransactionSuccessful();
            db.endTransaction();
            // Each URI is notified only when at least one entry of its kind was processed.
            if (bSeq > 0) {
                context.getContentResolver().notifyChange(
                        MyBookContract.CONTENT_URI, null);
            }
            if (pSeq > 0) {
                context.getContentResolver().notifyChange(TmpMySubscribe.CONTENT_URI, null);
            }
        }
    }

    public static void deleteSubscribe(Context context,
            String identity, Subscribe entry) {
        if (context != null && entry != null) {
            // Both branches delete the row for identity and the entry's uid, with null identity
            // becoming ANONYMOUS_NAME. Only the book branch then calls notifyDeletedUids.
            identity = (identity != null) ? identity : RequestBuilder.ANONYMOUS_NAME;
            if (entry.isBook()) {
                String selection = "account=? AND uid=?";
                context.getContentResolver().delete(MyBookContract.CONTENT_URI, selection,
                        new String[] { identity, entry.getUid() });
                List uids = new LinkedList();
                uids.add(entry.getUid());
                notifyDeletedUids(context, identity, uids);
            } else {
                String selection = "account=? AND uid=?";
                context.getContentResolver().delete(TmpMySubscribe.CONTENT_URI,
                        selection,
                        new String[] { identity, entry.getUid() });
            }
        }
    }

    private static void notifyDeletedUids(Context context,
            String identity, Collection uids) {
        if (uids != null && uids.size() > 0) {
            StringBuilder uidBuilder = new StringBuilder();
            Iterator iter = uids.iterator();
            while (iter.hasNext()) {
                String uid = (String) iter.next();
                // Unlike joinQuotedUids, a null uid is not skipped: String.valueOf turns it into
                // the text null before quoting.
                uidBuilder.append("'").append(String.valueOf(uid).replace("'", "''")).append("'").append(",");
            }
            // The size check above guarantees at least one uid was appended, so the last character
            // is always the trailing comma.
            uidBuilder.deleteCharAt(uidBuilder.length() - 1);
            String deleteUids = uidBuilder.toString();
            // The quoted list is passed to four BookStore routines in this order, with removeBooks
            // also receiving the raw collection. A CollectionDeleteThread is then started with the
            // raw uids and runs on its own thread.
            BookStore.removeBooks(context, identity, uids, deleteUids);
            BookStore.deleteBook(context, identity, deleteUids);
            BookStore.deleteNotes(context, identity, deleteUids);
            BookStore.deleteBookmarks(context, identity, deleteUids);
            new CollectionDeleteThread(uids).start();
        }
    }

    public static void deleteBookUids(Context context, String accountName,
            Collection uids) {
        if (context != null && uids != null && uids.size() > 0) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;
            // Deletes the book rows first and only then calls notifyDeletedUids. If every uid is
            // null, the joined list is empty and nothing is deleted or passed on.
            String deleteUids = joinQuotedUids(uids);
            if (deleteUids != null && deleteUids.length() > 0) {
                context.getContentResolver().delete(
                        MyBookContract.CONTENT_URI,
                        "account=? AND uid IN (" + deleteUids + ")",
                        new String[] { accountName });
                notifyDeletedUids(context, accountName, uids);
            }
        }
    }

    public static void deleteSubscribeUids(Context context,
            String accountName, Collection uids) {
        if (context != null && uids != null && uids.size() > 0) {
            // Subscription-table counterpart of deleteBookUids without notifyDeletedUids.
            // accountName is bound as given, with no default.
            String deleteUids = joinQuotedUids(uids);
            if (deleteUids != null && deleteUids.length() > 0) {
                String selection = "account=? AND uid IN (" + deleteUids + ")";
                context.getContentResolver().delete(TmpMySubscribe.CONTENT_URI,
                        selection,
                        new String[] { accountName });
            }
        }
    }

    public static void deleteUnsubscribedSubscribes(Context context) {
        if (context != null) {
            // Removes subscribed=0 rows of every account, since there is no account filter.
            context.getContentResolver().delete(TmpMySubscribe.CONTENT_URI, "subscribed=?",
                    zeroArgs);
        }
    }

    public static void clearUnsubscribedSubscribes(Context context) {
        if (context != null) {
            // Runs exactly the same delete as deleteUnsubscribedSubscribes.
            context.getContentResolver().delete(TmpMySubscribe.CONTENT_URI, "subscribed=?",
                    zeroArgs);
        }
    }

    private static String joinQuotedUids(Collection uids) {
        // Builds a comma-separated list of single-quoted uids for an IN clause, doubling embedded
        // quotes and skipping nulls. For example, ["x", "it's"] gives 'x','it''s'. Empty input or
        // all-null input gives an empty string.
        StringBuilder deleteBuilder = new StringBuilder();
        for (Iterator iter = uids.iterator(); iter.hasNext();) {
            String uid = (String) iter.next();
            if (uid != null) {
                deleteBuilder.append("'").append(uid.replace("'", "''")).append("'").append(",");
            }
        }
        if (deleteBuilder.length() > 0) {
            deleteBuilder.deleteCharAt(deleteBuilder.length() - 1);
        }
        return deleteBuilder.toString();
    }

    public static int getOffLevel(Context context, String uid) {
        int level = 0;
        if (context != null && uid != null) {
            // Reads off_level for uid in the current user account. A missing row, a null cursor, a
            // null context or a null uid all give 0.
            String accountName = RequestManager.getInstance().getUserAccountOrDefault();

            StringBuilder selection = new StringBuilder();
            selection.append("uid = ?");
            selection.append(" AND ");
            selection.append("account = ?");

            String[] projection = new String[] { "off_level" };
            Cursor cur = context.getContentResolver()
                    .query(TmpMySubscribe.CONTENT_URI, projection, selection.toString(),
                            new String[] { uid, accountName }, null);
            if (cur != null) {
                level = cur.moveToFirst() ? cur.getInt(0) : 0;
                cur.close();
            }
        }
        return level;
    }

    public static void deleteSubscribesForAccount(Context context, String accountName) {
        if (context != null) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;
            // Removes every subscription row of the account, including gp='-1' rows.
            context.getContentResolver().delete(TmpMySubscribe.CONTENT_URI,
                    "account=?",
                    new String[] { accountName });
        }
    }

    public static void deleteBooksForAccount(Context context, String accountName) {
        if (context != null) {
            accountName = (accountName != null) ? accountName : RequestBuilder.ANONYMOUS_NAME;
            // Removes every book row of the account, including gp='-1' rows.
            context.getContentResolver().delete(MyBookContract.CONTENT_URI,
                    "account=?",
                    new String[] { accountName });
        }
    }

    protected static void deleteNonDefaultSubscribes(Context context) {
        if (null != context) {
            // Deletes rows of the current user account whose gp is not '-1'. Under SQL comparison
            // rules, rows with a NULL gp also survive, because gp<>'-1' is not true for them.
            context.getContentResolver().delete(TmpMySubscribe.CONTENT_URI,
                    "gp<>? AND account=?",
                    new String[] { "-1",
                            RequestManager.getInstance().getUserAccountOrDefault() });
        }
    }

    protected static void deleteNonDefaultBooks(Context context) {
        if (null != context) {
            // Book-table counterpart of deleteNonDefaultSubscribes, with the same account scope
            // and the same treatment of NULL gp.
            context.getContentResolver().delete(
                    MyBookContract.CONTENT_URI,
                    "gp<>? AND account=?",
                    new String[] { "-1",
                            RequestManager.getInstance().getUserAccountOrDefault() });
        }
    }

    public static void updateLastOpenTime(Context context, Subscribe entry) {
        // Stamps last_otime with the current wall-clock milliseconds, and the bSortTime orderings
        // read this column. Context and entry must be non-null.
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("last_otime", Long.valueOf(time));
        // The table is chosen by isBookStyle rather than isBook, and the match is on uid alone, so
        // rows with that uid are updated in every account.
        if (entry.isBookStyle()) {
            context.getContentResolver().update(MyBookContract.CONTENT_URI, values,
                    "uid=?",
                    new String[] { entry.getUid() });
        } else {
            context.getContentResolver().update(TmpMySubscribe.CONTENT_URI,
                    values,
                    "uid=?",
                    new String[] { entry.getUid() });
        }
    }
}
