/*
 * Loads one boutique tab's cursor off the UI thread with AsyncTask and hands it to that tab's
 * adapter in onPostExecute.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;
import android.os.AsyncTask;

import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.mall.view.adapter.InfoBoutiqueAdapter;

class InfoBoutiqueLoadTask extends AsyncTask {

    final InfoBoutiqueView boutique;
    private int            position = -1;

    public InfoBoutiqueLoadTask(InfoBoutiqueView boutique, int position) {
        super();
        this.boutique = boutique;
        this.position = position;
    }

    protected Cursor loadCursor(Void... params) {
        int usePosition = this.position;
        // With a banner the first child is skipped, so position 2 reads child 3.
        if (boutique.hasBanner) {
            usePosition++;
        }
        Cursor cursor = null;
        // An index out of range yields a null cursor, which is still passed on.
        if (usePosition >= 0 && usePosition < boutique.category.getChildren().length) {
            cursor = SubscribeCache.queryByUrlHash(boutique.category.getChildren()[usePosition].getUrl());
            if (cursor != null) {
                // runs the query here, off the UI thread
                cursor.getCount();
            }
        }
        return cursor;
    }

    protected void showCursor(Cursor cursor) {
        if (boutique.adapters != null) {
            // Adapters are looked up by the unshifted position.
            InfoBoutiqueAdapter adapter = (InfoBoutiqueAdapter) boutique.adapters.get(position);
            if (adapter != null) {
                adapter.setCursor(cursor);
            }
            // Runs even when no adapter was found for the position.
            boutique.loadAdapter(position, cursor);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadCursor();
    }

    @Override
    protected void onPostExecute(Object result) {
        showCursor((Cursor)result);
    }

}
