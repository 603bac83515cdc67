/*
 * Reacts to text edits in the owning bind view. The password clear button is shown only while the
 * edited text is non-empty, and the bind and cancel buttons are enabled only while the name passes
 * the email check and the password passes the password check.
 */
package com.netease.pris.hd.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class BindTextWatcher implements TextWatcher {
    final YoudaoBindView owner;

    BindTextWatcher(YoudaoBindView owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            owner.passwordClearButton.setVisibility(View.VISIBLE);
        } else {
            owner.passwordClearButton.setVisibility(View.GONE);
        }

        // Both values are read from their inputs rather than from s, so the check holds whichever
        // field changed; the cancel button follows the same check as the bind button.
        if (owner.isEmailValid(
                owner.nameInput.getEditableText().toString())
                && owner.isValidPassword(
                        owner.passwordInput.getEditableText().toString())) {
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
