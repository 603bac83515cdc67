/*
 * Serves the tables tmp_article and tmp_subscribe_item, plus a raw SQL path, under the tmp_auth_hd
 * authority. Each operation maps the URI to a match code. The id form of a table path adds an _id
 * condition to the caller's selection and falls through to the table case, so table and single-row
 * requests share one code path. All operations use one TmpDatabaseHelper, set in onCreate or
 * lazily by getDbHelper. Successful writes notify observers of the request URI.
 */
package com.netease.pris.provider.tmp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.netease.pris.provider.auth.Authorities;

public class TmpContentProvider extends ContentProvider {
    static final String TAG = "TmpContentProvider";
    /**
     * In delete, insert and update, a URI that matches no code hits no case, so the count or row
     * id stays at zero.
     */
    private static final int CODE_RAW_QUERY = 0;
    private static final int CODE_ARTICLE = 1;
    private static final int CODE_ARTICLE_ID = 2;
    private static final int CODE_SUBSCRIBE_ITEM = 3;
    private static final int CODE_SUBSCRIBE_ITEM_ID = 4;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(Authorities.TMP_AUTH_AUTHORITY, RawQueryContract.RAW_QUERY_PATH,
                CODE_RAW_QUERY);
        URI_MATCHER.addURI(Authorities.TMP_AUTH_AUTHORITY, TmpArticleContract.TABLE_NAME,
                CODE_ARTICLE);
        // The # wildcard matches only a numeric segment, so tmp_article/12 maps to CODE_ARTICLE_ID
        // while tmp_article/abc matches nothing.
        URI_MATCHER.addURI(Authorities.TMP_AUTH_AUTHORITY, TmpArticleContract.TABLE_NAME + "/#",
                CODE_ARTICLE_ID);
        URI_MATCHER.addURI(Authorities.TMP_AUTH_AUTHORITY, SubscribeItemContract.TABLE_NAME,
                CODE_SUBSCRIBE_ITEM);
        URI_MATCHER.addURI(Authorities.TMP_AUTH_AUTHORITY, SubscribeItemContract.TABLE_NAME + "/#",
                CODE_SUBSCRIBE_ITEM_ID);
    }
    private TmpDatabaseHelper dbHelper;
    
    /**
     * Builds "_id = <id>" from the second path segment and appends it with AND after any given
     * selection; tmp_article/7 with "read = 0" gives "read = 0 AND _id = 7", and with a null or
     * empty selection just "_id = 7".
     */
    private static String appendIdSelection(Uri uri, String originSelection) {
        String idSelection = BaseColumns._ID + " = " + uri.getPathSegments().get(1);
        String selection = null;
        if (!TextUtils.isEmpty(originSelection)) {
            selection = originSelection + " AND ";
        }
        return selection != null ? selection + idSelection : idSelection;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        String tableName = null;
        switch (URI_MATCHER.match(uri)) {
            // No break: the id condition is added, then execution falls into the table case, which
            // runs the delete.
            case CODE_ARTICLE_ID:
                selection = appendIdSelection(uri, selection);
            case CODE_ARTICLE:
                tableName = TmpArticleContract.TABLE_NAME;
                count = db.delete(tableName, selection, selectionArgs);
                break;
            case CODE_SUBSCRIBE_ITEM_ID:
                selection = appendIdSelection(uri, selection);
            case CODE_SUBSCRIBE_ITEM:
                tableName = SubscribeItemContract.TABLE_NAME;
                count = db.delete(tableName, selection, selectionArgs);
                break;
        }

        // Observers are told only when rows were actually removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        long rowId = 0;
        Uri contentUri = null;
        // Only the table URIs insert; an id or unmatched URI leaves rowId at 0, and the method
        // returns null.
        switch (URI_MATCHER.match(uri)) {
            case CODE_ARTICLE: {
                rowId = db.insert(TmpArticleContract.TABLE_NAME, null, values);
                contentUri = TmpArticleContract.CONTENT_URI;
            } break;
            case CODE_SUBSCRIBE_ITEM: {
                rowId = db.insert(SubscribeItemContract.TABLE_NAME, null, values);
                contentUri = SubscribeItemContract.CONTENT_URI;
            } break;
        }
        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(contentUri, rowId);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        try {
            dbHelper = TmpDatabaseHelper.getInstance(getContext());
            // Opening the writable database here makes the tables get created or upgraded when the
            // provider starts; on failure the helper is closed and cleared, so the method reports
            // false.
            dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }
        }
        return dbHelper != null;
    }

    /**
     * Falls back to the shared instance when onCreate left the field null, so a later call tries
     * again to open the database.
     */
    private TmpDatabaseHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = TmpDatabaseHelper.getInstance(getContext());
        }
        return dbHelper;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        boolean rawQuery = false;
        switch (URI_MATCHER.match(uri)) {
            case CODE_ARTICLE_ID:
                selection = appendIdSelection(uri, selection);
            case CODE_ARTICLE:
                qb.setTables(TmpArticleContract.TABLE_NAME);
                break;
            case CODE_SUBSCRIBE_ITEM_ID:
                selection = appendIdSelection(uri, selection);
            case CODE_SUBSCRIBE_ITEM:
                qb.setTables(SubscribeItemContract.TABLE_NAME);
                break;
            // A raw query uses selection as the full SQL text and selectionArgs for its ?
            // placeholders; projection and sortOrder are ignored.
            case CODE_RAW_QUERY:
                rawQuery = true;
                break;
        }
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        Cursor c = null;
        if (rawQuery) {
            c = db.rawQuery(selection, selectionArgs);
        } else {
            c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }
        // Ties the cursor to the request URI so that notifyChange calls from delete, insert and
        // update reach it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case CODE_ARTICLE_ID:
                selection = appendIdSelection(uri, selection);
            case CODE_ARTICLE:
                count = db.update(TmpArticleContract.TABLE_NAME, values, selection, selectionArgs);
                break;
            case CODE_SUBSCRIBE_ITEM_ID:
                selection = appendIdSelection(uri, selection);
            case CODE_SUBSCRIBE_ITEM:
                count = db.update(SubscribeItemContract.TABLE_NAME, values, selection,
                        selectionArgs);
                break;
        }

        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }
}
