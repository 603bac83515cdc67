/*
 * Shows the owner's name clear button only while the focused text field holds text, and hides it
 * when focus leaves. If a non-TextView gains focus, the button stays as it was.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.widget.TextView;

final class ClearButtonFocusListener implements View.OnFocusChangeListener {
    final YoudaoBindView owner;

    ClearButtonFocusListener(YoudaoBindView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            owner.nameClearButton.setVisibility(View.GONE);
        } else if (v instanceof TextView) {
            if (((TextView)v).getEditableText().length() > 0) {
                owner.nameClearButton.setVisibility(View.VISIBLE);
            } else {
                owner.nameClearButton.setVisibility(View.GONE);
            }
        }
    }
}
