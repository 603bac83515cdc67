/*
 * Reads and writes message centre rows through the content resolver; every query, update and
 * delete except getMaxMsgId is limited to the account RequestManager reports. Unread rows have
 * read set to 0 and read rows 1. insert stores a message both as JSON in the push column and as
 * its text in the message column. Cursors opened here are closed here, except the one queryUnread
 * returns, which its caller must close.
 */
package com.netease.pris.notify;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.netease.pris.provider.MsgCenter;
import com.netease.pris.transaction.RequestManager;

/**
 * The message centre's messages of the current account, in the msgcenter table.
 */
public class MessageStore {

	/**
	 * Order matters: pushIdColumn and pushColumn index into this projection.
	 */
	static final String[] PROJECTION = { MsgCenter._ID, MsgCenter.PUSH_ID, MsgCenter.PUSH };

	/** columns of the cursors queryUnread returns */
	public static final int pushIdColumn = 1;
	public static final int pushColumn = 2;

	static String account() {
		return RequestManager.getInstance().getUserAccountOrDefault();
	}

	public static Cursor queryUnread(Context context) {
		return context.getContentResolver().query(MsgCenter.CONTENT_URI, PROJECTION,
				MsgCenter.ACCOUNT + "=? AND " + MsgCenter.READ + "=0", new String[] { account() },
				MsgCenter._ID + " ASC");
	}

	public static int countUnread(Context context) {
		Cursor c = queryUnread(context);
		// A null cursor from the provider counts as no unread messages.
		if (c == null) {
			return 0;
		}
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** Marks one message read, or all of the account's when pushId is null. */
	public static void markRead(Context context, String pushId) {
		ContentValues values = new ContentValues();
		values.put(MsgCenter.READ, 1);
		if (pushId == null) {
			context.getContentResolver().update(MsgCenter.CONTENT_URI, values,
					MsgCenter.ACCOUNT + "=?", new String[] { account() });
		} else {
			context.getContentResolver().update(MsgCenter.CONTENT_URI, values,
					MsgCenter.ACCOUNT + "=? AND " + MsgCenter.PUSH_ID + "=?", new String[] { account(), pushId });
		}
	}

	/** Removes the messages that have been read. */
	public static void deleteOldRead(Context context) {
		context.getContentResolver().delete(MsgCenter.CONTENT_URI,
				MsgCenter.ACCOUNT + "=? AND " + MsgCenter.READ + "=1", new String[] { account() });
	}

	public static void insert(Context context, String msgId, PushMessage message) {
		ContentValues values = new ContentValues();
		values.put(MsgCenter.ACCOUNT, account());
		values.put(MsgCenter.MSG_ID, msgId);
		values.put(MsgCenter.PUSH_ID, message.pushId);
		values.put(MsgCenter.PUSH, message.toJson());
		values.put(MsgCenter.MESSAGE, message.message);
		// New rows always start unread, so queryUnread and countUnread include them until markRead
		// runs.
		values.put(MsgCenter.READ, 0);
		context.getContentResolver().insert(MsgCenter.CONTENT_URI, values);
	}

	/** The highest message id stored, or null. */
	public static String getMaxMsgId(Context context) {
		Cursor c = context.getContentResolver().query(MsgCenter.CONTENT_URI,
				new String[] { MsgCenter.MSG_ID }, null, null,
				"CAST(" + MsgCenter.MSG_ID + " AS INTEGER) DESC");
		if (c == null) {
			return null;
		}
		try {
			// An empty result gives null.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
