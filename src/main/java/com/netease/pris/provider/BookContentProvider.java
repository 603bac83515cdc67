/*
 * Exposes a SQLite database of four tables (Book, BookTocCatalog, BookMarks, BookTags) through the
 * ContentProvider interface under the book_pad_authority authority. Each entry point matches the
 * incoming URI against a static UriMatcher and turns the match code into a table name. For the
 * "/#" forms it narrows the selection to that row's _id, then runs the statement on a writable
 * database taken from the helper that onCreate stores. A separate rawquery_book path, served only
 * by query, runs the caller's selection string as a complete SQL statement. Writes that change at
 * least one row notify observers of the URI that was passed in, and query cursors are registered
 * on that same URI.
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

public class BookContentProvider extends ContentProvider {

    static final String TAG = "BookContentProvider";
    // Authority for this provider
    public static final String AUTHORITY = "book_pad_authority";
    // Path for raw queries
    static final String PATH_RAWQUERY = "rawquery_book"; 
    // Database version
    public static final int DATABASE_VERSION = 2;
    // Database name
    public static final String DATABASE_NAME = "pris_book.db";
    
    // Incoming URI matches rawquery URI pattern
    private static final int RAWQUERY = 0;
  
    /**
     * Each table has a pair of codes: the plain one selects the whole table and the next one,
     * registered for "path/#", selects a single row by its numeric _id. The switch statements
     * below rely on this pairing.
     */
    private static final int BOOK = 1;
    private static final int BOOK_ID = 2;
    
    private static final int BOOK_TOC = 3;
    private static final int BOOK_TOC_ID = 4;
    
    private static final int BOOK_MARKS = 5;
    private static final int BOOK_MARKS_ID = 6;
    
    private static final int BOOK_TAGS = 7;
    private static final int BOOK_TAGS_ID = 8;
    
    // Maps incoming URIs to match codes
    private static final UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        
        // Only an exact rawquery_book path reaches RAWQUERY. query is the only method that handles
        // this code; delete, insert and update send it to their default branch and throw
        // UnsupportedOperationException.
        sUriMatcher.addURI(AUTHORITY, 
                PATH_RAWQUERY, 
                RAWQUERY);
        
        sUriMatcher.addURI(AUTHORITY, 
                "Book", 
                BOOK);
        sUriMatcher.addURI(AUTHORITY, 
                "Book/#",
                BOOK_ID);
        
        sUriMatcher.addURI(AUTHORITY, 
                "BookTocCatalog", 
                BOOK_TOC);
        sUriMatcher.addURI(AUTHORITY, 
                "BookTocCatalog/#", 
                BOOK_TOC_ID);
        
        sUriMatcher.addURI(AUTHORITY, 
                "BookMarks", 
                BOOK_MARKS);
        sUriMatcher.addURI(AUTHORITY, 
                "BookMarks/#", 
                BOOK_MARKS_ID);
        
        sUriMatcher.addURI(AUTHORITY, 
                "BookTags", 
                BOOK_TAGS);
        sUriMatcher.addURI(AUTHORITY, 
                "BookTags/#", 
                BOOK_TAGS_ID);
        
    }
    /**
     * Set in onCreate from BookDatabaseHelper.getInstance. Every CRUD method asks it for a
     * writable database on each call instead of keeping an SQLiteDatabase field.
     */
    private BookDatabaseHelper mDatabaseHelper;

    /**
     * ANDs the caller's selection with the row id taken from the URI's second path segment. For
     * example, "rating > ?" with .../Book/7 gives "rating > ? AND _id = 7", and a null selection
     * gives just "_id = 7". Only *_ID codes call it, and their '#' pattern guarantees that segment
     * exists and is all digits.
     */
    private static String buildIdSelection(Uri uri, String selection) {
        if (!TextUtils.isEmpty(selection)) {
            selection += " AND ";
        }
        String idSelection = "_id = " + uri.getPathSegments().get(1);
        // For an empty string the " AND " step was skipped, so "" plus the id clause leaves the id
        // clause alone.
        return selection != null ? selection + idSelection : idSelection;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        int rowsDeleted = 0;

        // Each *_ID case falls through into its table case on purpose. It only rewrites the
        // selection and then shares the delete call, so a break after the rewrite would skip the
        // delete for single-row URIs.
        switch (sUriMatcher.match(uri)) {

            case BOOK_ID:  
                selection = buildIdSelection(uri, selection);
            case BOOK:
                // With a null selection SQLiteDatabase.delete removes every row of the table and
                // returns that count.
                rowsDeleted = db.delete(
                        "Book", 
                        selection, 
                        selectionArgs); 
                break;

            case BOOK_TOC_ID:
                selection = buildIdSelection(uri, selection);
            case BOOK_TOC:
                rowsDeleted = db.delete(
                        "BookTocCatalog", 
                        selection, 
                        selectionArgs); 
                break;
            
            case BOOK_MARKS_ID:
                selection = buildIdSelection(uri, selection);
            case BOOK_MARKS:
                rowsDeleted = db.delete(
                        "BookMarks", 
                        selection, 
                        selectionArgs); 
                break;
                
            case BOOK_TAGS_ID:
                selection = buildIdSelection(uri, selection);
            case BOOK_TAGS:
                rowsDeleted = db.delete(
                        "BookTags", 
                        selection, 
                        selectionArgs); 
                break;    
            default:
                throw new UnsupportedOperationException("Cannot delete that URI: " + uri);
        }

        // Notify any watchers of the change
        if (rowsDeleted > 0) {
            // Notifies the exact URI received, so deleting through Book/7 is reported on Book/7.
            // Nothing is sent when no row matched.
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri result = null;

        // Open/create the database
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        long rowId;
        Uri rowUri;
        // Only whole-table codes are accepted. Inserting through a "Book/#" or rawquery_book URI
        // reaches default and throws.
        switch (sUriMatcher.match(uri)) {
           case BOOK: 
               rowId = db.insert(
                       "Book", 
                       null, 
                       values);
               // Base URI for the result; the new row id is appended to it after the switch.
               rowUri = BookContract.CONTENT_URI;
               break;

           case BOOK_TOC: 
               rowId = db.insert(
                       "BookTocCatalog", 
                       null, 
                       values);
               rowUri = BookTocCatalog.CONTENT_URI;
               break;
           
           case BOOK_MARKS: 
               rowId = db.insert(
                       "BookMarks", 
                       null, 
                       values);
               rowUri = BookMarks.CONTENT_URI;
               break;
               
           case BOOK_TAGS: 
               rowId = db.insert(
                       "BookTags", 
                       null, 
                       values);
               rowUri = BookTags.CONTENT_URI;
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

        // Null when SQLiteDatabase.insert returned -1. Otherwise it is the base URI with the id as
        // its last segment, e.g. row 15 gives ".../15".
        return result;
    }

    @Override
    public boolean onCreate() {
        // An SQLiteException while opening is only printed and the helper closed. true is still
        // returned, so the provider stays available, and each later call asks the helper for a
        // writable database again.
        try {
            mDatabaseHelper = BookDatabaseHelper.getInstance(getContext());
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

        // Only RAWQUERY sets this, and it leaves qb without tables. The flag steers execution to
        // rawQuery so the table-less builder is never run.
        boolean isRawQuery = false;
        // Decode the URI choice by which query to run
        switch (sUriMatcher.match(uri)) {
            case RAWQUERY:
                isRawQuery = true;
                break;
                  
            case BOOK_ID:  
                selection = buildIdSelection(uri, selection);
            case BOOK:
                qb.setTables("Book");
                break;

            case BOOK_TOC_ID:
                selection = buildIdSelection(uri, selection);
            case BOOK_TOC:
                qb.setTables("BookTocCatalog");
                break;
            
            case BOOK_MARKS_ID:
                selection = buildIdSelection(uri, selection);
            case BOOK_MARKS:
                qb.setTables("BookMarks");
                break;
                
            case BOOK_TAGS_ID:
                selection = buildIdSelection(uri, selection);
            case BOOK_TAGS:
                qb.setTables("BookTags");
                break;
            default:
                throw new UnsupportedOperationException("Cannot query that URI: " + uri);
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor c;
        if (isRawQuery) {
            // In raw mode selection carries the whole SQL statement and selectionArgs bind its '?'
            // placeholders. projection and sortOrder are ignored.
            c = db.rawQuery(selection, selectionArgs);
        } else {
            // The two nulls are groupBy and having. For single-row URIs the selection already
            // holds the _id clause added in the switch.
            c = qb.query(db, 
                    projection, 
                    selection, 
                    selectionArgs,
                    null, 
                    null, 
                    sortOrder);
        }

        // Registers the cursor on the requested URI. The write methods never notify the
        // rawquery_book URI, since they reject it.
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

        int rowsUpdated = 0;

        // Choose the table name 
        switch (sUriMatcher.match(uri)) {
            // Same fall-through as delete: the id case narrows the selection, then shares the
            // table's update call.
            case BOOK_ID:
                selection = buildIdSelection(uri, selection);
            case BOOK:
                rowsUpdated = db.update(
                        "Book", 
                        values, 
                        selection, 
                        selectionArgs);
                break;
            
            case BOOK_TOC_ID:
                selection = buildIdSelection(uri, selection);
            case BOOK_TOC:
                rowsUpdated = db.update(
                        "BookTocCatalog", 
                        values, 
                        selection, 
                        selectionArgs);
                break;
            
            case BOOK_MARKS_ID:
                selection = buildIdSelection(uri, selection);
            case BOOK_MARKS:
                rowsUpdated = db.update(
                        "BookMarks", 
                        values, 
                        selection, 
                        selectionArgs);
                break;
                
            case BOOK_TAGS_ID:
                selection = buildIdSelection(uri, selection);
            case BOOK_TAGS:
                rowsUpdated = db.update(
                        "BookTags", 
                        values, 
                        selection, 
                        selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update that URI: " + uri);
        }

        // If any rows were updated, then notify watchers of the change
        if (rowsUpdated > 0) {
            
            // Notify any watchers of the change in the table
            getContext().getContentResolver().notifyChange(uri, null);
        }

        // Row count from SQLiteDatabase.update; zero means nothing matched and no notification was
        // sent.
        return rowsUpdated;
    }
}
