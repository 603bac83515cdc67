/*
 * Text watcher for the password field. Its clear button is visible only while the password is
 * non-empty. Bind and cancel are enabled together only when the name is valid and the password is
 * non-empty.
 */
package com.netease.pris.hd.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class PasswordTextWatcher implements TextWatcher
{
    final AccountRetweetBindView owner;

    PasswordTextWatcher(AccountRetweetBindView accountbindview)
    {
        owner = accountbindview;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if (s.length() > 0)
        {
            owner.passwordClearButton.setVisibility(View.VISIBLE);
        } else
        {
            owner.passwordClearButton.setVisibility(View.GONE);
        }
        // Both fields are read again, so clearing the password disables both buttons even when the
        // name is valid.
        if (owner.isValidName(owner.nameEdit.getEditableText().toString())
                && owner.isNotEmpty(owner.passwordEdit.getEditableText().toString()))
        {
            owner.bindButton.setClickable(true);
            owner.bindButton.setEnabled(true);
            owner.cancelButton.setClickable(true);
            owner.cancelButton.setEnabled(true);
        } else
        {
            owner.bindButton.setClickable(false);
            owner.bindButton.setEnabled(false);
            owner.cancelButton.setClickable(false);
            owner.cancelButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
