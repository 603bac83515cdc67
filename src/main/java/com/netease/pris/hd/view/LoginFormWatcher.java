/*
 * Text watcher that keeps the bind form in step with what is typed. The name clear button shows
 * only while the edited text is non-empty. Bind and cancel are enabled together only when the name
 * is valid and the password is non-empty.
 */
package com.netease.pris.hd.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class LoginFormWatcher implements TextWatcher
{
    final AccountRetweetBindView owner;

    LoginFormWatcher(AccountRetweetBindView accountbindview)
    {
        owner = accountbindview;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Visibility follows the text of the field this watcher is attached to; for example,
        // deleting the last character hides the clear button.
        if (s.length() > 0)
        {
            owner.nameClearButton.setVisibility(View.VISIBLE);
        } else
        {
            owner.nameClearButton.setVisibility(View.GONE);
        }
        // Both fields are read again on every change, so an edit in either field re-evaluates the
        // pair.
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
