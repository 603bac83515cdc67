/*
 * Suggestion click handler that runs a search for the clicked suggestion text and re-enables the
 * suggestion adapter. It then copies the text into the search box and puts the caret after its
 * last character.
 */
package com.netease.pris.mall.view;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final InfoSearchView searchView;

    SearchItemClickListener(InfoSearchView searchView) {
        this.searchView = searchView;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Out-of-range positions are ignored before getItem is called.
        if (position < 0 || position >= searchView.suggestAdapter.getCount())
        {
            return;
        }
        
        String strText = (String)searchView.suggestAdapter.getItem(position);
        Log.v (InfoSearchView.TAG, "strText = " + strText);
        searchView.search(strText);
        searchView.suggestAdapter.setEnabled(true);
        searchView.searchInput.setText(strText);
        searchView.searchInput.setSelection(strText == null ? 0 : strText.length());
    }
}
