/*
 * Stores account rows through the Account content provider and keeps a cached copy of the current
 * account in the static current record. loadCurrentAccount fills that record from the first row
 * with main=1 whose name is not the anonymous one, and the getters and login paths call it
 * whenever the cache is null. loginAccount clears the main flag on all rows, then updates or
 * inserts the given name with main=1 and an encrypted password, so that name becomes the current
 * account. logout empties the cached record and clears every main flag. Other helpers read or
 * write single columns (refresh, other, first_login, nickname) of the row matched by name.
 */
package com.netease.pris.storage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.pris.transaction.RequestManager;
import com.netease.pris.provider.Account;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.util.PDEEngine;

public class AccountStore {
    public static final int STATUS_ZERO = 0;
    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;
    public static final int STATUS_THREE = 3;
    public static final int STATUS_FOUR = 4;
    public static final int STATUS_FIVE = 5;
    public static final int STATUS_SIX = 6;
    public static final int STATUS_SEVEN = 7;
    public static final int STATUS_EIGHT = 8;

    /**
     * Null until loadCurrentAccount runs; the getters load it on demand. The password is the one
     * read back through PDEEngine.decrypt.
     */
    static TempRecord current;
    /**
     * The order of these columns sets the cursor indexes read below: 1 name, 2 password, 6 other,
     * 7 first_login, 8 nickname. Reordering them breaks those getString and getInt calls.
     */
    static String[] COLUMNS = new String[] {"_id", "name", "password","last_login","auot_login","main","other","first_login","nickname"};

    public static void setRefreshTime(Context parent, String name, long refreshTime) {
        if(parent != null && name != null) {
            // The anonymous name goes through loginAccount, which clears every main flag and marks
            // the anonymous row main, inserting it if needed. Other names only get their refresh
            // column updated, and if no row has that name nothing is written.
            if(RequestBuilder.ANONYMOUS_NAME.equals(name)) {
                loginAccount(parent, RequestBuilder.ANONYMOUS_NAME, RequestBuilder.ANONYMOUS_NAME, refreshTime);
            } else {
                ContentValues values = new ContentValues();
                values.put("refresh", Long.valueOf(refreshTime));
                parent.getContentResolver().update(Account.CONTENT_URI, values, "name =?", new String[]{name});
            }
        }
    }

    public static long getRefreshTime(Context parent, String name) {
        long result = 0L;
        if(parent != null && name != null) {
            // Returns 0 when parent or name is null, when the cursor is null, or when no row
            // matches. If several rows share the name, only the first row's value is read.
            Cursor cursor = parent.getContentResolver().query(Account.CONTENT_URI, new String[]{"refresh"}, "name =?", new String[]{name}, null);
            if(cursor != null) {
                result = cursor.moveToFirst()?cursor.getLong(0):0L;
                cursor.close();
            }
        }

        return result;
    }

    public static Cursor queryMainAccounts(Context parent) {
        Cursor cursor = null;
        if(parent != null) {
            // Only rows whose main column equals Account.MODE_1 are returned, with all COLUMNS in
            // their fixed order.
            String selection = "main = " + Account.MODE_1;
            cursor = parent.getContentResolver().query(Account.CONTENT_URI, COLUMNS, selection, null, null);
        }
        // Null when parent is null; otherwise the caller owns the cursor and must close it.
        return cursor;
    }

    public static  void setNickname(String name){
        if (AccountStore.current == null) {
            loadCurrentAccount();
        }
        if (AccountStore.current != null){
            //更新当前帐号信息
            AccountStore.current.nickname = name;
            //更新到数据库
            Context context = RequestManager.getInstance().getContext();
            // The in-memory nickname is always changed, but the database is written only when a
            // context is available and the cached name is non-empty.
            if(context != null && !TextUtils.isEmpty(AccountStore.current.name)) {
                ContentValues values = new ContentValues();
                values.put("nickname", name);
                context.getContentResolver().update(Account.CONTENT_URI, values, "name=?", new String[]{AccountStore.current.name});
            }
        }
    }

    public static String getCurrentNickname() {
        if(AccountStore.current == null) {
            loadCurrentAccount();
        }
        // loadCurrentAccount always assigns a fresh record, so this dereference follows a load.
        // When no matching main row exists, nothing from the database is copied into that record.
        return AccountStore.current.nickname;
    }

    public static String getCurrentName() {
        if(AccountStore.current == null) {
            loadCurrentAccount();
        }
        return AccountStore.current.name;
    }

    public static boolean saveAccount(Context parent, String name, String password) {
        // A refresh time of 0 is never written, so an update leaves the stored refresh value as it
        // is and an insert leaves it unset.
        return loginAccount(parent, name, password, 0L);
    }

    public static boolean loginAccount(Context parent, String name, String password, long lastRefreshTime) {
        boolean result = false;
        // An empty name or password returns false before the cache or the database is touched.
        if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
            result = true;
            if(AccountStore.current == null) {
                loadCurrentAccount();
            }

            // Every row loses its main flag here, and the write below sets main=1 on the given
            // name only. clearMainFlag uses RequestManager's context, not parent.
            clearMainFlag();

            // In guest mode the cache is cleared instead of being set, but the row is still
            // written below with main=1.
            if(RequestManager.getInstance().isGuest()) {
                AccountStore.current.clear();
            } else {
                AccountStore.current.name = name;
                AccountStore.current.password = password;
                AccountStore.current.nickname = null;
            }

            // The row stores the output of PDEEngine.encrypt, and loadCurrentAccount reads it back
            // through PDEEngine.decrypt.
            String epassword = PDEEngine.encrypt(parent, password);
            // The existence check picks update or insert. update returns the number of changed
            // rows, so 0 means failure.
            if(accountExists(parent, name)) {
                ContentValues cv = new ContentValues();
                cv.put("name", name);
                cv.put("password", epassword);
                cv.put("main", Integer.valueOf(1));
                if (lastRefreshTime > 0L){
                    cv.put("refresh", Long.valueOf(lastRefreshTime));
                }
                if(parent.getContentResolver().update(Account.CONTENT_URI, cv, "name =?", new String[]{name}) <= 0) {
                    result = false;
                }
            } else {
                ContentValues cv1 = new ContentValues();
                cv1.put("name", name);
                cv1.put("password", epassword);
                cv1.put("main", Integer.valueOf(1));
                if (lastRefreshTime > 0L){
                    cv1.put("refresh", Long.valueOf(lastRefreshTime));
                }
                Uri uri = parent.getContentResolver().insert(Account.CONTENT_URI, cv1);
                if(uri == null) {
                    result = false;
                } else {
                    try {
                        // parseId throws when the last path segment of the URI is not a number;
                        // the catch turns that into false. For example, a URI ending in /5 gives
                        // id 5 and the result stays true.
                        if(ContentUris.parseId(uri) < 0L) {
                            result = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    public static String getCurrentPassword() {
        if(AccountStore.current == null) {
            loadCurrentAccount();
        }

        return AccountStore.current.password;
    }

    /**
     * A null selection deletes every account row. The cached current record is not touched.
     */
    public static void clearAccounts(Context parent) {
        if(parent != null) {
            parent.getContentResolver().delete(Account.CONTENT_URI, null, null);
        }

    }

    public static void deleteAccount(Context parent, String username) {
        if(!TextUtils.isEmpty(username) && parent != null) {
            String selection = "name = ?";
            parent.getContentResolver().delete(Account.CONTENT_URI, selection, new String[]{username});
        }
    }

    public static void setOtherValue(Context pContext, String pName, long pValue) {
        ContentValues cv = new ContentValues();
        // The value is stored as decimal text, so 42 becomes "42", and getOtherValue parses it
        // back with Long.parseLong.
        cv.put("other", String.valueOf(pValue));
        pContext.getContentResolver().update(Account.CONTENT_URI, cv, "name = ?", new String[]{pName});
    }

    public static boolean isCurrentAccount(Context parent, String name, String password) {
        boolean result = true;
        // In guest mode the result is always true and nothing is compared. Otherwise password is
        // compared with the decrypted cached password, so callers must pass plaintext.
        if(!RequestManager.getInstance().isGuest()) {
            if(AccountStore.current == null) {
                loadCurrentAccount();
            }

            if(name == null || password == null || AccountStore.current == null) {
                result = false;
            } else if(!name.equals(AccountStore.current.name) || !password.equals(AccountStore.current.password)) {
                result = false;
            }
        }

        return result;
    }

    public static boolean isFirstLogin(Context parent, String username) {
        boolean result = false;
        if(!TextUtils.isEmpty(username) && parent != null) {
            String selection = "name = ? ";
            Cursor cursor = parent.getContentResolver().query(Account.CONTENT_URI, COLUMNS, selection, new String[]{username}, null);
            if(cursor != null && cursor.moveToFirst()) {
                // Index 7 is first_login. A stored 0 means first login, matching setFirstLogin,
                // which writes 0 for true and 1 for false. A missing row gives false.
                int firstLogin = cursor.getInt(7);
                cursor.close();
                result = firstLogin == 0;
            } else if(cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public static void setFirstLogin(Context parent, String username, boolean firstLogin) {
        if(!TextUtils.isEmpty(username) && parent != null) {
            String selection = "name = ? ";
            ContentValues cv = new ContentValues();
            cv.put("first_login", Integer.valueOf(firstLogin?0:1));
            parent.getContentResolver().update(Account.CONTENT_URI, cv, selection, new String[]{username});
        }
    }

    public static void logout() {
        if(AccountStore.current == null) {
            loadCurrentAccount();
        }

        // current stays non-null after clear, so later getters return the cleared record and do
        // not reload it from the database.
        AccountStore.current.clear();
        clearMainFlag();
    }

    public static boolean accountExists(Context parent, String name) {
        boolean result = false;
        if(parent != null && !TextUtils.isEmpty(name)) {
            Cursor cursor = parent.getContentResolver().query(Account.CONTENT_URI, COLUMNS, "name =?", new String[]{name}, null);
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    result = true;
                }

                cursor.close();
            }
        }

        return result;
    }

    public static long getOtherValue(Context pContext, String pName) {
        long result = 0L;
        if(pContext != null) {
            // A non-numeric other value makes parseLong throw, and the catch leaves the result at
            // 0. A null value or a missing row also gives 0. The finally block closes the cursor
            // on every path.
            Cursor cursor = pContext.getContentResolver().query(Account.CONTENT_URI, COLUMNS, "name =?", new String[]{pName}, null);
            if(cursor != null) {
                try {
                    if(cursor.moveToFirst()) {
                        String other = cursor.getString(6);
                        if(other != null) {
                            result = Long.parseLong(other);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }

        return result;
    }

    private static synchronized void loadCurrentAccount() {
        // The cache is replaced before the query runs, so earlier cached values are lost even when
        // no row matches or the context is null.
        AccountStore.current = new TempRecord();
        Context parent = RequestManager.getInstance().getContext();
        if(parent != null) {
            // The anonymous row is excluded, so it never becomes the cached account even though
            // loginAccount can mark it main. Only the first matching row is used.
            Cursor cursor = parent.getContentResolver().query(Account.CONTENT_URI, COLUMNS, "main=1 AND name <> \'" + RequestBuilder.ANONYMOUS_NAME + "\'", null, null);
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    AccountStore.current.name = cursor.getString(1);
                    AccountStore.current.password = PDEEngine.decrypt(parent, cursor.getString(2));
                    AccountStore.current.nickname = cursor.getString(8);
                }

                cursor.close();
            }
        }

    }

    private static void clearMainFlag() {
        Context parent = RequestManager.getInstance().getContext();
        if(parent != null) {
            ContentValues cv = new ContentValues();
            cv.put("main", Integer.valueOf(0));
            // A null selection sets main=0 on every row, the anonymous one included.
            parent.getContentResolver().update(Account.CONTENT_URI, cv, null, null);
        }

    }

}
