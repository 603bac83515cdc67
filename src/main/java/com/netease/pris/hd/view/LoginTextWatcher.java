/*
 * After every text change, keeps the name clear button visible only while the edited text is
 * non-empty, then recomputes the bind and cancel button state. Only afterTextChanged does any
 * work.
 */
package com.netease.pris.hd.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class LoginTextWatcher implements TextWatcher {
    final YoudaoBindView owner;

    LoginTextWatcher(YoudaoBindView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s is the text of whichever field this watcher is attached to. The button check below
        // always reads both fields from the owner, whichever one changed.
        if (s.length() > 0) {
            owner.nameClearButton.setVisibility(View.VISIBLE);
        } else {
            owner.nameClearButton.setVisibility(View.GONE);
        }
        // Bind and cancel are enabled together only when the name passes isEmailValid and the
        // password passes isValidPassword. Otherwise both are disabled.
        if (owner.isEmailValid(owner.nameInput.getEditableText().toString())
                && owner.isValidPassword(owner.passwordInput.getEditableText().toString())) {
            owner.bindButton.setClickable(true);
            owner.bindButton.setEnabled(true);
            owner.cancelButton.setClickable(true);
            owner.cancelButton.setEnabled(true);
        } else {
            owner.bindButton.setClickable(false);
            owner.bindButton.setEnabled(false);
            owner.cancelButton.setClickable(false);
            owner.cancelButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
