package com.netease.pris.storage;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.constants.PrisConstants;
import com.netease.http.cache.CacheManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.provider.BookContract;
import com.netease.pris.provider.BookDatabaseHelper;
import com.netease.pris.provider.BookMarks;
import com.netease.pris.provider.BookTags;
import com.netease.pris.provider.BookTocCatalog;
import com.netease.pris.protocol.DictionaryLinks;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.reader.page.Bookmark;
import com.netease.pris.reader.page.BookTag;
import com.netease.pris.reader.page.ChapterInfo;
import com.netease.pris.reader.page.ReadingProgress;
import com.netease.pris.util.FileUtils;
import com.netease.util.Base64;
import com.netease.util.FileUtil;
import com.netease.xml.XmlElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Database access for books, catalog items, bookmarks and notes.
 */
public class BookStore {

	/** Column index of fileName in CATALOG_COLUMNS. */
	public static final int CATALOG_FILE_NAME_INDEX = 9;
	
	/** Column index of md5 in CATALOG_COLUMNS. */
	public static final int CATALOG_MD5_INDEX = 10;
	
	/* Column indexes in BOOKMARK_COLUMNS. */
	public static final int BOOKMARK_ID_INDEX = 0; 
	
	public static final int BOOKMARK_ACCOUNT_NAME_INDEX = 1;
	
	public static final int BOOKMARK_BOOK_ID_INDEX = 2;

	public static final int BOOKMARK_TEXT_INDEX = 3;

	public static final int BOOKMARK_CHAPTER_INDEX = 4;

	public static final int BOOKMARK_PARAGRAPH_INDEX = 5;

	public static final int BOOKMARK_WORD_INDEX = 6;

	public static final int BOOKMARK_PERCENTAGE_INDEX = 7;

	public static final int BOOKMARK_CREATION_TIME_INDEX = 8;

	public static final int BOOKMARK_MODIFICATION_TIME_INDEX = 9;
	
	/* Column indexes in NOTE_COLUMNS. */
	public static final int NOTE_ID_INDEX = 0;
	
	public static final int NOTE_ACCOUNT_NAME_INDEX = 1;
	
	public static final int NOTE_BOOK_ID_INDEX = 2;
	
	public static final int NOTE_SELECT_TEXT_INDEX = 3;
	
	public static final int NOTE_CHAPTER_INDEX = 4;
	
	public static final int NOTE_BEGIN_PARAGRAPH_INDEX = 5;
	
	public static final int NOTE_BEGIN_WORD_INDEX = 6;
	
	public static final int NOTE_END_PARAGRAPH_INDEX = 7;
	
	public static final int NOTE_END_WORD_INDEX = 8;
	
	public static final int NOTE_TAG_COLOR_INDEX = 9;
	
	public static final int NOTE_MARK_TEXT_INDEX = 10;
	
	public static final int NOTE_PERCENTAGE_INDEX = 11;
	
	public static final int NOTE_CREATE_TIME_INDEX = 12;
	
	public static final int NOTE_MODIFICATION_TIME_INDEX = 13;

	/* Column indexes in BOOK_COLUMNS. */
	public static final int BOOK_ACCOUNT_NAME_INDEX = 0;
	
	public static final int BOOK_BOOK_ID_INDEX = 1;
	
	public static final int BOOK_VIP_INDEX = 2;
	
	public static final int BOOK_PAYMENT_INDEX = 3;
	
	public static final int BOOK_INTEGRITY_INDEX = 4;

	public static final int BOOK_SYNCED_INDEX = 5;

	public static final int BOOK_CP_INDEX = 6;

	public static final int BOOK_NN_INDEX = 7;
	
	public static final int BOOK_DOWNLOAD_PERCENTAGE_INDEX = 8;
	
	public static final int BOOK_UPDATED_TIME_INDEX = 9;
	
	public static final int BOOK_READ_TIME_INDEX = 10;
	
	public static final int BOOK_READ_PERCENTAGE_INDEX = 11;
	
	public static final int BOOK_CHAPTER_INDEX = 12;
	
	public static final int BOOK_PARAGRAPH_INDEX = 13;
	
	public static final int BOOK_WORD_INDEX = 14;
	
	/* Column indexes in CATALOG_COLUMNS. */
	public static final int CATALOG_ID_INDEX = 0;
	
	public static final int CATALOG_ACCOUNT_NAME_INDEX = 1;
	
	public static final int CATALOG_BOOK_ID_INDEX = 2;
	
	public static final int CATALOG_CP_INDEX = 3;
	
	public static final int CATALOG_NN_INDEX = 4;
	
	public static final int CATALOG_CHAPTER_ID_INDEX = 5;

	public static final int CATALOG_VIP_INDEX = 6;

	public static final int CATALOG_PAY_STATUS_INDEX = 7;	
	
	public static final int CATALOG_PLAY_ORDER_INDEX = 8;	
	
	static String[] BOOK_COLUMNS = new String[]{
		"account_name",
		"book_id",
		"vip",
		"payment",
		"integrity",
		"synced",
		"cp",
		"nn",
		"download_precentage", 
		"book_updated_time",
		"read_time",
		"read_precentage",
		"chapter",
		"paragraph",
		"word"
	};

	static String[] CATALOG_COLUMNS = new String[] {
		"id",
		"account_name",
		"book_id",
		"cp",
		"nn",
		"chapter_id", 
		"vip", 
		"pay_status",
		"play_order",
		"fileName",
		"md5"
	};

	static String[] BOOKMARK_COLUMNS = new String[] {
		"id",
		"account_name",
		"book_id",
		"bookmark_text",
		"chapter",
		"paragraph",
		"word",
		"percentage",
		"creation_time",
		"modification_time"
	};

	static String[] NOTE_COLUMNS = new String[] {
		"id",
		"account_name",
		"book_id",
		"select_text",
		"chapter",
		"begin_paragraph",
		"begin_word",
		"end_paragraph",
		"end_word",
		"tag_color",
		"mark_text",
		"percentage",
		"create_time",
		"modification_time"
	};

	/**
	 * Fixed DES iv shared by encryptId and decryptId.
	 */
	private static byte[] IV_BYTES = new byte[] { 0x01, 0x02, 0x03, 0x04,
			0x05, 0x06, 0x07, 0x08 };

	/**
	 * Book record cache. Key is account name plus book id, value is
	 * ReadingProgress. Loaded on first use by
	 * {@link #loadBookCache(Context, String)}.
	 */
	private static Map bookCache = null;

	/**
	 * Insert one note
	 * 
	 * <pre>
	 * If the note has no create time, the current time is set.
	 * </pre>
	 * 
	 * @param context
	 *            Application context
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @param note
	 *            A note to be inserted.
	 * @return Note id, or -1 if fails.
	 */
	public static long insertNote(Context context, String accountName,
			String bookId, BookTag note) {
		long noteId = -1;
		if (context == null || note == null || TextUtils.isEmpty(bookId)) {
			return noteId;
		}

		if (note.creationTime <= 0) {
			note.creationTime = System.currentTimeMillis();
		}
		ContentValues values = toNoteValues(accountName, bookId, note);
		Uri uri = context.getContentResolver().insert(BookTags.CONTENT_URI,
				values);
		if (uri != null) {
			try {
				noteId = ContentUris.parseId(uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return noteId;
	}

	/**
	 * Convert BookCatalogue dao to Content values.
	 * 
	 * @param bookId
	 *            Book id.
	 * @param dao
	 *            Catalogue that wraps database record.
	 * @return Content value to be used to update or insert.
	 */
	private static ContentValues toCatalogValues(String accountName,
			String bookId, ChapterInfo dao) {
		ContentValues values = new ContentValues();

		values.put("account_name", accountName);
		values.put("book_id", bookId);
		values.put("cp", dao.cp);
		values.put("nn", dao.nn);
		values.put("chapter_id", dao.chapterId);
		values.put("vip", dao.vip);
		values.put("pay_status", dao.payStatus);
		values.put("play_order", dao.playOrder);
		values.put("fileName", dao.fileName);
		values.put("md5", dao.md5);

		return values;
	}

	/**
	 * Convert Book dao to Content values.
	 * 
	 * @param progress
	 *            Book record wrapper
	 * @return Content value to be used to update or insert.
	 */
	private static ContentValues toBookValues(String accountName,
			String bookId, ReadingProgress progress) {

		ContentValues values = new ContentValues();
		values.put("account_name", accountName);
		values.put("book_id", bookId);
		values.put("vip", progress.vip);
		values.put("payment", progress.payment);
		values.put("integrity", progress.integrity);
		values.put("synced", progress.synced);
		values.put("cp", progress.cp);
		values.put("nn", progress.nn);
		values.put("download_precentage", progress.percent);
		values.put("book_updated_time", progress.payTime);
		values.put("read_time", progress.readTime);
		values.put("read_precentage", progress.readPercentage);
		values.put("chapter", progress.chapter);
		values.put("paragraph", progress.paragraph);
		values.put("word", progress.word);
		values.put("preset1", progress.preset1);
		values.put("preset2", progress.preset2);
		values.put("preset3", progress.preset3);

		return values;
	}

	/**
	 * Convert BookNote dao to Content values.
	 * 
	 * @param bookId
	 *            Book id.
	 * @param note
	 *            Note that wraps database record.
	 * @return Content value to be used to update or insert.
	 */
	private static ContentValues toNoteValues(String accountName,
			String bookId, BookTag note) {
		ContentValues values = new ContentValues();

		values.put("account_name", accountName);
		values.put("book_id", bookId);
		values.put("select_text", note.selectedText);
		values.put("chapter", note.chapter);
		values.put("begin_paragraph", note.beginParagraph);
		values.put("begin_word", note.beginWord);
		values.put("end_paragraph", note.endParagraph);
		values.put("end_word", note.endWord);
		values.put("tag_color", note.color);
		values.put("mark_text", note.noteText);
		values.put("percentage", note.percentage);
		values.put("create_time", note.creationTime);
		values.put("modification_time", note.modificationTime);

		return values;
	}

	/**
	 * Query book toc catalog item info for picked chapter.
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @param chapterId
	 *            Chapter id.
	 * @return First matching catalog item. Return null if query fails.
	 */
	public static ChapterInfo queryCatalogItem(Context context,
			String accountName, String bookId, String chapterId) {
		ChapterInfo catalog = null;
		if (context == null || TextUtils.isEmpty(bookId)
				|| TextUtils.isEmpty(chapterId)) {
			return catalog;
		}

		StringBuffer sbWhere = new StringBuffer(20);
		sbWhere.append("chapter_id");
		sbWhere.append(" = ? and ");
		sbWhere.append("book_id");
		sbWhere.append(" = ? and ");
		sbWhere.append("account_name");
		sbWhere.append(" = ?");

		Cursor cur = context.getContentResolver().query(
				BookTocCatalog.CONTENT_URI, CATALOG_COLUMNS,
				sbWhere.toString(), new String[] { chapterId, bookId,
						String.valueOf(accountName) }, null);

		try {
			if (cur != null && cur.getCount() > 0) {
				ChapterInfo[] dao = new ChapterInfo[cur.getCount()];
				int i = 0;
				while (cur.moveToNext()) {
					ChapterInfo uDao = new ChapterInfo();
					uDao.id = cur.getInt(CATALOG_ID_INDEX);
					uDao.bookId = cur.getString(CATALOG_BOOK_ID_INDEX);
					uDao.cp = cur.getString(CATALOG_CP_INDEX);
					uDao.nn = cur.getString(CATALOG_NN_INDEX);
					uDao.chapterId = cur.getString(CATALOG_CHAPTER_ID_INDEX);
					uDao.vip = cur.getInt(CATALOG_VIP_INDEX);
					uDao.payStatus = cur.getInt(CATALOG_PAY_STATUS_INDEX);
					uDao.playOrder = cur.getInt(CATALOG_PLAY_ORDER_INDEX);
					uDao.fileName = cur.getString(CATALOG_FILE_NAME_INDEX);
					uDao.md5 = cur.getString(CATALOG_MD5_INDEX);
					dao[i] = uDao;
					i++;
				}
				catalog = dao[0];
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return catalog;
	}

	/**
	 * Convert from cursor to dao.
	 * 
	 * @param cur
	 *            Cursor pointing to Book table.
	 * @return Book dao.
	 */
	private static ReadingProgress readBookRecord(Cursor cur) {
		ReadingProgress dao = new ReadingProgress();

		dao.bookId = cur.getString(BOOK_BOOK_ID_INDEX);
		dao.vip = cur.getInt(BOOK_VIP_INDEX);
		dao.payment = cur.getInt(BOOK_PAYMENT_INDEX);
		dao.integrity = cur.getInt(BOOK_INTEGRITY_INDEX);
		dao.synced = cur.getInt(BOOK_SYNCED_INDEX);
		dao.cp = cur.getString(BOOK_CP_INDEX);
		dao.nn = cur.getString(BOOK_NN_INDEX);
		dao.percent = cur.getInt(BOOK_DOWNLOAD_PERCENTAGE_INDEX);
		dao.payTime = cur.getLong(BOOK_UPDATED_TIME_INDEX);
		dao.readTime = cur.getLong(BOOK_READ_TIME_INDEX);
		dao.readPercentage = cur.getFloat(BOOK_READ_PERCENTAGE_INDEX);
		dao.chapter = cur.getString(BOOK_CHAPTER_INDEX);
		dao.paragraph = cur.getInt(BOOK_PARAGRAPH_INDEX);
		dao.word = cur.getInt(BOOK_WORD_INDEX);
		

		return dao;
	}

	/**
	 * Create book record dao from AtomEntry.
	 * 
	 * @param userName
	 *            User name.
	 * @param book
	 *            Book atom entry.
	 * @return Book record.
	 */
	private static ReadingProgress bookRecordFromEntry(String userName,
			AtomEntry book) {
		ReadingProgress record = new ReadingProgress();
		record.bookId = book.getId();
		record.vip = book.getBookFeeType();
		record.payment = book.getBookPurchaseState();
		record.integrity = book.getBookStatus();
		record.payTime = book.getBookLatestTime();
		return record;
	}

	/**
	 * Encrypt id text plus user name using DES algorithm.
	 * 
	 * @param userName
	 *            User name.
	 * @param idText
	 *            Book id text.
	 * @param idBits
	 *            Id bits, five characters.
	 * @return Encrypted text base 64 encoded. Null for invalid input, or
	 *         failure of encryption.
	 */
	public static String encryptId(String userName, String idText,
			String idBits) {
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(idText)
				|| TextUtils.isEmpty(idBits) || idBits.length() != 5) {
			return null;
		}

		/**
		 * Key plus pad string.
		 */
		StringBuffer keyConstruct = null;
		/**
		 * The DES key.
		 */
		String key = null;

		/**
		 * Pump pad string.
		 */
		if (idText.length() < 3) {
			keyConstruct = new StringBuffer();
			if (idText.length() == 1) {
				keyConstruct.append(idBits);
				keyConstruct.append(idText);
				keyConstruct.append("00");
			} else {
				keyConstruct.append(idBits);
				keyConstruct.append(idText);
				keyConstruct.append("0");
			}
		} else {
			keyConstruct = new StringBuffer(idBits
					+ idText.substring(idText.length() - 3));
		}
		key = keyConstruct.toString();

		/**
		 * Book id text plus user name
		 */
		String idPlus = idText + userName;
		/**
		 * Encrypted and base 64 encoded bytes.
		 */
		String encryptedString = null;
		try {
			IvParameterSpec iv = new IvParameterSpec(IV_BYTES);
			Cipher e = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeySpec desKey = new SecretKeySpec(key.getBytes(), "DES");
			e.init(Cipher.ENCRYPT_MODE, desKey, iv);
			byte[] encrypted = e.doFinal(idPlus.getBytes());
			encryptedString = new String(Base64.encode(encrypted));

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return encryptedString;
	}

	/**
	 * Build a where clause string for the given parameters.
	 * 
	 * @param accountColumn
	 *            The column name for account name.
	 * @param accountName
	 *            User account name.
	 * @param idColumn
	 *            The column name for book id.
	 * @param idList
	 *            The comma separated book id list string;
	 * @return The where clause string for the given parameters.
	 */
	private static String buildWhereClause(String accountColumn,
			String accountName, String idColumn, String idList) {
		StringBuffer sb = new StringBuffer();
		sb.append(accountColumn).append(" = ")
				.append(DatabaseUtils.sqlEscapeString(String.valueOf(accountName)))
				.append(" AND ").append(idColumn).append(" in (")
				.append(idList.toString()).append(" )");

		return sb.toString();
	}

	/**
	 * List book ids whose download percentage is -1.
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User name.
	 * 
	 * @return All not downloaded book ids.
	 */
	public static ArrayList listNotDownloadedBookIds(Context context,
			String accountName) {
		if (context == null || TextUtils.isEmpty(accountName)) {
			return null;
		}

		Map books = loadBookCache(context, accountName);

		if (books == null) {
			return null;
		}

		ArrayList bookIds = new ArrayList();

		Iterator bookItr = books.values().iterator();
		while (bookItr.hasNext()) {
			ReadingProgress book = (ReadingProgress) bookItr.next();
			if (book.percent == -1f) {
				bookIds.add(book.bookId);
			}
		}

		return bookIds;
	}

	/**
	 * Clear book cache.
	 */
	public static synchronized void clearCache() {
		if (bookCache != null) {
			bookCache.clear();
		}
		bookCache = null;
	}

	/**
	 * Insert the book entries that are books with a valid id and add them to
	 * the book cache. Nothing is added to the cache if the insertion fails.
	 * 
	 * @param context
	 *            Application context.
	 * @param userName
	 *            User name.
	 * @param bookList
	 *            Book entries.
	 */
	public static void insertBooks(Context context, String userName,
			Collection bookList) {
		if (bookList == null || bookList.size() <= 0) {
			return;
		}
		SQLiteDatabase db = BookDatabaseHelper.getInstance(context)
				.getWritableDatabase();

		db.beginTransaction();
		ArrayList<AtomEntry> insertBooks = new ArrayList<AtomEntry>();
		SQLiteStatement statement = null;
		try {
			String sql = " INSERT OR IGNORE INTO " + "Book" + "("
					+ "account_name" + "," + "book_id" + ","
					+ "vip" + "," + "payment" + ","
					+ "integrity" + "," + "book_updated_time"
					+ ")" + " VALUES(" + "?,?,?,?,?,?" + ");";

			statement = db.compileStatement(sql);
			Iterator itrBook = bookList.iterator();
			while (itrBook.hasNext()) {
				AtomEntry book = (AtomEntry) itrBook.next();
				if (book.isExcluded()) {
					continue;
				}
				String bookId = book.getId();
				if ("-1".equals(bookId)) {

					continue;
				}

				if (!book.isBookType()) {
					continue;
				}

				statement.bindString(1, userName);
				statement.bindString(2, book.getId());
				statement.bindLong(3, book.getBookFeeType());
				statement.bindLong(4, book.getBookPurchaseState());
				statement.bindLong(5, book.getBookStatus());
				statement.bindLong(6, book.getBookLatestTime());
				statement.execute();

				insertBooks.add(book);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			insertBooks.clear();
			e.printStackTrace();
		} finally {
			if (statement != null) {
				statement.close();
			}
			db.endTransaction();
		}

		// Add books to cache
		if (insertBooks.size() > 0) {
			// Append the newly added books to book cache.
			Map bookCache = loadBookCache(context, userName);
			if (bookCache != null) {
				for (AtomEntry eachBook : insertBooks) {
					if (!eachBook.isBookType()) {
						continue;
					}
					if (!bookCache.containsKey(userName + eachBook.getId())) {
						bookCache.put(userName + eachBook.getId(),
								bookRecordFromEntry(userName, eachBook));
					}
				}
			}
		}

	}

	/**
	 * Removes the given book ids from the cache and deletes the book records
	 * in the id list.
	 * 
	 * @param context
	 *            Application context.
	 * @param userName
	 *            User name.
	 * @param bookList
	 *            Book ids to be removed from the cache.
	 * @param folderId
	 *            Comma separated book id list for the delete clause.
	 */
	public static void removeBooks(Context context, String userName,
			Collection bookList, String folderId) {

		if (folderId != null && bookList != null && bookList.size() != 0) {

			/**
			 * Remove book ids from cache.
			 */
			Map bookCache = loadBookCache(context, userName);
			if (bookCache != null) {
				Iterator itrBook = bookList.iterator();
				while (itrBook.hasNext()) {
					String bookId = (String) itrBook.next();

					bookCache.remove(userName + bookId);
				}
			}

			String where = buildWhereClause("account_name", userName,
					"book_id", folderId);

			context.getContentResolver().delete(BookContract.CONTENT_URI,
					where, null);
		}
	}

	/**
	 * Bind Content values to sql statement.
	 * 
	 * @param stmt
	 *            Sql statement.
	 * @param index
	 *            The index of stmt parameter. 1 based index.
	 * @param value
	 *            String value to be bind.
	 */
	private static void bindOptionalString(SQLiteStatement stmt, int index,
			String value) {
		if (value == null) {
			stmt.bindNull(index);
		} else {
			stmt.bindString(index, value);
		}
	}

	/**
	 * Get file paths under the directory.
	 * 
	 * @param parent
	 *            Parent directory.
	 * @param collection
	 *            The collected file list.
	 * @param parentPath
	 *            The parent path. Can be null.
	 */
	private static void collectFilePaths(File parent, List collection,
			String parentPath) {
		if (!parent.exists()) {
			return;
		}
		String[] paths = parent.list();
		if (paths == null || paths.length <= 0) {
			return;
		}
		for (int i = 0; i < paths.length; i++) {
			File path = new File(parent, paths[i]);
			if (path.isDirectory()) {
				collectFilePaths(
						path,
						collection,
						parentPath == null ? paths[i] : parentPath + "/"
								+ paths[i]);
			} else {
				collection
						.add(parentPath == null ? paths[i] : parentPath + "/"
								+ paths[i]);
			}
		}
	}

	/**
	 * Delete files related to this book: the "." prefixed book path and the
	 * book path with each known book type extension.
	 * 
	 * @param bookId
	 *            Book id.
	 */
	public static void deleteBookFiles(String bookId) {
		File bookDir = null;
		String filePath = CacheManager.getUserBookDir() + "." + bookId;
		bookDir = new File(filePath);

		if (bookDir.exists()) {
			if (bookDir.isDirectory()) {
				FileUtils.deleteDirectory(bookDir);
			} else {
				bookDir.delete();
			}

		}

		for (int i = 0; i < PrisConstants.bookMimeTypes.length; i++) {
			filePath = bookId
					+ DictionaryLinks
							.extensionForMimeType(PrisConstants.bookMimeTypes[i]);

			bookDir = new File(CacheManager.getUserBookDir() + filePath);
			if (bookDir.exists()) {
				if (bookDir.isDirectory()) {
					FileUtils.deleteDirectory(bookDir);
				} else {
					bookDir.delete();
				}
			}
		}
	}

	/**
	 * Delete one note
	 * 
	 * @param context
	 *            Application context.
	 * @param noteId
	 *            Note id.
	 * @return True for successfully deleted.
	 */
	public static boolean deleteNote(Context context, long noteId) {
		boolean isSuccess = false;
		if (context == null || noteId < 0) {
			return isSuccess;
		}
		StringBuffer sbWhere = new StringBuffer(20);
		sbWhere.append("id").append(" = ").append(noteId);

		if (context.getContentResolver().delete(BookTags.CONTENT_URI,
				sbWhere.toString(), null) > 0) {
			isSuccess = true;
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Mark the book as not downloaded by setting its download percentage to
	 * -1. A record is inserted if the book has none.
	 * 
	 * @param context
	 *            Application context.
	 * @param userName
	 *            User name.
	 * @param bookId
	 *            Book id.
	 * 
	 * @return True for success.
	 */
	public static boolean markBookPending(Context context, String userName,
			String bookId) {
		boolean isSuccess = false;
		ReadingProgress record = getBookRecord(context, userName, bookId);
		if (record != null) {
			record.percent = -1;
			isSuccess = updateBook(context, userName, bookId, record);
		} else {
			record = new ReadingProgress();
			record.chapter = "";
			record.paragraph = 0;
			record.word = 0;
			
			record.readTime = 0;
			record.readPercentage = 0.0f;
			/**
			 * -1 marks the book as not downloaded.
			 */
			record.percent = -1;
			record.payTime = 0L;
			isSuccess = insertBook(context, userName, bookId, record);
		}

		return isSuccess;
	}

	/**
	 * Delete one book mark
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @param bookmarkId
	 *            Bookmark id
	 * @return True for successfully deleted.
	 */
	public static boolean deleteBookmark(Context context, String accountName,
			String bookId, int bookmarkId) {
		boolean isSuccess = false;
		if (context == null || bookId == null || bookmarkId < 0) {
			return isSuccess;
		}

		StringBuffer sbWhere = new StringBuffer(20);
		sbWhere.append("id").append(" = '").append(bookmarkId)
				.append(" ' and ");
		sbWhere.append("book_id").append(" = ? and ");
		sbWhere.append("account_name").append(" = ?");

		if (context.getContentResolver().delete(BookMarks.CONTENT_URI,
				sbWhere.toString(),
				new String[] { bookId, String.valueOf(accountName) }) > 0) {
			isSuccess = true;
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Delete one book catalog item
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @param catalogId
	 *            Book catalog item id
	 * @return True for successfully deleted.
	 */
	public static boolean deleteCatalogItem(Context context,
			String accountName, String bookId, long catalogId) {
		boolean isSuccess = false;
		if (context == null || catalogId < 0) {
			return isSuccess;
		}

		StringBuffer sbWhere = new StringBuffer(20);
		sbWhere.append("id").append(" = ").append(catalogId);

		if (context.getContentResolver().delete(BookTocCatalog.CONTENT_URI,
				sbWhere.toString(), null) > 0) {
			isSuccess = true;
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Insert one book catalog item
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @param dao
	 *            Book catalog dao.
	 * @return True for successfully inserted.
	 */
	public static boolean insertCatalogItem(Context context,
			String accountName, String bookId, ChapterInfo dao) {
		ContentValues values = toCatalogValues(accountName, bookId, dao);
		Uri uri = context.getContentResolver().insert(BookTocCatalog.CONTENT_URI,
				values);
		if (uri != null) {

			try {
				long catId = ContentUris.parseId(uri);
				if (catId >= 0) {
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Update the book record.
	 * 
	 * @param context
	 *            Application context.
	 * @param userName
	 *            User name.
	 * @param bookId
	 *            Book id.
	 * @param record
	 *            Book record.
	 * @return True for successfully updated.
	 */
	public static boolean updateBook(Context context, String userName,
			String bookId, ReadingProgress record) {

		if (context == null || TextUtils.isEmpty(bookId) || record == null) {
			return false;
		}

		ContentValues values = toBookValues(userName, bookId, record);

		StringBuffer sbWhere = new StringBuffer(20);
		sbWhere.append("book_id").append(" = ? and ");
		sbWhere.append("account_name").append(" = ?");

		if (context.getContentResolver().update(BookContract.CONTENT_URI,
				values, sbWhere.toString(),
				new String[] { bookId, String.valueOf(userName) }) > 0) {
			/**
			 * Cache only if db operation is successful
			 */
			Map temMap = loadBookCache(context, userName);
			if (temMap != null) {
				temMap.put(userName + record.bookId, record);
			}
			return true;
		}

		return false;
	}

	/**
	 * Insert one bookmark
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @param dao
	 *            Bookmark dao.
	 * @return True for successfully inserted.
	 */
	public static boolean insertBookmark(Context context, String accountName,
			String bookId, Bookmark dao) {
		boolean isSuccess = false;
		ContentValues values;

		if (context == null || dao == null || TextUtils.isEmpty(bookId)) {
			return false;
		}
		values = new ContentValues();

		values.put("book_id", bookId);
		values.put("account_name", accountName);
		values.put("bookmark_text", dao.text);
		values.put("chapter", dao.chapter);
		values.put("paragraph", dao.paragraph);
		values.put("word", dao.word);
		values.put("percentage", dao.percentage);
		values.put("creation_time", dao.creationTime);
		values.put("modification_time", dao.modificationTime);

		Uri uri = context.getContentResolver().insert(BookMarks.CONTENT_URI,
				values);
		if (uri != null) {

			try {
				long bmId = ContentUris.parseId(uri);
				if (bmId >= 0) {
					isSuccess = true;
				} else {
					isSuccess = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			}
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Delete bookmarks from (left_paragraph, left_word) to (right_paragraph,
	 * right_word), both ends included.
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @param chapterId
	 *            Chapter id.
	 * @param left_paragraph
	 *            Left paragraph index for range.
	 * @param left_word
	 *            Left word index for range.
	 * @param right_paragraph
	 *            Right paragraph index for range.
	 * @param right_word
	 *            Right word index for range.
	 * @return True if deletion is successful.
	 */
	public static boolean deleteBookmarksInRange(Context context,
			String accountName, String bookId, String chapterId,
			int left_paragraph, int left_word, int right_paragraph,
			int right_word) {
		boolean isSuccess = false;
		if (context == null || TextUtils.isEmpty(bookId)
				|| TextUtils.isEmpty(chapterId)) {
			return isSuccess;
		}

		StringBuffer sbWhere = new StringBuffer(120);
		sbWhere.append("account_name").append(" = ? and ");
		sbWhere.append("book_id").append(" = ? and ");
		sbWhere.append("chapter").append(" = ? and ");
		sbWhere.append("((").append("paragraph").append(" = ")
				.append(left_paragraph).append(" and ")
				.append("word").append(" >= ").append(left_word)
				.append(") or ");
		sbWhere.append("(").append("paragraph").append(" > ")
				.append(left_paragraph).append(" and ")
				.append("paragraph").append(" < ")
				.append(right_paragraph).append(") or ");
		sbWhere.append("(").append("paragraph").append(" = ")
				.append(right_paragraph).append(" and ")
				.append("word").append(" <= ").append(right_word)
				.append("))");

		if (context.getContentResolver().delete(BookMarks.CONTENT_URI,
				sbWhere.toString(), new String[] { String.valueOf(accountName),
						bookId, chapterId }) > 0) {
			isSuccess = true;
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Insert book catalog items in one transaction.
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param catalogList
	 *            Catalog list to be saved.
	 * @return True for successfully inserted all catalog items.
	 * 
	 */
	public static boolean insertCatalogItems(Context context,
			String accountName,
			List catalogList) {
		if (catalogList == null || catalogList.size() == 0) {
			return false;
		}

		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();

		db.beginTransaction();
		SQLiteStatement statement = null;
		try {
			String sql = "INSERT OR IGNORE INTO " + "BookTocCatalog"
					+ " VALUES(?, ?,?,?,?, ?,?,?,?,?,?);";

			statement = db.compileStatement(sql);

			for (int i = 0; i < catalogList.size(); ++i) {
				ChapterInfo catalog = (ChapterInfo) catalogList.get(i);

				statement.bindNull(1);
				bindOptionalString(statement, 2, accountName);
				bindOptionalString(statement, 3, catalog.bookId);
				bindOptionalString(statement, 4, catalog.cp);
				bindOptionalString(statement, 5, catalog.nn);
				bindOptionalString(statement, 6, catalog.chapterId);
				statement.bindLong(7, catalog.vip);
				statement.bindLong(8, catalog.payStatus);
				statement.bindLong(9, catalog.playOrder);
				bindOptionalString(statement, 10, catalog.fileName);
				bindOptionalString(statement, 11, catalog.md5);

				statement.execute();
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (statement != null) {
				statement.close();
			}
			db.endTransaction();
		}

		return true;
	}

	/**
	 * Rebuild the manifest and spine of the OPF file. The manifest gets the
	 * ncx item, the given chapters, the old items whose files still exist and
	 * items for the remaining files under the directory. The spine lists the
	 * given chapters.
	 * 
	 * @param dir
	 *            Directory of the extracted book.
	 * @param chapterInfos
	 *            Chapters to be added.
	 * @param tocFile
	 *            TOC (ncx) file.
	 * @param opfFile
	 *            OPF file to be rewritten.
	 * 
	 * @return True if the OPF file was written.
	 */
	public static boolean updateEpubManifest(File dir, List chapterInfos,
			File tocFile, File opfFile) {
		if (!dir.exists() || chapterInfos == null || !opfFile.exists()) {
			return false;
		}

		/**
		 * Relative(to dir parameter) toc path.
		 */
		String tocRelativePath = tocFile.getPath().substring(dir.getPath().length());
		if (tocRelativePath.startsWith("/")) {
			tocRelativePath = tocRelativePath.substring(1);
		}

		/**
		 * File path within epub file.
		 */
		List filePaths = new LinkedList();
		collectFilePaths(dir, filePaths, null);

		filePaths.remove(opfFile.getName());

		filePaths.remove(tocRelativePath);

		if (filePaths.size() <= 0) {
			return false;
		}

		XmlElement root = new XmlElement("manifest");
		XmlElement spine = null;
		spine = new XmlElement("spine");
		spine.addAttribute("toc", "ncx");
		XmlElement child = new XmlElement("item");
		child.addAttribute("id", "ncx");
		child.addAttribute("href", tocRelativePath);

		String mimeType = guessMediaType(tocRelativePath);
		if (mimeType != null) {
			child.addAttribute("media-type", mimeType);
		}

		root.addChild(child);

		for (Iterator itr = chapterInfos.iterator(); itr.hasNext();) {
			com.netease.pris.epub.parse.ChapterInfo chapterInfo 
			   = (com.netease.pris.epub.parse.ChapterInfo) itr.next();

			child = new XmlElement("item");
			child.addAttribute("id", chapterInfo.id);
			child.addAttribute("href", chapterInfo.src);

			mimeType = guessMediaType(chapterInfo.src);
			if (mimeType != null) {
				child.addAttribute("media-type", mimeType);
			}
			root.addChild(child);

			XmlElement itemRef = new XmlElement("itemref");
			itemRef.addAttribute("idref", chapterInfo.id);
			spine.addChild(itemRef);

			filePaths.remove(chapterInfo.src);
		}

		String spineReplace = spine.toString();

		String oldFileStr = null;

		BufferedReader r = null;
		try {
			r = new BufferedReader(new FileReader(opfFile));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				if (line.length() > 0) {
					sb.append(line).append('\n');
				}
			}

			r.close();
			oldFileStr = sb.toString();
			sb.setLength(0);

			int manifestStart = oldFileStr.indexOf("<manifest");
			int spineStart = oldFileStr.indexOf("<spine");

			if (manifestStart == -1 || spineStart == -1) {
				return false;
			}

			// Parse manifest from old file.
			//
			int manifestEnd = oldFileStr.indexOf("</manifest", manifestStart
					+ "<manifest>".length());
			if (manifestEnd < 0) {
				return false;
			}

			sb.append("<manifest>").append('\n');

			Pattern pattern = Pattern
					.compile("(?s)<item\\s[^>]*href=\"(\\S+)\"[^>]*(item>|/>)");
			Matcher matcher = pattern.matcher(oldFileStr.substring(
					manifestStart, manifestEnd));

			if (matcher != null) {
				while (matcher.find()) {
					if (filePaths.remove(matcher.group(1))) {
						sb.append(matcher.group(0)).append('\n');
					}
				}
			}

			Iterator itrFile = filePaths.iterator();
			while (itrFile.hasNext()) {
				String each = (String) itrFile.next();
				/**
				 * Item for a file not listed yet.
				 */
				mimeType = guessMediaType(each);
				child = new XmlElement("item");
				child.addAttribute("id", "item_" + each);
				child.addAttribute("href", each);
				if (mimeType != null) {
					child.addAttribute("media-type", mimeType);
				}
				root.addChild(child);
			}

			Iterator itrNew = root.getChildren().iterator();
			XmlElement newElem = null;
			while (itrNew.hasNext()) {
				newElem = (XmlElement) itrNew.next();
				sb.append(newElem.toString()).append('\n');
			}
			sb.append("</manifest>");
			String manifestReplace = sb.toString();

			sb.setLength(0);

			if (manifestStart < spineStart) {
				// Manifest comes before spine.

				int manifestCloseAngleBracket = oldFileStr.indexOf('>',
						manifestEnd);
				if (manifestCloseAngleBracket < 0) {
					return false;
				}
				sb
						.append(oldFileStr.substring(0, manifestStart))
						.append(manifestReplace)
						.append(oldFileStr.substring(
								manifestCloseAngleBracket + 1, spineStart));

				int spineEnd = oldFileStr.indexOf("</spine", spineStart
						+ "<spine>".length());
				if (spineEnd < 0) {
					return false;
				}
				int spineCloseAngleBracket = oldFileStr
						.indexOf('>', spineEnd);
				if (spineCloseAngleBracket < 0) {
					return false;
				}

				sb.append(spineReplace).append(
						oldFileStr.substring(spineCloseAngleBracket + 1));

			} else {
				// Spine comes before manifest.
				int spineEnd = oldFileStr.indexOf("</spine", spineStart
						+ "<spine>".length());
				if (spineEnd < 0) {
					return false;
				}
				int spineCloseAngleBracket = oldFileStr
						.indexOf('>', spineEnd);
				if (spineCloseAngleBracket < 0) {
					return false;
				}
				sb
						.append(oldFileStr.substring(0, spineStart))
						.append(spineReplace)
						.append(oldFileStr.substring(
								spineCloseAngleBracket + 1, manifestStart));

				int manifestEnd2 = oldFileStr.indexOf("</manifest",
						manifestStart + "<manifest>".length());
				if (manifestEnd2 < 0) {
					return false;
				}
				int manifestCloseAngleBracket2 = oldFileStr.indexOf('>',
						manifestEnd2);
				if (manifestCloseAngleBracket2 < 0) {
					return false;
				}
				sb
						.append(manifestReplace)
						.append(
								oldFileStr.substring(manifestCloseAngleBracket2 + 1));
			}

			String newFileStr = sb.toString();
			return FileUtil.writeFile(opfFile.getPath(), false, newFileStr
					.getBytes());

		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * Query book sync record.
	 * 
	 * @param context
	 *            Application context.
	 * @param userName
	 *            User name.
	 * @param bookId
	 *            Book id.
	 * @return Book record.
	 */
	public static ReadingProgress getBookRecord(Context context,
			String userName, String bookId) {
		if (context == null || TextUtils.isEmpty(userName)
				|| TextUtils.isEmpty(bookId)) {
			return null;
		}

		Map temMap = loadBookCache(context, userName);
		if (temMap != null) {
			return (ReadingProgress) temMap.get(userName + bookId);
		}

		return null;
	}

	/**
	 * Guess media type given file name.
	 * 
	 * 
	 * @param fileName
	 *            File name.
	 * @return Media type. Null for invalid file name.
	 */
	private static String guessMediaType(String fileName) {
			if (fileName == null) {
				return null;
			}

			// extract file extension
			int extStart = fileName.lastIndexOf('.');
			if (extStart <= 0) {
				return null;
			}

			// handles all known file extension
			String extension = fileName.substring(extStart + 1).toLowerCase()
					.intern();
			if (extension.length() <= 0) {
				return null;
			}
			
			switch (extension.charAt(0)) {
			case 'h':
				if (extension == "htm" || extension == "html") {
					return "application/xhtml+xml";
				}
				break;
			case 't':
				if (extension == "txt") {
					return "text/plain"; 
				}
				break;
			case 'j':
				if (extension == "jpg" || extension == "jpeg") {
					return "image/jpeg";
				}
				break;
			case 'p':
				if (extension == "png") {
					return "image/png";
				}else if (extension == "pdf") {
					return "application/pdf"; 
				}
				break;
			case 's':
				if (extension == "svg") {
					return "image/svg";
				}
				break;
			case 'c':
				if (extension == "css") {
					return "text/css";
				}
				break;
			case 'n':
				if (extension == "ncx") {
					return "application/x-dtbncx+xml"; // .ncx
				}
				break;
			case 'g':
				if (extension == "gif") {
					return "image/gif";
				}
				break;
			default:
				break;
			}
			return null;
		}

	/**
	 * Decrypt text made by {@link #encryptId(String, String, String)} and
	 * return the part that follows the id text.
	 * 
	 * @param encryptedText
	 *            Base 64 encoded encrypted text.
	 * @param idText
	 *            Book id text.
	 * @param idBits
	 *            Id bits, five characters.
	 * @return Decrypted text without the id text prefix. Null for failure,
	 *         etc..
	 */
	public static String decryptId(String encryptedText, String idText,
			String idBits) {
		if (TextUtils.isEmpty(encryptedText) || TextUtils.isEmpty(idText)
				|| TextUtils.isEmpty(idBits) || idBits.length() != 5) {
			return null;
		}

		/**
		 * Key plus pad string.
		 */
		StringBuffer keyConstruct = null;
		/**
		 * The DES key.
		 */
		String key = null;

		/**
		 * Pump pad string.
		 */
		if (idText.length() < 3) {
			keyConstruct = new StringBuffer();
			if (idText.length() == 1) {
				keyConstruct.append(idBits);
				keyConstruct.append(idText);
				keyConstruct.append("00");
			} else {
				keyConstruct.append(idBits);
				keyConstruct.append(idText);
				keyConstruct.append("0");
			}
		} else {
			keyConstruct = new StringBuffer(idBits
					+ idText.substring(idText.length() - 3));

		}
		key = keyConstruct.toString();

		/**
		 * Decrypted text.
		 */
		String rawBookId = null;
		try {
			IvParameterSpec iv = new IvParameterSpec(IV_BYTES);
			Cipher e = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKeySpec desKey = new SecretKeySpec(key.getBytes(), "DES");
			e.init(Cipher.DECRYPT_MODE, desKey, iv);
			byte[] encrypted = e.doFinal(Base64.decodeString(encryptedText));
			rawBookId = new String(encrypted);

			if (rawBookId != null
					&& rawBookId.length() > idText.length()) {
				return rawBookId.substring(idText.length());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Load book cache.
	 * 
	 * @param context
	 *            Application context.
	 * @param userName
	 *            User name.
	 * @return Book record map. Key is user name plus bookId, value is
	 *         ReadingProgress. Null if there are no records.
	 */
	public static synchronized Map loadBookCache(Context context,
			String userName) {
		if (context == null || TextUtils.isEmpty(userName)) {
			return null;
		}

		if (bookCache == null) {
			StringBuffer sbWhere = new StringBuffer(20);
			sbWhere.append("account_name");
			sbWhere.append(" = ?");

			Cursor cur = context.getContentResolver().query(
					BookContract.CONTENT_URI, BOOK_COLUMNS,
					sbWhere.toString(), new String[] { userName }, null);

			try {
				if (cur != null && cur.getCount() > 0) {
					if (bookCache == null) {
						bookCache = new HashMap();
					}

					bookCache.clear();
					while (cur.moveToNext()) {
						ReadingProgress dao = readBookRecord(cur);
						bookCache.put(userName + dao.bookId, dao);
					}
				}
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}

		return bookCache;
	}

	/**
	 * Update one book catalog
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @param dao
	 *            Book catalog dao.
	 * @return True for successfully updated.
	 */
	public static boolean updateCatalogItem(Context context,
			String accountName, String bookId, ChapterInfo dao) {
		if (context == null || dao == null || TextUtils.isEmpty(bookId)
				|| dao.id < 0) {
			return false;
		}

		ContentValues values = toCatalogValues(accountName, bookId, dao);
		StringBuffer sbWhere = new StringBuffer(20);
		sbWhere.append("id");
		sbWhere.append("=").append(dao.id);
		if (context.getContentResolver().update(BookTocCatalog.CONTENT_URI,
				values, sbWhere.toString(), null) > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Insert the book record.
	 * 
	 * @param context
	 *            Application context.
	 * @param userName
	 *            User name.
	 * @param bookId
	 *            Book id.
	 * @param record
	 *            Book record.
	 * @return True for successfully inserted.
	 */
	public static boolean insertBook(Context context, String userName,
			String bookId, ReadingProgress record) {
		record.bookId = bookId;
		ContentValues values = toBookValues(userName, bookId, record);
		Uri uri = context.getContentResolver().insert(
				BookContract.CONTENT_URI, values);

		if (uri != null) {
			try {
				long insertedId = ContentUris.parseId(uri);
				if (insertedId >= 0) {
					Map temMap = loadBookCache(context, userName);
					if (temMap != null) {
						temMap.put(userName + record.bookId, record);
					}
					return true;
				}
			} catch (Exception e) {
			}
		}

		return false;
	}

	/**
	 * Update one note
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @param note
	 *            Note to be updated.
	 * @return True for successfully updated.
	 */
	public static boolean updateNote(Context context, String accountName,
			String bookId, BookTag note) {
		if (context == null || note == null || TextUtils.isEmpty(bookId)
				|| note.id < 0) {
			return false;
		}

		ContentValues values = toNoteValues(accountName, bookId, note);

		String where = "id" + "=" + note.id;
		if (context.getContentResolver().update(BookTags.CONTENT_URI,
				values, where, null) > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Delete book marks in the chapter.
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @param chapterId
	 *            Chapter id.
	 * @return True if deletion is successful.
	 */
	public static boolean deleteChapterBookmarks(Context context,
			String accountName, String bookId, String chapterId) {
		boolean isSuccess = false;
		if (context == null || TextUtils.isEmpty(bookId)
				|| TextUtils.isEmpty(chapterId)) {
			return isSuccess;
		}

		StringBuffer sbWhere = new StringBuffer(120);
		sbWhere.append("account_name").append(" = ? and ");
		sbWhere.append("book_id").append(" = ? and ");
		sbWhere.append("chapter").append(" = ?");

		if (context.getContentResolver().delete(BookMarks.CONTENT_URI,
				sbWhere.toString(), new String[] { String.valueOf(accountName),
						bookId, chapterId }) > 0) {
			isSuccess = true;
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Test whether the given chapter has a bookmark from (left_paragraph,
	 * left_word) to (right_paragraph, right_word), both ends included.
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @param chapterId
	 *            Chapter id.
	 * @param left_paragraph
	 *            Left paragraph index for range.
	 * @param left_word
	 *            Left word index for range.
	 * @param right_paragraph
	 *            Right paragraph index for range.
	 * @param right_word
	 *            Right word index for range.
	 * @return True if one cursor selects book mark.
	 */
	public static boolean hasBookmarkInRange(Context context, 
			String accountName, String bookId,
			String chapterId, 
			int left_paragraph, 
			int left_word, 
			int right_paragraph, 
			int right_word) {
		if (context == null || TextUtils.isEmpty(bookId)
				|| TextUtils.isEmpty(chapterId)) {
			return false;
		}

		StringBuffer sbWhere = new StringBuffer(120);
		sbWhere.append("book_id").append(" = ? and ");
		sbWhere.append("account_name").append(" = ? and ");
		sbWhere.append("chapter").append(" = ? and ");
		sbWhere.append("(");
		sbWhere.append("(").append("paragraph").append(" = ")
				.append(left_paragraph).append(" and ")
				.append("word").append(" >= ").append(left_word)
				.append(") or ");
		sbWhere.append("(").append("paragraph").append(" > ")
				.append(left_paragraph).append(" and ")
				.append("paragraph").append(" < ")
				.append(right_paragraph).append(") or ");
		sbWhere.append("(").append("paragraph").append(" = ")
				.append(right_paragraph).append(" and ")
				.append("word").append(" <= ").append(right_word)
				.append("))");

		Cursor cur = context.getContentResolver().query(
				BookMarks.CONTENT_URI, BOOKMARK_COLUMNS,
				sbWhere.toString(), new String[] { bookId,
						String.valueOf(accountName), chapterId }, null);

		try {
			if (cur != null && cur.getCount() > 0) {
				return true;
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return false;
	}

	/**
	 * Copy the books, catalog items, notes and bookmarks of the anonymous
	 * account to the given account.
	 * 
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 */
	public static void migrateAccountData(Context context, String accountName) {
		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("INSERT OR IGNORE INTO ");
			sql.append("Book");
			sql.append(" SELECT ");

			// The account name is bound as a parameter.
			sql.append("?,");

			sql.append("book_id").append(',');
			sql.append("vip").append(',');
			sql.append("payment").append(',');
			sql.append("integrity").append(',');
			sql.append("synced").append(',');
			sql.append("cp").append(',');
			sql.append("nn").append(',');
			sql.append("download_precentage").append(',');
			sql.append("book_updated_time").append(',');
			sql.append("read_time").append(',');
			sql.append("read_precentage").append(',');
			sql.append("chapter").append(',');
			sql.append("paragraph").append(',');
			sql.append("word").append(',');
			sql.append("preset1").append(',');
			sql.append("preset2").append(',');
			sql.append("preset3");

			sql.append(" FROM ");
			sql.append("Book");
			sql.append(" WHERE ");
			sql.append("account_name").append("='")
					.append(RequestBuilder.ANONYMOUS_NAME).append('\'');

			db.execSQL(sql.toString(), new Object[] { accountName });
			sql.setLength(0);

			sql.append("INSERT OR IGNORE INTO ");
			sql.append("BookTocCatalog");
			sql.append(" SELECT ");

			sql.append("null,");
			sql.append("?,");

			sql.append("book_id").append(',');
			sql.append("cp").append(',');
			sql.append("nn").append(',');
			sql.append("chapter_id").append(',');
			sql.append("vip").append(',');
			sql.append("pay_status").append(',');
			sql.append("play_order").append(',');
			sql.append("fileName").append(',');
			sql.append("md5");
			sql.append(" FROM ");
			sql.append("BookTocCatalog");
			sql.append(" WHERE ");
			sql.append("account_name").append("='")
					.append(RequestBuilder.ANONYMOUS_NAME).append('\'');

			db.execSQL(sql.toString(), new Object[] { accountName });

			sql.setLength(0);
			sql.append("INSERT OR IGNORE INTO ").append("BookTags");
			sql.append(" SELECT ");
			sql.append("null,");
			sql.append("?,");
			sql.append("book_id").append(',');
			sql.append("select_text").append(',');
			sql.append("chapter").append(',');
			sql.append("begin_paragraph").append(',');
			sql.append("begin_word").append(',');
			sql.append("end_paragraph").append(',');
			sql.append("end_word").append(',');
			sql.append("tag_color").append(',');
			sql.append("mark_text").append(',');
			sql.append("percentage").append(',');
			sql.append("create_time").append(',');
			sql.append("modification_time");
			sql.append(" FROM ");
			sql.append("BookTags");
			sql.append(" WHERE ");
			sql.append("account_name").append("='")
					.append(RequestBuilder.ANONYMOUS_NAME).append('\'');
			db.execSQL(sql.toString(), new Object[] { accountName });

			sql.setLength(0);
			sql.append("INSERT OR IGNORE INTO ").append("BookMarks");
			sql.append(" SELECT ");
			sql.append("null,");
			sql.append("?,");
			sql.append("book_id").append(',');
			sql.append("bookmark_text").append(',');
			sql.append("chapter").append(',');
			sql.append("paragraph").append(',');
			sql.append("word").append(',');
			sql.append("percentage").append(',');
			sql.append("creation_time").append(',');
			sql.append("modification_time");
			sql.append(" FROM ");
			sql.append("BookMarks");
			sql.append(" WHERE ");
			sql.append("account_name").append("='")
					.append(RequestBuilder.ANONYMOUS_NAME).append('\'');
			db.execSQL(sql.toString(), new Object[] { accountName });

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			db.endTransaction();
		}

		new StatsUploadThread().start();
	}

	/**
	 * Delete the catalog items of the given books.
	 * 
	 * @param context
	 *            Application context.
	 * @param userName
	 *            User name.
	 * @param bookId
	 *            Comma separated book id list.
	 */
	public static void deleteBook(Context context, String userName,
			String bookId) {
		String where = buildWhereClause("account_name",
				userName, "book_id", bookId);

		context.getContentResolver().delete(BookTocCatalog.CONTENT_URI,
				where, null);
	}

	/**
	 * Delete all the notes in the chapter.
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @param chapterId
	 *            Chapter id.
	 * @return True for successfully deleted.
	 */
	public static boolean deleteNotesInChapter(Context context,
			String accountName, String bookId, String chapterId) {
		boolean isSuccess = false;
		if (context == null || TextUtils.isEmpty(bookId)
				|| TextUtils.isEmpty(chapterId)) {
			return isSuccess;
		}

		StringBuffer sbWhere = new StringBuffer(20);
		sbWhere.append("book_id").append(" = ? and ");
		sbWhere.append("account_name").append(" = ? and ");
		sbWhere.append("chapter").append(" = ?");

		if (context.getContentResolver().delete(BookTags.CONTENT_URI,
				sbWhere.toString(), new String[] { bookId,
						String.valueOf(accountName), chapterId }) > 0) {
			isSuccess = true;
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Delete all the catalog items for this book.
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @return True for successfully deleted.
	 */
	public static boolean deleteCatalogForBook(Context context,
			String accountName, String bookId) {
		boolean isSuccess = false;
		if (context == null || TextUtils.isEmpty(bookId)) {
			return isSuccess;
		}

		StringBuffer sbWhere = new StringBuffer(20);
		sbWhere.append("book_id").append(" = ? and ");
		sbWhere.append("account_name").append(" = ?");

		if (context.getContentResolver().delete(BookTocCatalog.CONTENT_URI,
				sbWhere.toString(),
				new String[] { bookId, String.valueOf(accountName) }) > 0) {
			isSuccess = true;
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * Query notes from database.
	 * 
	 * @param context
	 *            Application context.
	 * @param where
	 *            SQL where clause.
	 * @return Notes dao list.
	 */
	private static BookTag[] queryNotes(Context context, String where) {
		return queryNotes(context, where, null);
	}

	/**
	 * Query notes from database.
	 * 
	 * @param context
	 *            Application context.
	 * @param where
	 *            SQL where clause.
	 * @param whereArgs
	 *            Values for the ? placeholders in the where clause.
	 * @return Notes dao list.
	 */
	private static BookTag[] queryNotes(Context context, String where,
			String[] whereArgs) {
		BookTag[] dao = null;
		if (context == null || TextUtils.isEmpty(where)) {
			return dao;
		}
		Cursor cur = context.getContentResolver().query(
				BookTags.CONTENT_URI, NOTE_COLUMNS, where, whereArgs, null);

		try {
			if (cur != null && cur.getCount() > 0) {
				dao = new BookTag[cur.getCount()];
				int i = 0;
				while (cur.moveToNext()) {
					BookTag nDao = new BookTag();
					nDao.id = cur.getInt(NOTE_ID_INDEX);
					nDao.bookId = cur.getString(NOTE_BOOK_ID_INDEX);
					nDao.selectedText = cur.getString(NOTE_SELECT_TEXT_INDEX);
					nDao.chapter = cur.getString(NOTE_CHAPTER_INDEX);
					nDao.beginParagraph = cur.getInt(NOTE_BEGIN_PARAGRAPH_INDEX);
					nDao.beginWord = cur.getInt(NOTE_BEGIN_WORD_INDEX);
					nDao.endParagraph = cur.getInt(NOTE_END_PARAGRAPH_INDEX);
					nDao.endWord = cur.getInt(NOTE_END_WORD_INDEX);
					nDao.color = cur.getInt(NOTE_TAG_COLOR_INDEX);
					nDao.noteText = cur.getString(NOTE_MARK_TEXT_INDEX);
					nDao.percentage = cur.getFloat(NOTE_PERCENTAGE_INDEX);
					nDao.creationTime = cur.getLong(NOTE_CREATE_TIME_INDEX);
					nDao.modificationTime = cur.getLong(NOTE_MODIFICATION_TIME_INDEX);
					dao[i] = nDao;
					i++;
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return dao;
	}

	/**
	 * Get notes in the chapter.
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @param chapterId
	 *            Chapter id.
	 * @return Notes dao list.
	 */
	public static BookTag[] getNotesInChapter(Context context,
			String accountName, String bookId, String chapterId) {
		BookTag[] dao = null;
		if (context == null || TextUtils.isEmpty(bookId)) {
			return dao;
		}

		StringBuffer sbWhere = new StringBuffer(20);
		sbWhere.append("book_id").append(" = ? and ");
		sbWhere.append("account_name").append(" = ? and ");
		sbWhere.append("chapter").append(" = ?");

		dao = queryNotes(context, sbWhere.toString(), new String[] { bookId,
				String.valueOf(accountName), String.valueOf(chapterId) });
		return dao;
	}

	/**
	 * Get book catalog items. The catalog items are not sorted here.
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id. Null or empty for all books of the account.
	 * @return Catalog items for the book.
	 */
	public static ChapterInfo[] getCatalogItems(Context context,
			String accountName, String bookId) {
		ChapterInfo[] dao = null;

		if (context == null) {

			return dao;
		}

		StringBuffer sbWhere = new StringBuffer(20);
		sbWhere.append("account_name").append(" = ?");
		String[] whereArgs;
		if (bookId != null && bookId.length() > 0) {
			sbWhere.append(" and ").append("book_id").append(" = ? ");
			whereArgs = new String[] { String.valueOf(accountName), bookId };
		} else {
			whereArgs = new String[] { String.valueOf(accountName) };
		}

		Cursor cur = context.getContentResolver().query(BookTocCatalog.CONTENT_URI, CATALOG_COLUMNS, sbWhere.toString(),
				whereArgs, null);
		try {
			if (cur != null && cur.getCount() > 0) {
				dao = new ChapterInfo[cur.getCount()];
				int i = 0;
				while (cur.moveToNext()) {
					ChapterInfo uDao = new ChapterInfo();
					uDao.id = cur.getInt(CATALOG_ID_INDEX);
					uDao.bookId = cur.getString(CATALOG_BOOK_ID_INDEX);
					uDao.cp = cur.getString(CATALOG_CP_INDEX);
					uDao.nn = cur.getString(CATALOG_NN_INDEX);
					uDao.chapterId = cur.getString(CATALOG_CHAPTER_ID_INDEX);
					uDao.vip = cur.getInt(CATALOG_VIP_INDEX);
					uDao.payStatus = cur.getInt(CATALOG_PAY_STATUS_INDEX);
					uDao.playOrder = cur.getInt(CATALOG_PLAY_ORDER_INDEX);
					uDao.fileName = cur.getString(CATALOG_FILE_NAME_INDEX);
					uDao.md5 = cur.getString(CATALOG_MD5_INDEX);
					dao[i] = uDao;
					i++;
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return dao;
	}

	/**
	 * Delete all the book marks for the book.
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 */
	public static void deleteBookmarks(Context context, String accountName,
			String bookId) {
		String where = buildWhereClause("account_name",
				accountName, "book_id", bookId);

		context.getContentResolver().delete(BookMarks.CONTENT_URI,
				where, null);
	}

	/**
	 * Get all the book mark from database.
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @return Bookmark dao list, sorted by percentage.
	 */
	public static Bookmark[] getBookmarks(Context context,
			String accountName, String bookId) {
		Bookmark[] dao = null;
		if (context == null) {
			return dao;
		}
		StringBuffer sbWhere = new StringBuffer(20);

		sbWhere.append("account_name").append(" = ?");
		String[] whereArgs;
		if (bookId != null && bookId.length() > 0) {
			sbWhere.append(" and ").append("book_id").append(" = ? ");
			whereArgs = new String[] { String.valueOf(accountName), bookId };
		} else {
			whereArgs = new String[] { String.valueOf(accountName) };
		}
		
		Cursor cur = context.getContentResolver().query(
				BookMarks.CONTENT_URI, BOOKMARK_COLUMNS,
				sbWhere.toString(), whereArgs, "percentage ASC");

		try {
			if (cur != null && cur.getCount() > 0) {
				dao = new Bookmark[cur.getCount()];
				int i = 0;
				while (cur.moveToNext()) {
					Bookmark bDao = new Bookmark();
					bDao.id = cur.getInt(BOOKMARK_ID_INDEX);
					bDao.bookId = cur.getString(BOOKMARK_BOOK_ID_INDEX);
					bDao.text = cur.getString(BOOKMARK_TEXT_INDEX);
					bDao.chapter = cur.getString(BOOKMARK_CHAPTER_INDEX);
					bDao.paragraph = cur.getInt(BOOKMARK_PARAGRAPH_INDEX);
					bDao.word = cur.getInt(BOOKMARK_WORD_INDEX);
					bDao.percentage = cur.getFloat(BOOKMARK_PERCENTAGE_INDEX);
					bDao.creationTime = cur.getLong(BOOKMARK_CREATION_TIME_INDEX);
					bDao.modificationTime = cur.getLong(BOOKMARK_MODIFICATION_TIME_INDEX);
					dao[i] = bDao;
					i++;
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return dao;
	}

	/**
	 * Delete all the book notes for the book.
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 */
	public static void deleteNotes(Context context, String accountName,
			String bookId) {
		String where = buildWhereClause("account_name",
				accountName, "book_id", bookId);

		context.getContentResolver().delete(BookTags.CONTENT_URI,
				where, null);
	}

	/**
	 * Get all the notes from database.
	 * 
	 * @param context
	 *            Application context.
	 * @param accountName
	 *            User account name.
	 * @param bookId
	 *            Book id.
	 * @return Note dao list.
	 */
	public static BookTag[] getNotes(Context context,
			String accountName, String bookId) {
		BookTag[] dao = null;
		if (context == null) {
			return dao;
		}
		StringBuffer sbWhere = new StringBuffer(20);
		sbWhere.append("account_name").append(" = ?");
		String[] whereArgs;
		if (bookId != null && bookId.length() > 0) {
			sbWhere.append(" and ").append("book_id").append(" = ? ");
			whereArgs = new String[] { String.valueOf(accountName), bookId };
		} else {
			whereArgs = new String[] { String.valueOf(accountName) };
		}
		

		dao = queryNotes(context, sbWhere.toString(), whereArgs);
		return dao;
	}

}
