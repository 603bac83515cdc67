/*
 * Drives two content providers only through the application's ContentResolver. The book test
 * inserts, updates, reads and deletes one row, matched by account name and book id. The
 * temporary-article test checks counts per source hash before and after one insert and one delete.
 */
package com.netease.pris.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.netease.pris.provider.tmp.TmpArticleContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The book and temporary-article providers answer through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {

	/**
	 * Returns the row count and always closes the cursor, even if getCount throws, so no assertion
	 * leaves a cursor open.
	 */
	private static int count(Cursor c) {
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void bookRowsAreInsertedQueriedUpdatedAndDeleted() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(BookContract.ACCOUNT_NAME, "reader@example.com");
		v.put(BookContract.BOOK_ID, "b-lake");
		v.put(BookContract.DOWNLOAD_PRECENTAGE, 40);
		// The URI returned for the new row must be under the table URI, for example the content
		// URI followed by a row id.
		Uri row = cr.insert(BookContract.CONTENT_URI, v);
		assertTrue(row.toString().startsWith(BookContract.CONTENT_URI.toString()));

		String where = BookContract.ACCOUNT_NAME + "=? AND " + BookContract.BOOK_ID + "=?";
		String[] args = {"reader@example.com", "b-lake"};
		ContentValues done = new ContentValues();
		done.put(BookContract.DOWNLOAD_PRECENTAGE, 100);
		// The update must match exactly one row, which shows the account-and-book selection
		// singles out the inserted book.
		assertEquals(1, cr.update(BookContract.CONTENT_URI, done, where, args));
		// Only the percentage column is projected, so column 0 is the updated value, 100.
		Cursor c = cr.query(BookContract.CONTENT_URI, new String[] {BookContract.DOWNLOAD_PRECENTAGE}, where, args, null);
		assertTrue(c.moveToFirst());
		assertEquals(100, c.getInt(0));
		c.close();

		assertEquals(1, cr.delete(BookContract.CONTENT_URI, where, args));
		// After the delete the same selection must find no rows.
		assertEquals(0, count(cr.query(BookContract.CONTENT_URI, null, where, args, null)));
	}

	@Test
	public void temporaryArticlesAreKeptPerSource() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// The source is stored as the int hash of its id, and the selection argument passes that
		// same hash as text.
		String[] source = {String.valueOf("s-provider-test".hashCode())};
		// Counts are measured against the rows already present for this hash, so earlier rows do
		// not break the checks.
		int before = count(cr.query(TmpArticleContract.CONTENT_URI, null, "sub_id_hash=?", source, null));
		ContentValues v = new ContentValues();
		v.put("uid", "a-provider-test");
		v.put("sub_id_hash", "s-provider-test".hashCode());
		cr.insert(TmpArticleContract.CONTENT_URI, v);
		assertEquals(before + 1, count(cr.query(TmpArticleContract.CONTENT_URI, null, "sub_id_hash=?", source, null)));
		// The delete goes by uid and must remove only the row inserted here, bringing the count
		// back to its starting value.
		assertEquals(1, cr.delete(TmpArticleContract.CONTENT_URI, "uid=?", new String[] {"a-provider-test"}));
		assertEquals(before, count(cr.query(TmpArticleContract.CONTENT_URI, null, "sub_id_hash=?", source, null)));
	}
}
