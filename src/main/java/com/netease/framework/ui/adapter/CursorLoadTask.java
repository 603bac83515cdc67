package com.netease.framework.ui.adapter;

import android.database.Cursor;
import android.os.AsyncTask;

import com.netease.pris.storage.SubscribeCache;

/**
 * Queries on a background thread and delivers on the UI thread; without an adapter only the
 * callback sees the cursor.
 */
public class CursorLoadTask extends AsyncTask<Void, Void, Cursor> {
    private MultiItemCursorAdapter adapter;
    private String query;
    private CursorCallback callback;

    public CursorLoadTask(String query, CursorCallback callback) {
        this(null, query, callback);
    }

    public CursorLoadTask(MultiItemCursorAdapter adapter, String query,
            CursorCallback callback) {
        this.adapter = adapter;
        this.query = query;
        this.callback = callback;
    }

    public static void load(MultiItemCursorAdapter adapter, String sql,
            CursorCallback callback) {
        new CursorLoadTask(adapter, sql, callback).execute();
    }

    protected Cursor queryInBackground(Void... params) {
        Cursor cursor = SubscribeCache.queryByUrlHash(query);
        // getCount makes the cursor run its query here, rather than on first use on the UI thread.
        if (cursor    != null)
            cursor.getCount();
        return cursor;
    }

    protected void deliverResult(Cursor cursor) {
        // setCursor closes the adapter's previous cursor.
        if (adapter != null)
            adapter.setCursor(cursor);

        if (callback != null)
            callback.onCursorLoaded(cursor);
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return queryInBackground(params);
    }

    @Override
    protected void onPostExecute(Cursor result) {
        deliverResult(result);
    }
}
