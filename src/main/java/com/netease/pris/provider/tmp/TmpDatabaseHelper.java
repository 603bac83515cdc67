/*
 * Owns the file tmp_pris.db at version 5, holding tmp_article and tmp_subscribe_item plus an index
 * on the subscribe item url column. The tables come from the contracts' CREATE_TABLE_SQL strings.
 * Any upgrade drops both tables and creates them again, so their contents do not survive a version
 * change.
 */
package com.netease.pris.provider.tmp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class TmpDatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 5;
    /**
     * Made on the first getInstance call; later calls return it whatever context they pass.
     */
    private static TmpDatabaseHelper instance = null;
    public static final String DATABASE_NAME = "tmp_pris.db";

    protected TmpDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    public static TmpDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TmpDatabaseHelper(context);
        }
        return instance;
    }

    private void recreate(SQLiteDatabase db) {
        dropTables(db);
        this.onCreate(db);
    }

    private void dropTables(SQLiteDatabase db) {
        try {
            db.execSQL(" drop table if exists  " + TmpArticleContract.TABLE_NAME);
            db.execSQL(" drop table if exists  " + SubscribeItemContract.TABLE_NAME);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    void createTables(SQLiteDatabase db) {
        // One try wraps all three statements, so if one fails, the later ones are skipped and the
        // error is only printed, not rethrown.
        try {
            db.execSQL(TmpArticleContract.CREATE_TABLE_SQL);
            db.execSQL(SubscribeItemContract.CREATE_TABLE_SQL);
            StringBuffer sb = new StringBuffer(50);
            sb.append("CREATE INDEX IF NOT EXISTS ");
            sb.append("tmp_center_sub_index");
            sb.append(" ON ").append(SubscribeItemContract.TABLE_NAME);
            sb.append(" (").append(SubscribeItemContract.URL2).append(")");
            db.execSQL(sb.toString());
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version numbers are ignored: every upgrade discards the temporary data and rebuilds
        // the schema through recreate.
        recreate(db);
    }
}
