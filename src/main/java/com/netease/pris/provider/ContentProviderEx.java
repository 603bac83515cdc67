/*
 * Exposes a SQLite database, reached through PrisDatabaseHelper, to content resolvers under the
 * fixed authority "prisHD", with one URI path per table plus a "rawquery" path. Every operation
 * first maps the URI through the static UriMatcher to a code, picks the table name from that code,
 * and for "table/#" URIs narrows the selection to that row's _id before executing on a writable
 * database. query alone also accepts the raw path, where the caller's selection is run as a whole
 * SQL statement. Inserts and updates into cachetabable add a timestamp when the caller supplies
 * none. Writes that change rows notify observers of the URI received, and query cursors are
 * registered on the requested URI. Two empty nested subclasses inherit all of this unchanged.
 */
package com.netease.pris.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class ContentProviderEx extends ContentProvider {

    static final String TAG = "ContentProviderEx";
    // Database version
    public static final int DATABASE_VERSION = 15;
    // Database name
    public static final String DATABASE_NAME = "pris.db";
    // Path for raw queries
    private static final String PATH_RAWQUERY = "rawquery";
    
    // Incoming URI matches rawquery URI pattern
    private static final int RAWQUERY = 0;
  
    /**
     * Codes come in pairs: an odd code for the whole table and the even code after it for
     * "table/#". delete, query and update fall from each even case into its odd partner. The
     * values only need to be distinct.
     */
    private static final int ACCOUNT = 1;
    private static final int ACCOUNT_ID = 2;
    
    private static final int FAVORITE = 3;
    private static final int FAVORITE_ID = 4;
    
    private static final int SUBSCRIBE = 5;
    private static final int SUBSCRIBE_ID = 6;
    
    private static final int ARTICLE_STATUS = 7;
    private static final int ARTICLE_STATUS_ID = 8;
    
    private static final int CACHETABABLE = 9;
    private static final int CACHETABABLE_ID = 10;
   
    private static final int SEARCH = 11;
    private static final int SEARCH_ID = 12;
    
    private static final int CONFIG = 13;
    private static final int CONFIG_ID = 14;
    
    private static final int CONVER = 15;
    private static final int CONVER_ID = 16;
    
    private static final int TEMP_SEARCH = 17;
    private static final int TEMP_SEARCH_ID = 18;
    
    private static final int TEMP_ARTICLE = 19;
    /**
     * TEMP_ARTICLE_ID_, with the trailing underscore, is the row code for temp_article.
     * TEMP_ARTICLE_ID is the row code registered for temp_comment/#. The switches follow these
     * registrations, not the names.
     */
    private static final int TEMP_ARTICLE_ID_ = 20;

    private static final int TEMP_COMMENT = 21;
    private static final int TEMP_ARTICLE_ID = 22;
    
    private static final int TEMP_SUBSCRIBE = 23;
    private static final int TEMP_SUBSCRIBE_ID_ = 24;

    private static final int WEIBO_ACCOUNT = 25;
    private static final int WEIBO_ACCOUNT_ID = 26;

    private static final int OFFLINE = 27;
    private static final int OFFLINE_ID = 28;

    private static final int FONTS = 29;
    private static final int FONTS_ID = 30;
    
    /**
     * The numbering jumps from 30 to 37. No code in between is registered, and nothing shown
     * relies on a continuous range.
     */
    private static final int ADS = 37;
    private static final int ADS_ID = 38;
    
    private static final int TMP_MY_SUBSCRIBE = 39;
    private static final int TMP_MY_SUBSCRIBE_ID = 40;

    private static final int TMP_MY_BOOK = 41;
    private static final int TMP_MY_BOOK_ID = 42;

    private static final int MSG_CENTER = 43;
    private static final int MSG_CENTER_ID = 44;
    
    // Maps incoming URIs to match codes
    private static final UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // The authority is a literal here and in every addURI call below, so changing it means
        // editing each registration. ProviderMobile and ProviderHD share this static matcher, so
        // URIs with any other authority get NO_MATCH in them too.
        sUriMatcher.addURI("prisHD", // the authority
                PATH_RAWQUERY, // the path rawquery
                RAWQUERY);
        
        sUriMatcher.addURI("prisHD", // the authority
                "account", // the table
                ACCOUNT);
        // '#' accepts only a digits-only segment, e.g. account/3 gives ACCOUNT_ID. account/abc
        // matches nothing, and every method then throws UnsupportedOperationException.
        sUriMatcher.addURI("prisHD", 
                "account/#",
                ACCOUNT_ID);
        
        sUriMatcher.addURI("prisHD", 
                "favorite", 
                FAVORITE);
        sUriMatcher.addURI("prisHD", 
                "favorite/#", 
                FAVORITE_ID);
        
        sUriMatcher.addURI("prisHD", 
                "subscribe", 
                SUBSCRIBE);
        sUriMatcher.addURI("prisHD", 
                "subscribe/#", 
                SUBSCRIBE_ID);
        
        sUriMatcher.addURI("prisHD", 
                "article_status", 
                ARTICLE_STATUS);
        sUriMatcher.addURI("prisHD", 
                "article_status/#", 
                ARTICLE_STATUS_ID);
        
        sUriMatcher.addURI("prisHD", 
                "cachetabable", 
                CACHETABABLE);
        sUriMatcher.addURI("prisHD", 
                "cachetabable/#", 
                CACHETABABLE_ID);
        
        sUriMatcher.addURI("prisHD", 
                "config", 
                CONFIG);
        sUriMatcher.addURI("prisHD", 
                "config/#", 
                CONFIG_ID);
        
        sUriMatcher.addURI("prisHD", 
                "search", 
                SEARCH);
        sUriMatcher.addURI("prisHD", 
                "search/#", 
                SEARCH_ID);
        
        sUriMatcher.addURI("prisHD", 
                "conver", 
                CONVER);
        sUriMatcher.addURI("prisHD", 
                "conver/#", 
                CONVER_ID);
        
        sUriMatcher.addURI("prisHD", 
                "temp_search", 
                TEMP_SEARCH);
        sUriMatcher.addURI("prisHD", 
                "temp_search/#", 
                TEMP_SEARCH_ID);

        sUriMatcher.addURI("prisHD", 
                "temp_article", 
                TEMP_ARTICLE);
        
        sUriMatcher.addURI("prisHD", 
                "temp_article/#", 
                TEMP_ARTICLE_ID_);
        
        sUriMatcher.addURI("prisHD", 
                "temp_comment", 
                TEMP_COMMENT);
        
        // temp_comment/# maps to TEMP_ARTICLE_ID, which each switch treats as a single
        // temp_comment row.
        sUriMatcher.addURI("prisHD", 
                "temp_comment/#", 
                TEMP_ARTICLE_ID);
        
        // The path and the table name are both spelled "temp_subcribe". Callers must use this
        // spelling in the URI, and the switches use it for the table.
        sUriMatcher.addURI("prisHD", 
                "temp_subcribe", 
                TEMP_SUBSCRIBE);
        
        sUriMatcher.addURI("prisHD", 
                "temp_subcribe/#", 
                TEMP_SUBSCRIBE_ID_);
        
        sUriMatcher.addURI("prisHD", 
                "weibo_account", 
                WEIBO_ACCOUNT);
        sUriMatcher.addURI("prisHD", 
                "weibo_account/#", 
                WEIBO_ACCOUNT_ID);
        
        sUriMatcher.addURI("prisHD", 
                "offline", 
                OFFLINE);
        sUriMatcher.addURI("prisHD", 
                "offline/#", 
                OFFLINE_ID);

        sUriMatcher.addURI("prisHD", 
                "fonts", 
                FONTS);
        sUriMatcher.addURI("prisHD", 
                "fonts/#", 
                FONTS_ID);
        
        sUriMatcher.addURI("prisHD", 
                "ads", 
                ADS);
        sUriMatcher.addURI("prisHD", 
                "ads/#", 
                ADS_ID);
        
        sUriMatcher.addURI("prisHD", 
                "tmp_my_subscribe", 
                TMP_MY_SUBSCRIBE);
        sUriMatcher.addURI("prisHD", 
                "tmp_my_subscribe/#", 
                TMP_MY_SUBSCRIBE_ID);
        
        sUriMatcher.addURI("prisHD", 
                "tmp_my_book", 
                TMP_MY_BOOK);
        sUriMatcher.addURI("prisHD", 
                "tmp_my_book/#", 
                TMP_MY_BOOK_ID);
        
        sUriMatcher.addURI("prisHD", 
                "msgcenter", 
                MSG_CENTER);
        sUriMatcher.addURI("prisHD", 
                "msgcenter/#", 
                MSG_CENTER_ID);

    }
    /**
     * Obtained in onCreate from PrisDatabaseHelper.getInstance. Each CRUD call requests a writable
     * database from it rather than holding one.
     */
    private PrisDatabaseHelper mDatabaseHelper;

    /**
     * Appends an _id condition taken from the URI to the selection.
     *
     * @param uri uri
     * @param selection selection
     * @return selection
     */
    private static String buildIdSelection(Uri uri, String selection) {
        // Skipped for null and for "", so no dangling AND is produced. For example, "read = ?"
        // becomes "read = ? AND ".
        if (!TextUtils.isEmpty(selection)) {
            selection += " AND ";
        }
        // Index 1 is the digits segment after the table name, guaranteed by the '#' pattern of
        // every *_ID code that calls this. For example, favorite/42 gives "_id = 42".
        String idSelection = "_id = " + uri.getPathSegments().get(1);
        // A null selection yields only the id clause. The caller's selectionArgs still bind any
        // '?' left in the original part, because the id is inlined and adds no placeholder.
        return selection != null ? selection + idSelection : idSelection;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The database is opened before the URI is checked, so an unsupported URI still opens it
        // before the default branch throws.
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        int rowsDeleted = 0;

        // Each *_ID case falls through, without a break, into its table case, so the shared delete
        // uses the narrowed selection. A break after the rewrite would drop the delete for
        // single-row URIs.
        switch (sUriMatcher.match(uri)) {

            case ACCOUNT_ID:  
                selection = buildIdSelection(uri, selection);
            case ACCOUNT:
                // With a null selection SQLiteDatabase.delete removes every row, so deleting
                // through "account" with no selection empties the table.
                rowsDeleted = db.delete(
                        "account", 
                        selection, 
                        selectionArgs); 
                break;
                
            case FAVORITE_ID:
                selection = buildIdSelection(uri, selection);
            case FAVORITE:
                rowsDeleted = db.delete(
                        "favorite", 
                        selection, 
                        selectionArgs); 
                break;
                
            case SUBSCRIBE_ID:
                selection = buildIdSelection(uri, selection);
            case SUBSCRIBE:
                rowsDeleted = db.delete(
                        "subscribe", 
                        selection, 
                        selectionArgs); 
                break;
                
            case ARTICLE_STATUS_ID:
                selection = buildIdSelection(uri, selection);
            case ARTICLE_STATUS:
                rowsDeleted = db.delete(
                        "article_status", 
                        selection, 
                        selectionArgs); 
                break;
                
            case CACHETABABLE_ID:
                selection = buildIdSelection(uri, selection);
            case CACHETABABLE:
                rowsDeleted = db.delete(
                        "cachetabable", 
                        selection, 
                        selectionArgs); 
                break;
                
            case SEARCH_ID:
                selection = buildIdSelection(uri, selection);
            case SEARCH:
                rowsDeleted = db.delete(
                        "search", 
                        selection, 
                        selectionArgs); 
                break;
                
            case CONFIG_ID:
                selection = buildIdSelection(uri, selection);
            case CONFIG:
                rowsDeleted = db.delete(
                        "config", 
                        selection, 
                        selectionArgs); 
                break;
                
            case CONVER_ID:
                selection = buildIdSelection(uri, selection);
            case CONVER:
                rowsDeleted = db.delete(
                        "conver", 
                        selection, 
                        selectionArgs); 
                break;
                
            case TEMP_SEARCH_ID:
                selection = buildIdSelection(uri, selection);
            case TEMP_SEARCH:
                rowsDeleted = db.delete(
                        "temp_search", 
                        selection, 
                        selectionArgs); 
                break;
                
            case TEMP_ARTICLE_ID_:
                selection = buildIdSelection(uri, selection);
            case TEMP_ARTICLE:
                rowsDeleted = db.delete(
                        "temp_article", 
                        selection, 
                        selectionArgs); 
                break;
                
            // TEMP_ARTICLE_ID is the temp_comment row code, so it falls into TEMP_COMMENT and
            // deletes from temp_comment.
            case TEMP_ARTICLE_ID:
                selection = buildIdSelection(uri, selection);
            case TEMP_COMMENT:
                rowsDeleted = db.delete(
                        "temp_comment", 
                        selection, 
                        selectionArgs); 
                break;
                
            case TEMP_SUBSCRIBE_ID_:
                selection = buildIdSelection(uri, selection);
            case TEMP_SUBSCRIBE:
                rowsDeleted = db.delete(
                        "temp_subcribe", 
                        selection, 
                        selectionArgs); 
                break;
               
            case WEIBO_ACCOUNT_ID:
                selection = buildIdSelection(uri, selection);
            case WEIBO_ACCOUNT:
                rowsDeleted = db.delete(
                        "weibo_account", 
                        selection, 
                        selectionArgs); 
                break;
                
            case OFFLINE_ID:
                selection = buildIdSelection(uri, selection);
            case OFFLINE:
                rowsDeleted = db.delete(
                        "offline", 
                        selection, 
                        selectionArgs); 
                break;
                   
            case FONTS_ID:
                selection = buildIdSelection(uri, selection);
            case FONTS:
                rowsDeleted = db.delete(
                        "fonts", 
                        selection, 
                        selectionArgs); 
                break;
                
            case ADS_ID:
                selection = buildIdSelection(uri, selection);
            case ADS:
                rowsDeleted = db.delete(
                        "ads", 
                        selection, 
                        selectionArgs); 
                break;
                
            case TMP_MY_SUBSCRIBE_ID:
                selection = buildIdSelection(uri, selection);
            case TMP_MY_SUBSCRIBE:
                rowsDeleted = db.delete(
                        "tmp_my_subscribe", 
                        selection, 
                        selectionArgs); 
                break;
                
            case TMP_MY_BOOK_ID:
                selection = buildIdSelection(uri, selection);
            case TMP_MY_BOOK:
                rowsDeleted = db.delete(
                        "tmp_my_book", 
                        selection, 
                        selectionArgs); 
                break;
                
            case MSG_CENTER_ID:
                selection = buildIdSelection(uri, selection);
            case MSG_CENTER:
                rowsDeleted = db.delete(
                        "msgcenter", 
                        selection, 
                        selectionArgs); 
                break;
            // RAWQUERY lands here along with unknown URIs; raw SQL is only served by query.
            default:
                throw new UnsupportedOperationException("Cannot delete that URI: " + uri);
        }

        // Notify any watchers of the change
        if (rowsDeleted > 0) {
            // Uses the URI exactly as received, so deleting favorite/42 notifies favorite/42. No
            // notification is sent when nothing was removed.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri result = null;

        // Open/create the database
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        // Both locals are assigned in every non-default branch and default throws, so they are
        // definitely set when read after the switch.
        long rowId;
        Uri rowUri;
        // Only whole-table codes are handled. Inserting through a "table/#" or "rawquery" URI
        // reaches default and throws.
        switch (sUriMatcher.match(uri)) {
           case ACCOUNT: 
               rowId = db.insert(
                        "account", 
                        null, 
                        values);
                // Base URI for the result; after the switch the new row id is appended to it.
                rowUri = Account.CONTENT_URI;
               break;

           case FAVORITE: 
               rowId = db.insert(
                       "favorite", 
                       null, 
                       values);
               rowUri = Favorite.CONTENT_URI;
               break;
               
           case SUBSCRIBE: 
               rowId = db.insert(
                       "subscribe", 
                       null, 
                       values);
               rowUri = Subscribe2.CONTENT_URI;
               break;
               
           case ARTICLE_STATUS: 
               rowId = db.insert(
                       "article_status", 
                       null, 
                       values);
               rowUri = ArticleStatus.CONTENT_URI;
               break;
               
           case CACHETABABLE:
               // Puts System.currentTimeMillis() only when the caller gave no timestamp, so an
               // explicit value wins. This writes into the values object this method received, and
               // values must be non-null here because containsKey is called on it.
               if (!values.containsKey("timestamp")) {
                   values.put("timestamp", System.currentTimeMillis());
               }
               rowId = db.insert(
                       "cachetabable", 
                       null, 
                       values);
                rowUri = CacheTabable.CONTENT_URI;
                break;
                
           case CONFIG: 
               rowId = db.insert(
                       "config", 
                       null, 
                       values);
               rowUri = Config.CONTENT_URI;
               break;
               
           case CONVER: 
               rowId = db.insert(
                       "conver", 
                       null, 
                       values);
               rowUri = Conver.CONTENT_URI;
               break;
               
           case SEARCH: 
               rowId = db.insert(
                       "search", 
                       null, 
                       values);
               rowUri = Search.CONTENT_URI;
               break;
               
           case TEMP_SEARCH: 
               rowId = db.insert(
                       "temp_search", 
                       null, 
                       values);
               rowUri = TempSearch.CONTENT_URI;
               break;
               
           case TEMP_ARTICLE:
               rowId = db.insert(
                       "temp_article", 
                       null, 
                       values);
                rowUri = TempArticle.CONTENT_URI;
                break;
            // temp_comment takes only whole-table inserts. Its row code is handled by delete,
            // query and update, never here.
            case TEMP_COMMENT:
               rowId = db.insert(
                       "temp_comment", 
                       null, 
                       values);
                rowUri = TempComment.CONTENT_URI;
                break;
             
            case TEMP_SUBSCRIBE:
               rowId = db.insert(
                       "temp_subcribe", 
                       null, 
                       values);
                rowUri = TempSubscribe.CONTENT_URI;
                break;
                
            case WEIBO_ACCOUNT:
                rowId = db.insert(
                        "weibo_account", 
                        null, 
                        values);
                 rowUri = WeiboAccount.CONTENT_URI;
                 break;
                
            case OFFLINE:
                rowId = db.insert(
                        "offline", 
                        null, 
                        values);
                 rowUri = Offline.CONTENT_URI;
                 break;

            case FONTS:
                rowId = db.insert(
                        "fonts", 
                        null, 
                        values);
                 rowUri = Fonts.CONTENT_URI;
                 break;
                
            case ADS:
                rowId = db.insert(
                        "ads", 
                        null, 
                        values);
                 rowUri = Ads.CONTENT_URI;
                 break;
                
            case TMP_MY_SUBSCRIBE:
                rowId = db.insert(
                        "tmp_my_subscribe", 
                        null, 
                        values);
                 rowUri = TmpMySubscribe.CONTENT_URI;
                 break;
                
            case TMP_MY_BOOK:
                rowId = db.insert(
                        "tmp_my_book", 
                        null, 
                        values);
                 rowUri = MyBookContract.CONTENT_URI;
                 break;
            
            case MSG_CENTER:
                rowId = db.insert(
                        "msgcenter", 
                        null, 
                        values);
                 rowUri = MsgCenter.CONTENT_URI;
                 break;
               
            default:
                throw new UnsupportedOperationException("Cannot insert that URI: " + uri);
        }
        
        // If the insert succeeded, the row ID exists. 
        if (rowId > 0) {
            
            // Notify any watchers of the change in the table
            getContext().getContentResolver().notifyChange(uri, null);

            // Set the return URI
            result = ContentUris.withAppendedId(rowUri, rowId);
        }

        // Null when SQLiteDatabase.insert returned -1. Otherwise, e.g. a new fonts row 9 returns
        // Fonts.CONTENT_URI with 9 appended as its last segment.
        return result;
    }

    @Override
    public boolean onCreate() {
        // A failure to open is only printed and the helper closed. true is returned regardless, so
        // the provider stays available and each later call asks the helper for a writable database
        // again.
        try { 
            mDatabaseHelper = PrisDatabaseHelper.getInstance(getContext());
            // Opens the database object in "write" mode.
            mDatabaseHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            if (null != mDatabaseHelper) {
                mDatabaseHelper.close();
            }
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Constructs a new query builder
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Only RAWQUERY sets this, leaving qb with no tables. The flag keeps that empty builder
        // from being executed.
        boolean isRawQuery = false;
        // Decode the URI choice by which query to run
        switch (sUriMatcher.match(uri)) {
            // On the rawquery path the selection is the complete SQL statement, and projection and
            // sortOrder are not used.
            case RAWQUERY:
                isRawQuery = true;
                break;
            
            // As in delete, each *_ID case falls into its table case after narrowing the
            // selection. The switch only sets the table name; execution happens after it.
            case ACCOUNT_ID:  
                selection = buildIdSelection(uri, selection);
            case ACCOUNT:
                qb.setTables("account");
                break;
                
            case FAVORITE_ID:
                selection = buildIdSelection(uri, selection);
            case FAVORITE:
                qb.setTables("favorite");
                break;
                
                
            case SUBSCRIBE_ID:
                selection = buildIdSelection(uri, selection);
            case SUBSCRIBE:
                qb.setTables("subscribe");
                break;
                
            case ARTICLE_STATUS_ID:
                selection = buildIdSelection(uri, selection);
            case ARTICLE_STATUS:
                qb.setTables("article_status");
                break;
                
                
            case CACHETABABLE_ID:
                selection = buildIdSelection(uri, selection);
            case CACHETABABLE:
                qb.setTables("cachetabable");
                break;
                
            case SEARCH_ID:
                selection = buildIdSelection(uri, selection);
            case SEARCH:
                qb.setTables("search");
                break;
                
                
            case CONFIG_ID:
                selection = buildIdSelection(uri, selection);
            case CONFIG:
                qb.setTables("config");
                break;
                
                
            case CONVER_ID:
                selection = buildIdSelection(uri, selection);
            case CONVER:
                qb.setTables("conver");
                break;
                
                
            case TEMP_SEARCH_ID:
                selection = buildIdSelection(uri, selection);
            case TEMP_SEARCH:
                qb.setTables("temp_search");
                break;
          
                
            case TEMP_ARTICLE_ID_:
                selection = buildIdSelection(uri, selection);
            case TEMP_ARTICLE:
                qb.setTables("temp_article");
                break;
                
                
            // temp_comment/# arrives as TEMP_ARTICLE_ID and is read from temp_comment.
            case TEMP_ARTICLE_ID:
                selection = buildIdSelection(uri, selection);
            case TEMP_COMMENT:
                qb.setTables("temp_comment");
                break;
                
                
            case TEMP_SUBSCRIBE_ID_:
                selection = buildIdSelection(uri, selection);
            case TEMP_SUBSCRIBE:
                qb.setTables("temp_subcribe");
                break;
           
            case WEIBO_ACCOUNT_ID:
                selection = buildIdSelection(uri, selection);
            case WEIBO_ACCOUNT:
                qb.setTables("weibo_account");
                break;
               
            case OFFLINE_ID:
                selection = buildIdSelection(uri, selection);
            case OFFLINE:
                qb.setTables("offline");
                break;


            case FONTS_ID:
                selection = buildIdSelection(uri, selection);
            case FONTS:
                qb.setTables("fonts");
                break;
            
            case ADS_ID:
                selection = buildIdSelection(uri, selection);
            case ADS:
                qb.setTables("ads");
                break;
                
            case TMP_MY_SUBSCRIBE_ID:
                selection = buildIdSelection(uri, selection);
            case TMP_MY_SUBSCRIBE:
                qb.setTables("tmp_my_subscribe");
                break;
                
            case TMP_MY_BOOK_ID:
                selection = buildIdSelection(uri, selection);
            case TMP_MY_BOOK:
                qb.setTables("tmp_my_book");
                break;
                
            case MSG_CENTER_ID:
                selection = buildIdSelection(uri, selection);
            case MSG_CENTER:
                qb.setTables("msgcenter");
                break;
                
            default:
                throw new UnsupportedOperationException("Cannot query that URI: " + uri);
        }

        // Unlike delete, insert and update, this opens the database after the switch, so an
        // unsupported URI throws before the database is touched.
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor c;
        if (isRawQuery) {
            // selectionArgs bind the '?' placeholders of the raw statement. The cursor covers
            // whatever tables that SQL names, not one mapped table.
            c = db.rawQuery(selection, selectionArgs);
        } else {
            // groupBy and having are null. For single-row URIs the selection already holds the _id
            // clause, so subscribe/5 with no selection reads "_id = 5".
            c = qb.query(db, 
                    projection, 
                    selection, 
                    selectionArgs,
                    null, 
                    null, 
                    sortOrder);
        }

        // Registers the cursor on the exact requested URI. The rawquery URI is never notified by
        // this class's write methods, because they reject it.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        // Returns the cursor, which contains results or an empty cursor if
        // there are no matches
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        // Opens a writeable database
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        // Every non-throwing branch assigns this from db.update, so it stays 0 only when no row
        // matched.
        int rowsUpdated = 0;

        // Choose the table name 
        switch (sUriMatcher.match(uri)) {
            // Fall-through again: the id case narrows the selection, then shares the table's
            // update call.
            case ACCOUNT_ID:
                selection = buildIdSelection(uri, selection);
            case ACCOUNT:
                rowsUpdated = db.update(
                        "account", 
                        values, 
                        selection, 
                        selectionArgs);
                break;
                
           case FAVORITE_ID:
               selection = buildIdSelection(uri, selection);
           case FAVORITE:
               rowsUpdated = db.update(
                       "favorite", 
                       values, 
                       selection, 
                       selectionArgs);
               break;
                
           case SUBSCRIBE_ID:
               selection = buildIdSelection(uri, selection);
           case SUBSCRIBE:
               rowsUpdated = db.update(
                       "subscribe", 
                       values, 
                       selection, 
                       selectionArgs);
               break;
                
           case ARTICLE_STATUS_ID:
               selection = buildIdSelection(uri, selection);
           case ARTICLE_STATUS:
               rowsUpdated = db.update(
                       "article_status", 
                       values, 
                       selection, 
                       selectionArgs);
               break;
                
           // cachetabable/# also falls into the timestamp step below. So single-row and
           // whole-table updates both refresh timestamp unless the caller set it.
           case CACHETABABLE_ID:
               selection = buildIdSelection(uri, selection);
           case CACHETABABLE:
               // Adds the current time in milliseconds to the received values when absent; values
               // must be non-null because containsKey is called on it.
               if (!values.containsKey("timestamp")) {
                   values.put("timestamp", System.currentTimeMillis());
               }
               rowsUpdated = db.update(
                       "cachetabable", 
                       values, 
                       selection, 
                       selectionArgs);
               break;
                
           case SEARCH_ID:
               selection = buildIdSelection(uri, selection);
           case SEARCH:
               rowsUpdated = db.update(
                       "search", 
                       values, 
                       selection, 
                       selectionArgs);
               break;
                
                
           case CONFIG_ID:
               selection = buildIdSelection(uri, selection);
           case CONFIG:
               rowsUpdated = db.update(
                       "config", 
                       values, 
                       selection, 
                       selectionArgs);
               break;
                
                
           case CONVER_ID:
               selection = buildIdSelection(uri, selection);
           case CONVER:
               rowsUpdated = db.update(
                       "conver", 
                       values, 
                       selection, 
                       selectionArgs);
               break;
                
                
           case TEMP_SEARCH_ID:
               selection = buildIdSelection(uri, selection);
           case TEMP_SEARCH:
               rowsUpdated = db.update(
                       "temp_search", 
                       values, 
                       selection, 
                       selectionArgs);
               break;
          
                
           case TEMP_ARTICLE_ID_:
               selection = buildIdSelection(uri, selection);
           case TEMP_ARTICLE:
               rowsUpdated = db.update(
                       "temp_article", 
                       values, 
                       selection, 
                       selectionArgs);
               break;
                
                
           // TEMP_ARTICLE_ID updates a temp_comment row, matching its registration for
           // temp_comment/#.
           case TEMP_ARTICLE_ID:
               selection = buildIdSelection(uri, selection);
           case TEMP_COMMENT:
               rowsUpdated = db.update(
                       "temp_comment", 
                       values, 
                       selection, 
                       selectionArgs);
               break;
                
                
           case TEMP_SUBSCRIBE_ID_:
               selection = buildIdSelection(uri, selection);
           case TEMP_SUBSCRIBE:
               rowsUpdated = db.update(
                       "temp_subcribe", 
                       values, 
                       selection, 
                       selectionArgs);
               break;
               
            case WEIBO_ACCOUNT_ID:
                selection = buildIdSelection(uri, selection);
            case WEIBO_ACCOUNT:
                rowsUpdated = db.update(
                        "weibo_account", 
                        values, 
                        selection, 
                        selectionArgs);
                break;
                
           case OFFLINE_ID:
               selection = buildIdSelection(uri, selection);
           case OFFLINE:
               rowsUpdated = db.update(
                       "offline", 
                       values, 
                       selection, 
                       selectionArgs);
               break;
                
            case FONTS_ID:
                selection = buildIdSelection(uri, selection);
            case FONTS:
                rowsUpdated = db.update(
                        "fonts", 
                        values, 
                        selection, 
                        selectionArgs);
                break;
                
            case ADS_ID:
                selection = buildIdSelection(uri, selection);
            case ADS:
                rowsUpdated = db.update(
                        "ads", 
                        values, 
                        selection, 
                        selectionArgs);
                break;
                
            case TMP_MY_SUBSCRIBE_ID:
                selection = buildIdSelection(uri, selection);
            case TMP_MY_SUBSCRIBE:
                rowsUpdated = db.update(
                        "tmp_my_subscribe", 
                        values, 
                        selection, 
                        selectionArgs);
                break;
                
            case TMP_MY_BOOK_ID:
                selection = buildIdSelection(uri, selection);
            case TMP_MY_BOOK:
                rowsUpdated = db.update(
                        "tmp_my_book", 
                        values, 
                        selection, 
                        selectionArgs);
                break;
                
            case MSG_CENTER_ID:
                selection = buildIdSelection(uri, selection);
            case MSG_CENTER:
                rowsUpdated = db.update(
                        "msgcenter", 
                        values, 
                        selection, 
                        selectionArgs);
                break;
                
            default:
                // Rejects RAWQUERY and unmatched URIs, so raw SQL cannot be used for updates.
                throw new UnsupportedOperationException("Cannot update that URI: " + uri);
        }

        // If any rows were updated, then notify watchers of the change
        if (rowsUpdated > 0) {
            
            // Notify any watchers of the change in the table
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // Row count from SQLiteDatabase.update; observers were notified only when it is positive.
        return rowsUpdated;
    }
    
    /**
     * ProviderMobile
     */
    public static class ProviderMobile extends ContentProviderEx {       
    }
    
    /**
     * ProviderHD
     */
    public static class ProviderHD extends ContentProviderEx {       
    }
    
}
