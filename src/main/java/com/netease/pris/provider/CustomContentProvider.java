package com.netease.pris.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.netease.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CustomContentProvider extends ContentProvider {

	static final String TAG = "CustomContentProvider";

	/**
	 * The order must match the addRow call in query: display name first, then size.
	 */
	private static final String[] FILE_PROJECTION = {
			OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

	/**
	 * The authority we use to get to our data.
	 */
	static final String AUTHORITY = "custom_android_pad_authority";

	static final String LOG_FILE_PATH = "log_file";

	public static final Uri LOG_FILE_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + LOG_FILE_PATH);

	static final String BITMAP_PATH = "bitmap";

	public static final Uri BITMAP_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + BITMAP_PATH);

	static final int MATCH_LOG_FILE = 0;

	static final int MATCH_BITMAP = 1;

	static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, LOG_FILE_PATH + "/*", MATCH_LOG_FILE);
		URI_MATCHER.addURI(AUTHORITY, BITMAP_PATH + "/*", MATCH_BITMAP);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is deleted, and zero rows are reported.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	/**
	 * Resolves a log file name against the log directory; returns null if the
	 * result lies outside that directory.
	 */
	private static File resolveLogFile(String dir, String segment) {
		// dir is joined as a string, so it needs a trailing separator: "/data/logs/" plus "a.log"
		// gives "/data/logs/a.log".
		File file = new File(dir + segment);
		try {
			// Canonicalizing a child of dir and taking its parent gives dir's own canonical form,
			// with links and dot segments resolved the same way as for file.
			File base = new File(dir + "x").getCanonicalFile().getParentFile();
			if (base == null)
				return null;
			String basePath = base.getPath();
			// The trailing separator stops a sibling such as "/data/logs2/a.log" from passing a
			// prefix test against "/data/logs".
			if (!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
			// Example: the segment "../x" gives the canonical path "/data/x", which lacks the
			// prefix "/data/logs/", so the method returns null.
			if (!file.getCanonicalPath().startsWith(basePath))
				return null;
		} catch (IOException e) {
			// If canonicalization fails, the name is rejected.
			return null;
		}
		return file;
	}

	/**
	 * Opens a log file read-only; other URIs go to the default implementation.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		ParcelFileDescriptor pdf = null;
		// The requested mode is not checked for log files; they always open read-only.
		switch (URI_MATCHER.match(uri)) {
		case MATCH_LOG_FILE: {
			String dir = Logger.getLogDirectory();
			String segment = uri.getLastPathSegment();
			File file = resolveLogFile(dir, segment);
			// A rejected or missing file leaves pdf null, so the caller gets null rather than a
			// FileNotFoundException.
			if (file != null && file.exists())
				pdf = ParcelFileDescriptor.open(file,
						ParcelFileDescriptor.MODE_READ_ONLY);
		}
			break;
		default:
			// BITMAP_URI matches also land here, because they have no case of their own.
			pdf = super.openFile(uri, mode);
			break;
		}
		return pdf;
	}

	/**
	 * Returns name and size of a log file, or null if it does not exist.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		MatrixCursor cursor = null;
		// projection, selection, selectionArgs and sortOrder are ignored; only the URI decides the
		// result.
		switch (URI_MATCHER.match(uri)) {
		case MATCH_LOG_FILE: {
			String dir = Logger.getLogDirectory();
			String segment = uri.getLastPathSegment();
			File file = resolveLogFile(dir, segment);
			if (file != null && file.exists()) {
				cursor = new MatrixCursor(FILE_PROJECTION);
				// file.length() is the size in bytes, placed under OpenableColumns.SIZE.
				cursor.addRow(new Object[] { file.getName(), file.length() });
			}
		}
			break;
		}
		// Returns null for a missing or rejected log file and for any URI that is not a log-file
		// URI.
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
