/*
 * Text watcher that shows the clear button only while the watched edit text is non-empty, and
 * hides it with GONE so it takes no space once the text is emptied. Only afterTextChanged acts,
 * and it checks the field's current text rather than the Editable passed in.
 */
package com.netease.pris.hd.book.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

final class ClearButtonWatcher implements TextWatcher {

    final ReadBookActivity activity;

    final EditText editText;

    final ImageView clearButton;

    ClearButtonWatcher(ReadBookActivity activity, EditText editText,
            ImageView clearButton) {
        this.activity = activity;
        this.editText = editText;
        this.clearButton = clearButton;
    }

    public void afterTextChanged(Editable s) {
        if (editText.getText().length() == 0) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
