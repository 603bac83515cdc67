/*
 * Creates and upgrades the app's local SQLite database, "pris.db", at schema version 15, as an
 * SQLiteOpenHelper. On a fresh install, onCreate runs createTables, and that builds every table,
 * index, trigger and seed row in its final shape. On an upgrade, onUpgrade either drops and
 * rebuilds everything or enters a fall-through switch at the old version, so each later step runs
 * in order up to the current schema. The migration steps share the live SQLiteDatabase handed in
 * by the framework. The stored Context is used to re-encrypt passwords while the account table is
 * migrated.
 */
package com.netease.pris.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.util.Codec;
import com.netease.util.PDEEngine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Each create method builds one CREATE statement and runs it with execSQL. Most tables pair a
 * business key with UNIQUE ... ON CONFLICT REPLACE, so inserting a duplicate key deletes the old
 * row and stores the new one under a fresh _id.
 */
public class PrisDatabaseHelper extends SQLiteOpenHelper
{
    static final String TAG = "SQLiteOpenHelperEx";

    /**
     * This is kept from construction so that migrateAccountTable can pass it to PDEEngine.encrypt
     * when it rewrites stored passwords.
     */
    Context             context;
    
    /**
     * A lazily created shared helper returned by getInstance. The first Context passed in is the
     * one every later caller gets.
     */
    private static PrisDatabaseHelper instance = null;

    /**
     * Opens "pris.db" at version 15 with the default cursor factory. Raising this number makes the
     * framework call onUpgrade with the stored and new versions, so each new version also needs a
     * matching case at the end of the switch in onUpgrade.
     */
    public PrisDatabaseHelper(Context context)
    {
        this(context, "pris.db", null, 15);
    }

    private PrisDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);

        this.context = context;

    }
    
    /**
     * Returns the same helper on every call after the first; the Context argument is ignored once
     * the instance exists.
     */
    public static PrisDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PrisDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Builds the complete current schema in one pass and is used both by onCreate and by
     * recreateDatabase. None of these tables has a foreign key to another, so the call order only
     * decides creation order. Columns added by upgrade steps, such as p_type, sync_time and
     * nickname, are already present in these definitions.
     */
    void createTables(SQLiteDatabase db)
    {
        createAccountTable(db);// account
        createWeiboAccountTable(db);// weibo account
        createSubscribeTable(db);// subscribe
        createFavoriteTable(db);// favorite
        createCacheTable(db);// cache
        createConfigTable(db);// config table
        createSearchTable(db);// search
        createArticleStatusTable(db);// article_status
        createConverTable(db);// conver
        createOfflineTable(db);// offline
        createFontsTable(db);// font
        createTempSubscribeTable(db);// temp_subcribe
        createTempCommentTable(db);// temp_comment
        createTempArticleTable(db);// temp_article
        createTempSearchTable(db);// temp_search
        createAdsTable(db);// ads
        createTmpMySubscribeTable(db);// tmp_my_subscribe
        createTmpMyBookTable(db);// tmp_my_book
        createMsgCenterTable(db); //msg center
    }

    /**
     * Creates the message table without a uniqueness constraint, so the same msgid or pushid can
     * be stored more than once. Only push is required to be non-null.
     */
    void createMsgCenterTable(SQLiteDatabase db) {
        StringBuffer buf = new StringBuffer(50);
        buf.append(" CREATE TABLE msgcenter")
           .append(" ( ")
           .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
           .append("account").append(" TEXT, ")
           .append("msgid").append(" TEXT, ")           
           .append("pushid").append(" TEXT, ")
           .append("push").append(" TEXT NOT NULL, ")
           .append("message").append(" TEXT, ").append("read").append(" INTEGER, ")
           .append("reserve").append(" TEXT ")
           .append(" ) ");      
        db.execSQL(buf.toString());
        
        // These indexes support lookups by message id and push id. They are created right after
        // the table, and recreating the table in upgradeTo12 re-runs them.
        db.execSQL("CREATE INDEX msgIdIndex ON msgcenter (msgid)");
        db.execSQL("CREATE INDEX pushIdIndex ON msgcenter (pushid)");
    }

    /**
     * Creates the local login accounts table, one row per name. A second insert for the same name
     * replaces the first row whole, so any column left out of that insert returns to its default.
     */
    void createAccountTable(SQLiteDatabase db)
    {
        StringBuffer buf = new StringBuffer(50);
        // main marks the primary account: migrateAccountTable sets it to 0 on every row and to 1
        // on the configured user. etype and nickname were added by that same migration for older
        // databases.
        buf.append(" CREATE TABLE account").append(" ( ").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("name").append(" TEXT NOT NULL, ").append("password").append(" TEXT NOT NULL,")
                .append("last_login").append(" INTEGER, ").append("auot_login").append(" BOOL default true,")
                .append("main").append(" INTEGER default 0,").append("other").append(" TEXT,")
                .append("first_login").append(" INTEGER default 0,").append("refresh").append(" INTEGER default 0,")
                .append("etype").append(" INTEGER default 0,")
                .append("nickname").append(" TEXT,")
                .append(" UNIQUE (name) ON CONFLICT REPLACE").append(" ) ");
        db.execSQL(buf.toString());
    }

    /**
     * Creates linked third-party accounts, keyed on the triple (name, account, type_weibo). The
     * same external name may therefore appear once per local account and per type.
     */
    void createWeiboAccountTable(SQLiteDatabase db)
    {
        StringBuffer buf = new StringBuffer(50);
        buf.append(" CREATE TABLE weibo_account").append(" ( ")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("account").append(" TEXT NOT NULL, ")
                .append("name").append(" TEXT NOT NULL, ")
                .append("last_login").append(" INTEGER, ")
                .append("type_weibo").append(" INTEGER, ")
                .append("token_weibo").append(" TEXT, ")
                .append("secret_weibo").append(" TEXT, ")
                .append("main_url").append(" TEXT, ")
                .append("portrait_url").append(" TEXT, ")
                .append("other").append(" TEXT,")
                .append("p_type").append(" INTEGER, ")
                .append("sync_time").append(" INTEGER DEFAULT 0, ")
                .append("sync_ed").append(" BOOLEAN DEFAULT 0, ")
                .append("valid").append(" BOOLEAN DEFAULT 1, ")                
                .append(" UNIQUE (")
                .append("name").append(" , ")
                .append("account").append(" , ")
                .append("type_weibo")
                .append(") ON CONFLICT REPLACE")
                .append(" ) ");
        db.execSQL(buf.toString());
    }

    /**
     * Creates the per-account subscription list with one row per (uid, account). The composite
     * index is built straight away so that fresh installs match databases upgraded through
     * upgradeTo12.
     */
    void createSubscribeTable(SQLiteDatabase db)
    {
        StringBuffer buf = new StringBuffer(50);
        buf.append(" CREATE TABLE subscribe").append(" ( ")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("account").append(" TEXT NOT NULL, ")
                .append("uid").append(" TEXT NOT NULL,")
                .append("updated").append(" TEXT,")
                .append("title").append(" TEXT,")
                .append("type").append(" INTEGER DEFAULT 1 ,").append("content").append(" TEXT , ")
                .append("seq").append(" INTEGER , ")
                .append("other").append(" TEXT ,")
                .append("refresh").append(" INTEGER DEFAULT 0 ,")
                .append("e_type").append(" INTEGER DEFAULT 0 ,")
                .append("off").append(" INTEGER DEFAULT 0 ,")
                .append("off_level").append(" INTEGER DEFAULT 0 ,")
                .append(" UNIQUE (")
                .append("uid").append(",").append("account")                
                .append(") ON CONFLICT REPLACE")
                .append(" ) ");
        db.execSQL(buf.toString());
        // This must run after the CREATE TABLE because the index refers to the subscribe table.
        createSubscribeIndex(db);
    }
    /**
     * Shared by createSubscribeTable and upgradeTo12. The statement has no IF NOT EXISTS, so
     * running it twice on one database throws.
     */
    void createSubscribeIndex(SQLiteDatabase db)
    {
        String sql = "CREATE INDEX subscribeIdIndex ON subscribe (account,uid)";
        db.execSQL(sql);
    }

    /**
     * Creates the per-account offline-download list keyed on (uid, account). upgradeTo10 copies
     * its rows into subscribe.off and empties it.
     */
    void createOfflineTable(SQLiteDatabase db)
    {
        StringBuffer buf = new StringBuffer(50);
        buf.append(" CREATE TABLE offline").append(" ( ").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("account").append(" TEXT NOT NULL, ").append("uid").append(" TEXT NOT NULL,")
                .append("other").append(" TEXT,").append(" UNIQUE (").append("uid").append(", ").append("account")
                .append(") ON CONFLICT REPLACE").append(" ) ");
        db.execSQL(buf.toString());
    }

    /**
     * Fonts are unique by name with ON CONFLICT IGNORE rather than REPLACE. Inserting a duplicate
     * name keeps the existing row, with its path and state, and quietly drops the new values.
     */
    void createFontsTable(SQLiteDatabase db)
    {
        StringBuffer buf = new StringBuffer(50);
        buf.append(" CREATE TABLE fonts").append(" ( ").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("name").append(" TEXT NOT NULL, ").append("url").append(" TEXT NOT NULL,")
                .append("desc").append(" TEXT,")
                .append("len").append(" INTEGER default 0,")
                .append("md").append(" TEXT,")
                .append("path").append(" TEXT,")
                .append("state").append(" INTEGER default 0,")
                .append(" UNIQUE (")
                .append("name")
                .append(") ON CONFLICT IGNORE")
                .append(" ) ");
        db.execSQL(buf.toString());
    }

    /**
     * Creates saved favourites per account. Re-saving the same uid for an account replaces the
     * earlier row, including its timestamp and file.
     */
    void createFavoriteTable(SQLiteDatabase db)
    {
        StringBuffer buf = new StringBuffer(50);
        buf.append(" CREATE TABLE favorite").append(" ( ").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("account").append(" TEXT NOT NULL, ").append("uid").append(" TEXT NOT NULL,")
                .append("updated").append(" TEXT,")
                .append("title").append(" TEXT,")
                .append("timestamp").append(" INTEGER,").append("other").append(" TEXT,")
                .append("file").append(" TEXT,").append("type").append(" TEXT,").append(" UNIQUE (")
                .append("uid").append(",").append("account").append(") ON CONFLICT REPLACE").append(" ) ");
        db.execSQL(buf.toString());

    }

    /**
     * Creates an HTTP-style cache keyed by url: a newer response for the same url replaces the old
     * row. _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the rowid
     * of a deleted row.
     */
    void createCacheTable(SQLiteDatabase db)
    {
        StringBuffer buf = new StringBuffer(50);
        buf.append("CREATE TABLE cachetabable (").append("_id INTEGER PRIMARY KEY, ")
                .append("account TEXT, ").append("url TEXT, ").append("filepath TEXT, ").append("lastmodify TEXT, ")
                .append("etag TEXT, ").append("expires INTEGER, ").append("expiresstring TEXT, ").append("encoding TEXT,")
                .append("contentlength INTEGER, ").append("timestamp INTEGER,").append("data1 TEXT, ")
                .append("UNIQUE (url) ON CONFLICT REPLACE);");
        db.execSQL(buf.toString());

        // The url index is created here for new installs; upgradeTo12 calls createCacheIndex
        // separately for older databases.
        createCacheIndex(db);
    }

    void createCacheIndex(SQLiteDatabase db)
    {
        String sql = "CREATE INDEX cacheUrlIndex ON cachetabable (url)";
        db.execSQL(sql);
    }

    /**
     * Stores grouped name/value settings, one row per (name, group_name). migrateAccountTable
     * reads and then deletes the 'con_user' group from this table.
     */
    void createConfigTable(SQLiteDatabase db)
    {
        StringBuffer buf = new StringBuffer(50);
        buf.append("CREATE TABLE config")
                .append("(")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("group_name TEXT not null,")
                .append("name TEXT not null,")
                .append("value TEXT,")
                .append("type INTEGER default 2 ,")
                .append("UNIQUE (name,group_name )").
                append(" ON CONFLICT REPLACE")
                .append(")");
        db.execSQL(buf.toString());
    }

    /**
     * Keeps one row per search term per account. Searching the same content again replaces the
     * row, which lets the timestamp be refreshed.
     */
    void createSearchTable(SQLiteDatabase db)
    {
        StringBuffer buf = new StringBuffer(100);

        buf.append(" CREATE TABLE search")
                .append("(")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("account TEXT NOT NULL,")
                .append("content TEXT NOT NULL,")
                .append("timestamp INTEGER,").append("other TEXT,")
                .append("UNIQUE").append(" ( ")
                .append("account,content").append(" ) ")
                .append("ON CONFLICT REPLACE")
                .append(")");
        db.execSQL(buf.toString());
    }

    /**
     * Creates read-status records per (account, uid) and attaches a trigger that trims the table
     * after each insert once it holds more than 1000 rows.
     */
    void createArticleStatusTable(SQLiteDatabase db)
    {
        StringBuffer buf = new StringBuffer(50);
        buf.append(" CREATE TABLE article_status")
                .append(" ( ").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("account").append(" TEXT, ")
                .append("uid").append(" TEXT NOT NULL,")
                .append("status").append(" INTEGER,")
                .append("timestamp").append(" INTEGER,").append("other").append(" TEXT,")
                .append("UNIQUE").append(" ( ")
                .append("account,uid").append(" ) ")
                .append("ON CONFLICT REPLACE").append(" ) ");
        db.execSQL(buf.toString());

        // The buffer is emptied so the same StringBuffer can build the trigger statement.
        buf.setLength(0);
        // Once the row count passes 1000, the trigger deletes rows whose timestamp is at or below
        // min + 0.1·(max − min), the oldest tenth of the time span. For example, with timestamps
        // from 1000 to 2000 the cutoff is 0.1·2000 + 0.9·1000 = 1100. How many rows go depends on
        // how the timestamps are spread, not on a fixed count.
        buf.append( " CREATE TRIGGER max_size_trigger ")
                .append( " AFTER INSERT ")
                .append( " ON article_status")
                .append( " WHEN (SELECT COUNT(*) FROM article_status )  > 1000")
                .append( " BEGIN ")
                .append( " DELETE FROM article_status WHERE timestamp <=  0.1 * (SELECT MAX(timestamp)  FROM article_status) ")
                .append( " + 0.9 * (SELECT MIN(timestamp)  FROM article_status) ;")
                .append( " END; ");
        db.execSQL(buf.toString());
    }

    /**
     * Creates the cover-image table. It has no account column and no unique key, so repeated
     * inserts for one uid add rows instead of replacing them.
     */
    void createConverTable(SQLiteDatabase db)
    {
        StringBuffer buf = new StringBuffer(50);
        buf.append(" create table conver").append("(").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
           .append("uid").append(" TEXT not null,")
           .append("updated").append(" TEXT,")
           .append("type").append(" TEXT ,")
           .append("flag").append(" INTEGER default 0,")
           .append("image").append(" TEXT ,")
           .append("path").append(" TEXT ,")
           .append("thumn_image").append(" TEXT ,")
           .append("thumb_path").append(" TEXT ,")
           .append("other").append(" TEXT )");
        db.execSQL(buf.toString());
    }

    /**
     * The framework calls this only when the database file is new; it builds the full version-15
     * schema at once, so no upgrade step runs.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTables(db);
    }

    /**
     * Brings an existing database up to newVersion. Versions below 5 are not migrated; they are
     * wiped and rebuilt, losing their data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The same version means there is nothing to migrate.
        if (oldVersion == newVersion) {
            return;
        }
        // On a downgrade, the stored schema cannot be assumed to match these definitions, so every
        // table is dropped and created again.
        if (oldVersion > newVersion) { // drop table if version is down
            recreateDatabase(db);
            return;
        } 
        
        // No migration path exists from before version 5, so these databases are rebuilt from
        // scratch.
        if (oldVersion < 5) {
            recreateDatabase(db);
            return;
        }
        
        /** 按版本逐个执行升级动作, 不要BREAK, 利用switch穿透机制逐步更新到最新版本 
         * 
         * version最新小于5的版本不维护升级
         */
        switch (oldVersion) {
            // There are no breaks, so control falls through from the matching case to the end. For
            // example, oldVersion 11 runs upgradeTo11, upgradeTo12, upgradeTo13 and then
            // addLastOtimeColumns. Each step's name is one lower than its target version, so
            // upgradeTo5 moves 5 to 6.
            case 5:
                upgradeTo5(db, oldVersion);
            case 6:
                upgradeTo6(db, oldVersion);
            case 7:
                upgradeTo7(db, oldVersion);
            case 8:
                upgradeTo8(db, oldVersion);
            case 9:
                upgradeTo9(db, oldVersion);
            case 10:
                upgradeTo10(db, oldVersion);
            case 11:
                upgradeTo11(db, oldVersion);
            case 12:
                upgradeTo12(db, oldVersion);
            case 13:
                upgradeTo13(db, oldVersion);
            case 14:
                // This runs last for every path from 5 to 14. The method checks oldVersion itself,
                // because tables rebuilt by upgradeTo12 already contain last_otime.
                addLastOtimeColumns(db, oldVersion);
        }
    }

    /**
     * This is a cache of subscription search or browse results keyed by (account, uid). Refetched
     * items replace their earlier rows.
     */
    void createTempSubscribeTable(SQLiteDatabase db)
    {
        StringBuffer buf = new StringBuffer(50);

        buf.append(" CREATE TABLE temp_subcribe")
                .append("(")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("account TEXT NOT NULL,")
                .append("title TEXT,")
                .append("uid TEXT NOT NULL,")
                .append("updated TEXT, ")
                .append("subcribable INTEGER default 0,")
                .append("subcribed INTEGER default 0,")
                .append("rank INTEGER default 0,")
                .append("type INTEGER ,")
                .append("content TEXT ,")
                .append("other TEXT ,")
                .append("UNIQUE").append(" ( ")
                .append("account,uid")
                .append(" ) ")
                .append("ON CONFLICT REPLACE")
                .append(")");
        db.execSQL(buf.toString());
    }

    /**
     * Cached comments are unique per (account, uid, article_uid), so one comment uid may be stored
     * separately for each article.
     */
    void createTempCommentTable(SQLiteDatabase db)
    {
        StringBuffer buf = new StringBuffer(50);
        buf.append(" CREATE TABLE temp_comment")
                .append("(")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("account TEXT NOT NULL,")
                .append("title TEXT,")
                .append("uid TEXT NOT NULL,")
                .append("updated TEXT ,")
                .append("user TEXT ,").append("content TEXT, article_uid TEXT ,other TEXT ,")
                .append("UNIQUE").append(" ( ")
                .append("account,uid,article_uid")
                .append(" ) ")
                .append("ON CONFLICT REPLACE").append(")");
        db.execSQL(buf.toString());
    }

    /**
     * Cached article bodies, one per (account, uid). The favorite column defaults to 0.
     */
    void createTempArticleTable(SQLiteDatabase db)
    {
        StringBuffer buf = new StringBuffer(50);

        buf.append(" CREATE TABLE temp_article")
                .append("(")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("account TEXT NOT NULL,")
                .append("title TEXT,")
                .append("uid TEXT NOT NULL,")
                .append("updated TEXT ,")
                .append("favorite INTEGER default 0,")
                .append("file TEXT , ").append("stream TEXT,content TEXT, other TEXT, ")
                .append("UNIQUE").append(" ( ")
                .append("account,uid")
                .append(" ) ")
                .append("ON CONFLICT REPLACE").append(")");
        db.execSQL(buf.toString());
    }

    /**
     * Cached search results with the same shape as temp_subcribe but without a type column.
     */
    void createTempSearchTable(SQLiteDatabase db)
    {
        StringBuffer buf = new StringBuffer(50);

        buf.append(" CREATE TABLE temp_search")
                .append("(")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("account TEXT NOT NULL,")
                .append("title TEXT,")
                .append("uid TEXT NOT NULL,")
                .append("updated TEXT ,")
                .append("subcribable INTEGER default 0,")
                .append("subcribed INTEGER default 0,")
                .append("rank INTEGER default 0,")
                .append("content TEXT ,")
                .append("other TEXT ,")
                .append("UNIQUE").append(" ( ")
                .append("account,uid")
                .append(" ) ")
                .append("ON CONFLICT REPLACE").append(")");
        db.execSQL(buf.toString());
    }
    
    /**
     * Drops the listed tables and then runs onCreate on the same handle, so the database ends up
     * with the full current schema and no old rows.
     */
    private void recreateDatabase(SQLiteDatabase db) {
        dropAllTables(db);
        onCreate(db);
    }
    
    /**
     * Every drop uses IF EXISTS, so tables missing from an older schema do not raise errors. The
     * names include Book, BookTocCatalog, BookMarks and BookTags, which no create method here
     * builds.
     */
    private void dropAllTables(SQLiteDatabase db)
    {
        // All drops share one try block. An SQLiteException stops the drops that follow it and is
        // only printed, after which onCreate still runs.
        try {
            db.execSQL(" drop table if exists  account");
            db.execSQL(" drop table if exists  weibo_account");
            db.execSQL(" drop table if exists  subscribe");
            db.execSQL(" drop table if exists  cachetabable");
            db.execSQL(" drop table if exists  favorite");
            db.execSQL(" drop table if exists  config");
            db.execSQL(" drop table if exists  search");
            db.execSQL(" drop table if exists  conver");
            db.execSQL(" drop table if exists  article_status");
            db.execSQL(" drop table if exists  offline");
            db.execSQL(" drop table if exists  fonts");
            db.execSQL(" drop table if exists  temp_subcribe");
            db.execSQL(" drop table if exists  temp_article");
            db.execSQL(" drop table if exists  temp_comment");
            db.execSQL(" drop table if exists  temp_search");
            db.execSQL(" drop table if exists  Book");
            db.execSQL(" drop table if exists  BookTocCatalog");
            db.execSQL(" drop table if exists  BookMarks");
            db.execSQL(" drop table if exists  BookTags");
            db.execSQL(" drop table if exists  ads");
            db.execSQL(" drop table if exists  tmp_my_subscribe");
            db.execSQL(" drop table if exists  tmp_my_book");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the "my subscriptions" table with an index, two maintenance triggers and one seed
     * row. The composite UNIQUE key with REPLACE means a resync of (uid, account) overwrites the
     * row. An UPDATE still fires the triggers below.
     */
    private void createTmpMySubscribeTable(SQLiteDatabase db) {
        StringBuilder buf = new StringBuilder();
        buf.append("CREATE TABLE ").append("tmp_my_subscribe").append(" ( ")
        .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
        .append("uid").append(" TEXT NOT NULL, ")
        .append("title").append(" TEXT,")
        .append("content").append(" TEXT, ")
        .append("img").append(" TEXT,")
        .append("img_thumb").append(" TEXT,")
        .append("e_style").append(" TEXT,")
        .append("e_style_main").append(" INTEGER,")
        .append("custom").append(" TEXT,")
        .append("custom_id").append(" TEXT,")
        .append("link").append(" TEXT,")
        .append("subscribed").append(" BOOL default false,").append("status").append(" INTEGER,")
        .append("gp").append(" INTEGER,").append("rank").append(" REAL default 0,")
        .append("sub_count").append(" INTEGER,").append("summary").append(" TEXT,")
        .append("update_freq").append(" TEXT,")
        .append("account").append(" TEXT NOT NULL default ").append("NONE").append(",")
        .append("seq").append(" INTEGER,")
        .append("gp_name").append(" TEXT,")
        .append("offline").append(" BOOL,")
        .append("off_level").append(" INTEGER,")
        .append("lastaid").append(" TEXT,")
        .append("old_img").append(" TEXT,")
        .append("refresh").append(" INTEGER,")
        .append("updated").append(" INTEGER,")
        .append("need_update").append(" BOOL,")
        .append("page_url").append(" TEXT,").append("last_otime").append(" INTEGER,")
        .append(" UNIQUE (")
        .append("uid").append(",").append("account")
        .append(") ON CONFLICT REPLACE")
        .append(" ) ");
        
        db.execSQL(buf.toString());

        // UID 账户索引
        buf.setLength(0);
        // IF NOT EXISTS lets this index statement run safely after the table is dropped and
        // recreated in upgradeTo12.
        buf.append("CREATE INDEX IF NOT EXISTS ").append("sub_id_index")
        .append(" ON ").append("tmp_my_subscribe")
        .append(" (").append("uid").append(',').append("account").append(')');
        db.execSQL(buf.toString());

        // 封面变化触发器
        buf.setLength(0);
        // When img changes, the previous value is copied into old_img on the same row. Because
        // SQL's <> is not true when either side is NULL, setting img for the first time or
        // clearing it does not fire the trigger.
        buf.append("CREATE TRIGGER IF NOT EXISTS ").append("update_my_sub_oldimg")
        .append(" UPDATE OF ").append("img")
        .append(" ON ").append("tmp_my_subscribe")
        .append(" WHEN old.[").append("img").append("] <> new.[").append("img")
        .append("] ")
        .append(" BEGIN ")
        .append(" UPDATE ").append("tmp_my_subscribe")
        .append(" SET ").append("old_img").append("=old.[").append("img").append("] ")
        .append(" WHERE ").append("_id").append("=old.[").append("_id").append("]; ")
        .append("END;");
        db.execSQL(buf.toString());

        // lastaid 变化时置更新标志的触发器
        buf.setLength(0);
        // When lastaid changes, need_update is set to 1 so that callers can detect new content. As
        // with the img trigger, a change to or from NULL leaves need_update alone.
        buf.append("CREATE TRIGGER IF NOT EXISTS ").append("update_my_sub_need_update")
        .append(" UPDATE OF ").append("lastaid")
        .append(" ON ").append("tmp_my_subscribe")
        .append(" WHEN old.[").append("lastaid").append("] <> new.[").append("lastaid")
        .append("] ")
        .append(" BEGIN ")
        .append(" UPDATE ").append("tmp_my_subscribe")
        .append(" SET ").append("need_update").append("=1")
        .append(" WHERE ").append("_id").append("=old.[").append("_id").append("]; ")
        .append("END;");
        db.execSQL(buf.toString());

        // 创建特殊群组
        buf.setLength(0);
        // Seeds a special group row with uid '-1', gp -1 and subscribed 1, while account takes the
        // column default. Recreating the table in upgradeTo12 seeds it again.
        buf.append("INSERT INTO ").append("tmp_my_subscribe").append("(")
        .append("uid").append(",").append("gp").append(",").append("subscribed").append(")")
        .append(" VALUES ('-1', -1, 1)");
        db.execSQL(buf.toString());
    }

    /**
     * Creates the "my books" table, mirroring tmp_my_subscribe with book-specific columns and the
     * same (uid, account) replace key. It has no triggers.
     */
    private void createTmpMyBookTable(SQLiteDatabase db) {
        StringBuilder buf = new StringBuilder();
        buf.append("CREATE TABLE ").append("tmp_my_book").append(" ( ")
        .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
        .append("uid").append(" TEXT NOT NULL, ")
        .append("title").append(" TEXT,")
        .append("content").append(" TEXT, ")
        .append("img").append(" TEXT,")
        .append("img_thumb").append(" TEXT,")
        .append("e_style_main").append(" INTEGER,")
        .append("e_style").append(" TEXT,")
        .append("link").append(" TEXT,")
        .append("subscribed").append(" BOOL default false,").append("status").append(" INTEGER,")
        .append("gp").append(" INTEGER,").append("rank").append(" REAL default 0,")
        .append("sub_count").append(" INTEGER,").append("summary").append(" TEXT,")
        .append("update_freq").append(" TEXT,")
        .append("account").append(" TEXT NOT NULL default ").append("NONE").append(",")
        .append("b_author").append(" TEXT,")
        .append("seq").append(" INTEGER,")
        .append("gp_name").append(" TEXT,")
        .append("book_state").append(" INTEGER,")
        .append("updated").append(" INTEGER,")
        .append("refresh").append(" INTEGER,")
        .append("translator").append(" TEXT,")
        .append("page_url").append(" TEXT,")
        .append("mime").append(" TEXT,")
        .append("buyhref").append(" TEXT,")
        .append("paydesc").append(" TEXT,")
        .append("last_otime").append(" INTEGER,")
        .append(" UNIQUE (")
        .append("uid").append(",")
        .append("account")
        .append(") ON CONFLICT REPLACE")
        .append(" ) ");

        db.execSQL(buf.toString());
        //uid 账户索引
        buf.setLength(0);
        buf.append("CREATE INDEX IF NOT EXISTS ").append("book_id_index")
        .append(" ON ").append("tmp_my_book")
        .append(" (").append("uid").append(',').append("account").append(')');
        db.execSQL(buf.toString());
        
        // 创建特殊群组
        buf.setLength(0);
        // Seeds the same special group row, uid '-1' with gp -1, as tmp_my_subscribe.
        buf.append("INSERT INTO ").append("tmp_my_book").append("(")
                .append("uid")
                .append(",")
                .append("gp")
                .append(",")
                .append("subscribed")
                .append(")")
                .append(" VALUES ('-1', -1, 1)");
        db.execSQL(buf.toString());        
    }

    /**
     * Creates the ads table with no unique constraint. Rows are told apart only by _id, while
     * url_hash, expires and content are required.
     */
    private void createAdsTable(SQLiteDatabase db) {
        StringBuffer buf = new StringBuffer(50);
        buf.append(" CREATE TABLE ")
        .append("ads")
        .append(" ( ")
        .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
        .append("url_hash").append(" INTEGER NOT NULL,")
        .append("uid").append(" TEXT,")
        .append("title").append(" TEXT,")
        .append("href").append(" TEXT,")
        .append("expires").append(" INTERGER NOT NULL,")
        .append("content").append(" TEXT NOT NULL,")
        .append("other").append(" TEXT")
        .append(" ) ");
        db.execSQL(buf.toString());
    }
        
    /** version 5 到 version 6的升级处理
     * 
     */
    private void upgradeTo5(SQLiteDatabase db, int oldVersion) {
        // Fills seq from _id for every existing row, so subscriptions start in insertion order.
        populateSubscribeSeq(db);
    }

    /** version 6 到 version 7的升级处理
     * 
     */
    private void upgradeTo6(SQLiteDatabase db, int oldVersion) {
        // Adds the refresh column to subscribe, with existing rows reading 0.
        addSubscribeRefreshColumn(db);
    }

    /** version 7 到 version 8的升级处理
     * 
     */
    private void upgradeTo7(SQLiteDatabase db, int oldVersion) {
        // Rebuilds offline with the composite (uid, account) REPLACE key while keeping its rows.
        rebuildOfflineTable(db);
    }

    /** version 8 到 version 9的升级处理
     * 
     */
    private void upgradeTo8(SQLiteDatabase db, int oldVersion) {
        // Adds account.refresh, then replaces the fonts table, discarding any stored font rows.
        addAccountRefreshColumn(db);
        // Dropping first is required because createFontsTable issues a plain CREATE TABLE, which
        // fails if fonts already exists.
        db.execSQL(" drop table if exists fonts");
        createFontsTable(db); // fonts table
    }

    /** version 9 到 version 10的升级处理
     * 
     */
    private void upgradeTo9(SQLiteDatabase db, int oldVersion) {
        // Copies each linked account type to every local account.
        migrateWeiboAccounts(db);
    }

    /** version 10 到 version 11的升级处理
     * 
     */
    private void upgradeTo10(SQLiteDatabase db, int oldVersion) {
        // Rebuilds ads from scratch, so cached ads are lost. It then moves the offline markers
        // into subscribe.
        db.execSQL(" drop table if exists ads");
        createAdsTable(db); // ads table
        migrateOfflineToSubscribe(db);
    }

    /** version 11 到 version 12的升级处理
     * 
     */
    private void upgradeTo11(SQLiteDatabase db, int oldVersion) {
        // Adds p_type, and existing rows take 0 until upgradeTo13 reassigns some of them.
        addWeiboPTypeColumn(db);
    }    

    /** version 12 到 version 13的升级处理
     * 
     */
    private void upgradeTo12(SQLiteDatabase db, int oldVersion) {
        // Neither index statement uses IF NOT EXISTS, so this step relies on neither index being
        // present before version 13.
        createSubscribeIndex(db); //index via subscribe table
        createCacheIndex(db); // index via cache table
        
        // The two tmp tables and msgcenter are dropped and rebuilt rather than altered, so their
        // cached rows are lost and their seed rows are re-inserted.
        db.execSQL(" drop table if exists tmp_my_subscribe");
        createTmpMySubscribeTable(db);
        
        db.execSQL(" drop table if exists tmp_my_book");
        createTmpMyBookTable(db);
        
        db.execSQL(" drop table if exists msgcenter");
        // After the table rebuilds, the account table is migrated and the weibo sync columns are
        // added.
        createMsgCenterTable(db);
        
        //更新account表
        migrateAccountTable(db);
        
        //更新sync数据
        addWeiboSyncColumns(db);
    }
    
    /** version 13 到 version 14的升级处理
     * 
     */
    private void upgradeTo13(SQLiteDatabase db, int oldVersion) {
        // Assigns p_type 33 to the listed type_weibo values; all other rows keep their current
        // p_type.
        String sql = "UPDATE weibo_account SET p_type = 33 WHERE type_weibo IN (5,7,8,-2)";
        db.execSQL(sql);
        
        // Rows of type_weibo 2 are forced to p_type 0 explicitly, whatever value they held before.
        sql = "UPDATE weibo_account SET p_type = 0 WHERE type_weibo =2";
        db.execSQL(sql);
    }
    
    /**
     * Existing account rows read 0 in the new column through the DEFAULT clause.
     */
    private void addAccountRefreshColumn(SQLiteDatabase db)
    {
        String sql = "ALTER TABLE account ADD refresh INTEGER DEFAULT 0";
        db.execSQL(sql);
    }

    /**
     * Three separate ALTERs are needed because SQLite's ALTER TABLE adds one column per statement.
     * Existing rows get sync_time 0, sync_ed 0 and valid 1.
     */
    private void addWeiboSyncColumns(SQLiteDatabase db)
    {
        String sql = "ALTER TABLE weibo_account ADD sync_time INTEGER DEFAULT 0";
        db.execSQL(sql);
        
        sql = "ALTER TABLE weibo_account ADD sync_ed BOOLEAN DEFAULT 0";
        db.execSQL(sql);
        
        sql = "ALTER TABLE weibo_account ADD valid BOOLEAN DEFAULT 1";
        db.execSQL(sql);
    }
    
    /**
     * Runs only on the 11 to 12 step. Fresh installs get p_type from createWeiboAccountTable.
     */
    private void addWeiboPTypeColumn(SQLiteDatabase db)
    {
        String sql = "ALTER TABLE weibo_account ADD p_type INTEGER DEFAULT 0";
        db.execSQL(sql);
    }

    /**
     * Runs only on the 6 to 7 step. Later rows receive 0 unless given a value.
     */
    private void addSubscribeRefreshColumn(SQLiteDatabase db)
    {
        String sql = "ALTER TABLE subscribe ADD refresh INTEGER DEFAULT 0";
        db.execSQL(sql);
    }
    
    /**
     * Overwrites seq on every subscribe row with its own _id. For example, rows with _id 3, 7 and
     * 9 get seq 3, 7 and 9, which keeps their relative order.
     */
    private void populateSubscribeSeq(SQLiteDatabase db)
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(" UPDATE ").append("subscribe")
        .append(" SET ").append("seq")
        .append(" = ").append("_id");
        db.execSQL(buffer.toString());
    }
        
    /**
     * SQLite cannot change a table's constraints in place, so the table is renamed, created again
     * with the new definition, refilled and the old copy dropped.
     */
    private void rebuildOfflineTable(SQLiteDatabase db)
    {
        // The rename has to come first, because the new table reuses the name offline.
        String sql = " ALTER TABLE offline RENAME TO offline_tmp; ";
        db.execSQL(sql);

        sql = " CREATE TABLE offline ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL, uid TEXT NOT NULL, other TEXT, UNIQUE (uid, account) ON CONFLICT REPLACE );";
        db.execSQL(sql);

        // INSERT ... SELECT copies by column position, so the selected list must match the new
        // table's column order: _id, account, uid, other. The old _id values are kept.
        sql = " INSERT INTO offline SELECT _id, account, uid, other FROM offline_tmp; ";
        db.execSQL(sql);

        // The temporary copy is dropped only after the rows have been copied out of it.
        sql = " DROP TABLE offline_tmp; ";
        db.execSQL(sql);
    }
    
    /**
     * Groups the existing weibo_account rows by type_weibo. For each type, the first row becomes a
     * template, and a copy is inserted for every local account name, plus the anonymous name, that
     * has no row of that type. For example, if type 3 exists only for account "a", and accounts
     * "a" and "b" exist, copies are added for "b" and for the anonymous name.
     */
    private void migrateWeiboAccounts(SQLiteDatabase db)
    {
        Cursor cursor = db.query("weibo_account",
                new String[]{
                        "account", "name", "last_login",
                        "type_weibo", "other", "token_weibo",
                        "secret_weibo",
                        "main_url", "portrait_url"
                }, null, null, null, null, null);
        if (cursor != null) {
            // Keys are type_weibo values. Each list holds that type's rows in cursor order, so
            // getFirst later returns the earliest row read.
            HashMap<Integer, LinkedList<ContentValues>> cacheMap = new HashMap<Integer, LinkedList<ContentValues>>();
            if (cursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    copyStringColumn(values, cursor, "account", 0);
                    copyStringColumn(values, cursor, "name", 1);
                    values.put("last_login", cursor.getLong(2));
                    int type = cursor.getInt(3);
                    values.put("type_weibo", type);
                    copyStringColumn(values, cursor, "other", 4);
                    copyStringColumn(values, cursor, "token_weibo", 5);
                    copyStringColumn(values, cursor, "secret_weibo", 6);                    
                    copyStringColumn(values, cursor, "main_url", 7);
                    copyStringColumn(values, cursor, "portrait_url", 8);
                    
                    // The first row of a type creates its list; later rows of the same type are
                    // appended to it.
                    LinkedList<ContentValues> pairs = cacheMap.get(type);
                    if (pairs == null) {
                        pairs = new LinkedList<ContentValues>();
                        cacheMap.put(type, pairs);
                    }
                    pairs.add(values);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // An empty weibo_account table leaves nothing to copy, so the account query is
            // skipped.
            if (cacheMap.size() > 0) {
                Cursor acntCursor = db.query("account",
                        new String[] {
                                "name"
                        }, null, null, null, null, null);
                if (acntCursor != null) {
                    LinkedList<String> accntList = new LinkedList<String>();
                    if (acntCursor.moveToFirst()) {
                        do {
                            String name = acntCursor.getString(0);
                            if (name != null) {
                                accntList.add(name);
                            }

                        } while (acntCursor.moveToNext());
                    }
                    acntCursor.close();

                    // The anonymous name is always a target, even when the account table has no
                    // row for it, and it is added only once.
                    if (!accntList.contains(RequestBuilder.ANONYMOUS_NAME)) {
                        accntList.add(RequestBuilder.ANONYMOUS_NAME);
                    }

                    // Each iteration handles one type. Inserts go into the same table that was
                    // read, but the cursor is already closed and all rows are held in memory.
                    Iterator<LinkedList<ContentValues>> iter = cacheMap.values().iterator();
                    while (iter.hasNext()) {
                        LinkedList<ContentValues> pairs = iter.next();
                        // Every list in the map has at least one entry, because a list is created
                        // only when a row is added to it, so getFirst does not fail here.
                        ContentValues prototype = pairs.getFirst();
                        Iterator<String> iterAccnt = accntList.iterator();
                        while (iterAccnt.hasNext()) {
                            String account = iterAccnt.next();
                            // The copy keeps all of the template's columns except account. _id was
                            // never read, so each insert gets a new id. Because the unique key
                            // includes account, it cannot replace an existing row of that type for
                            // another account.
                            if (!containsAccount(pairs, account)) {
                                ContentValues values = new ContentValues(prototype);
                                values.put("account", account);
                                db.insert("weibo_account", null, values);
                            }
                        }
                    }                    
                }
            }
        }
    }
    
    /**
     * Does a linear scan; a row whose account key was left out because it was null never matches.
     */
    private boolean containsAccount(LinkedList<ContentValues> pairs, String account) {
        Iterator<ContentValues> iter = pairs.iterator();
        while(iter.hasNext()) {
            ContentValues values = iter.next();
            String accntValue = values.getAsString("account");
            if (account.equals(accntValue)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Null cells are skipped instead of stored, so the key is absent from values and an insert
     * leaves that column at its default or NULL.
     */
    private void copyStringColumn(ContentValues values, Cursor cursor, String key, int idx) {
        String val = cursor.getString(idx);
        if (val != null) {
            values.put(key, val); 
        }
    }
    
    /** 数据库版本从12到13的时候开始一系列的数据库更新特性
     * @param db
     */
    private void migrateAccountTable(SQLiteDatabase db) {
        // Adds etype and nickname to account before any update refers to the nickname column.
        String sql = "ALTER TABLE account ADD etype INTEGER DEFAULT 0";
        db.execSQL(sql);
        
        sql = "ALTER TABLE account ADD nickname TEXT";
        db.execSQL(sql);
        
        // One ContentValues object is reused and cleared for each row, so no column from the
        // previous row leaks into the next update.
        ContentValues values = new ContentValues();        
        Cursor cursor = db.query("account", new String[] {
                "_id", "password"
        }, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    values.clear();
                    // Every stored password is passed through PDEEngine.encrypt with the saved
                    // Context, and main is reset to 0 on each row before one account is marked
                    // primary below.
                    values.put("password", PDEEngine.encrypt(context, cursor.getString(1)));
                    values.put("main", 0);
                    db.update("account", values, "_id=" + cursor.getInt(0), null);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
        
        // These hold the first value seen for each of the three 'con_user' settings and stay null
        // if a setting is absent.
        String userName = null;
        String passWord = null;        
        String nickName = null;
        cursor = db.query("config", new String[] {
                "name", "value"
        }, "group_name='con_user' and name in ('user_name', 'user_password', 'user_nick_name')", null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(0);
                    // The null checks keep only the first matching row for each name, so duplicate
                    // config rows do not overwrite it.
                    if (userName == null && "user_name".equals(name)) {
                        userName = cursor.getString(1);
                    } else if (passWord == null && "user_password".equals(name)) {
                        // The configured password passes through Codec.encode here and through
                        // PDEEngine.encrypt below, whereas account passwords above are only
                        // encrypted.
                        passWord = Codec.encode(cursor.getString(1));
                    } else if (nickName == null && "user_nick_name".equals(name)) {
                        nickName = cursor.getString(1);
                    }
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
        
        // Only a real configured user is promoted. If userName is missing or equals the anonymous
        // name, no row gets main = 1.
        if (userName != null && !userName.equals(RequestBuilder.ANONYMOUS_NAME)) {
            values.clear();
            values.put("password", PDEEngine.encrypt(context, passWord));
            values.put("main", 1);
            values.put("nickname", nickName);
            db.update("account", 
                    values, "name=?", new String[] { userName });
        }
        
        // The three user settings are deleted from config whether or not an account row was
        // updated, so they are read only once.
        db.delete(
                "config", 
                "group_name='con_user' and name in ('user_name', 'user_password', 'user_nick_name')", null);
    }
    
    /**
     * Adds the type and offline columns to subscribe, marks rows that appear in offline, and then
     * empties offline.
     */
    private void migrateOfflineToSubscribe(SQLiteDatabase db) {
        //subscribe表增加类型字段, 下载状态字段, 下载等级
        String sql = "ALTER TABLE subscribe ADD e_type INTEGER DEFAULT 0";
        db.execSQL(sql);
        sql = "ALTER TABLE subscribe ADD off INTEGER DEFAULT 0";
        db.execSQL(sql);
        sql = "ALTER TABLE subscribe ADD off_level INTEGER DEFAULT 0";
        db.execSQL(sql);
        //根据offline表更新subscribe表
        sql = "UPDATE subscribe SET off = 1  WHERE (account || uid) in ( SELECT account || uid FROM offline)";
        // Rows are matched on the concatenation account || uid rather than on the two columns
        // separately. For example, account "ab" with uid "c" matches the offline pair "a" and
        // "bc".
        db.execSQL(sql);
        //删除offline表数据
        db.execSQL("DELETE FROM offline");        
    }
    
    /**
     * Adds last_otime to both tmp tables only when they still carry the pre-version-13
     * definitions.
     */
    private void addLastOtimeColumns(SQLiteDatabase db, int oldVersion) {
        
        // For oldVersion 12 or below, upgradeTo12 has just recreated both tables with last_otime,
        // so another ADD would fail on a duplicate column. For example, oldVersion 13 or 14
        // reaches the ALTERs.
        if (oldVersion <= 12) {
            return;
        }

        // The new column has no default, so existing rows read NULL in last_otime.
        String sql = "ALTER TABLE tmp_my_subscribe ADD last_otime INTEGER";
        db.execSQL(sql);
        
        sql = "ALTER TABLE tmp_my_book ADD last_otime INTEGER";
        db.execSQL(sql);
        
    }

}
