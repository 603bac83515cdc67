package com.netease.pris.hd.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows how many of the maxLength characters are left for the forward text, in the error colour
 * once the text is too long.
 */
final class ContentTextWatcher implements TextWatcher {
    final RetweetPopuView owner;

    ContentTextWatcher(RetweetPopuView owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int left = owner.maxLength - s.length();
        owner.inputRemainText.setText(String.valueOf(left));
        owner.inputRemainText.setTextColor(left < 0 ? owner.textColorError : owner.textColorNormal);
    }
}
