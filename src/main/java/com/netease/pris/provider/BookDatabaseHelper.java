/*
 * Creates and maintains the SQLite file pris_book.db at schema version 2, holding the tables Book,
 * BookTocCatalog, BookMarks and BookTags. SQLiteOpenHelper calls onCreate when the file is new,
 * and onCreate builds the tables through createTables. On a version change onUpgrade may rebuild
 * them through recreate, which drops every table and creates it again. Each create method
 * assembles its CREATE TABLE statement in a StringBuffer and runs it with execSQL.
 */
package com.netease.pris.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class BookDatabaseHelper extends SQLiteOpenHelper {
	static final String TAG = "SQLiteOpenHelperEx";
	private static BookDatabaseHelper instance = null;

	public BookDatabaseHelper(Context context) {
		// Every helper uses the file pris_book.db, no cursor factory and version 2; raising the
		// number makes SQLiteOpenHelper call onUpgrade on the next open.
		this(context, "pris_book.db", null, 2);
	}

	private BookDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Creates the helper on the first call and returns the same object afterward, so the context
	 * passed to later calls is ignored.
	 */
	public static BookDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new BookDatabaseHelper(context);
		}
		return instance;
	}

	private void recreate(SQLiteDatabase db) {
		// Dropping must come first: the create statements have no IF NOT EXISTS, so onCreate would
		// fail on a table that still exists.
		dropTables(db);
		this.onCreate(db);
	}

	private void dropTables(SQLiteDatabase db) {
		// A single try covers all four drops, so if one throws, the remaining tables are not
		// dropped and the error is only printed.
		try {
			db.execSQL(" drop table if exists  " + BookContract.TABLE_NAME);
			db.execSQL(" drop table if exists  " + "BookTocCatalog");
			db.execSQL(" drop table if exists  " + "BookMarks");
			db.execSQL(" drop table if exists  " + "BookTags");
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the tables in a fixed order: Book, BookTocCatalog, BookMarks, then BookTags; an
	 * exception from any step propagates and stops the later ones.
	 */
	void createTables(SQLiteDatabase db) {
		createBookTable(db);
		createBookTocCatalogTable(db);
		createBookMarksTable(db);
		
		//主题划线
		createBookTagsTable(db);
	}

	void createBookTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer(50);
		sb.append(" CREATE TABLE ").append(BookContract.TABLE_NAME).append(" ( ");
		sb.append(BookContract.ACCOUNT_NAME).append(" TEXT NOT NULL,");
		sb.append(BookContract.BOOK_ID).append(" TEXT NOT NULL,");
		sb.append(BookContract.VIP).append(" INTEGER,");
		sb.append(BookContract.PAYMENT).append(" INTEGER,");
		sb.append(BookContract.INTEGRITY).append(" INTEGER,");
		sb.append(BookContract.SYNCED).append(" INTEGER,");
		sb.append(BookContract.CP).append(" TEXT,");
		sb.append(BookContract.NN).append(" TEXT,");
		sb.append(BookContract.DOWNLOAD_PRECENTAGE).append(" FLOAT,");
		sb.append(BookContract.BOOK_UPDATED_TIME).append(" INTEGER,");
		sb.append(BookContract.READ_TIME).append(" INTEGER,");
		sb.append(BookContract.READ_PRECENTAGE).append(" FLOAT,");
		sb.append(BookContract.CHAPTER).append(" TEXT,");
		sb.append(BookContract.PARAGRAPH).append(" INTEGER,");
		sb.append(BookContract.WORD).append(" INTEGER,");
		sb.append(BookContract.PRESET1).append(" TEXT,");
		sb.append(BookContract.PRESET2).append(" TEXT,");
		sb.append(BookContract.PRESET3).append(" TEXT,");

		// A row with the same account_name and book_id as an existing one replaces it whole, so
		// each account holds at most one Book row per book; saving book b1 twice for account a
		// leaves one row with the later values.
		sb.append("UNIQUE (").append(BookContract.ACCOUNT_NAME).append(", ").append(BookContract.BOOK_ID);
		sb.append(" ) ON CONFLICT REPLACE");
		sb.append(" ) ");

		db.execSQL(sb.toString());
	}

	void createBookTocCatalogTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer(50);
		sb.append(" CREATE TABLE ").append("BookTocCatalog").append(" ( ");
		sb.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("account_name").append(" TEXT NOT NULL,");
		sb.append("book_id").append(" TEXT NOT NULL,");
		sb.append("cp").append(" TEXT,");
		sb.append("nn").append(" TEXT,");

		sb.append("chapter_id").append(" TEXT NOT NULL,");

		sb.append("vip").append(" INTEGER,");
		sb.append("pay_status").append(" INTEGER,");

		sb.append("play_order").append(" INTEGER,");
		sb.append("fileName").append(" TEXT,");
		sb.append("md5").append(" TEXT,");

		// Because id is the autoincrement key, REPLACE only matters when an insert supplies an
		// existing id, which then overwrites that row.
		sb.append("UNIQUE ( id ) ON CONFLICT REPLACE");
		sb.append(" ) ");
		db.execSQL(sb.toString());
	}
	
	void createBookMarksTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer(50);
		sb.append(" CREATE TABLE ").append("BookMarks").append(" ( ");
		sb.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("account_name").append(" TEXT NOT NULL,");
		sb.append("book_id").append(" TEXT NOT NULL,");
		sb.append("bookmark_text").append(" TEXT NOT NULL,");
		sb.append("chapter").append(" TEXT NOT NULL,");
		sb.append("paragraph").append(" INTEGER NOT NULL,");
		sb.append("word").append(" INTEGER NOT NULL,");
		sb.append("percentage").append(" FLOAT NOT NULL,");
		sb.append("creation_time").append(" INTEGER NOT NULL,");
		sb.append("modification_time").append(" INTEGER,");

		// No conflict clause here, so SQLite's default ABORT applies and an insert reusing an
		// existing id fails instead of replacing the row.
		sb.append(" UNIQUE (").append("id").append(" )");
		sb.append(" ) ");

		db.execSQL(sb.toString());
	}
	
	void createBookTagsTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer(50);
		sb.append(" CREATE TABLE ").append("BookTags").append(" ( ");
		sb.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("account_name").append(" TEXT NOT NULL,");
		sb.append("book_id").append(" TEXT NOT NULL,");
		sb.append("select_text").append(" TEXT NOT NULL,");
		sb.append("chapter").append(" TEXT NOT NULL,");
		sb.append("begin_paragraph").append(" INTEGER NOT NULL,");
		sb.append("begin_word").append(" INTEGER NOT NULL,");
		sb.append("end_paragraph").append(" INTEGER NOT NULL,");
		sb.append("end_word").append(" INTEGER NOT NULL,");
		sb.append("tag_color").append(" INTEGER NOT NULL,");
		sb.append("mark_text").append(" TEXT,");
		sb.append("percentage").append(" FLOAT NOT NULL,");
		sb.append("create_time").append(" INTEGER NOT NULL,");
		sb.append("modification_time").append(" INTEGER NOT NULL,");

		// Unlike BookMarks, a clashing id here replaces the existing tag row.
		sb.append(" UNIQUE (").append("id").append(" )");
		sb.append(" ON CONFLICT REPLACE").append(" ) ");

		db.execSQL(sb.toString());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == newVersion) {
			return;
		}
		// only a downgrade rebuilds the tables
		if (oldVersion > newVersion) {
			// recreate drops all four tables, so every row stored in them is lost.
			recreate(db);
		}
	}
}
