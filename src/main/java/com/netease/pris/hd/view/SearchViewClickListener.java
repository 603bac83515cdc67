/*
 * Dispatches clicks by view id. The search button calls searchIfNotEmpty only while the search
 * field is visible and its text is non-empty. The delete button empties the field, and other ids
 * are ignored.
 */
package com.netease.pris.hd.view;

import android.view.View;

import com.netease.pris.hd.R;

final class SearchViewClickListener implements View.OnClickListener {
    final InfoCustomSelfSearchView owner;

    SearchViewClickListener(InfoCustomSelfSearchView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_custom_search: {
                if (owner.searchEdit.getVisibility() == View.VISIBLE) {
                    String key = owner.searchEdit.getText().toString();

                    if (key != null && !key.equals("")) {
                        owner.searchIfNotEmpty();
                    }
                }
            }
                break;
            case R.id.custom_search_delete:
                owner.searchEdit.setText("");
                break;
            default:
                break;
        }
    }
}
