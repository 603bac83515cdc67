/*
 * Does for the password field what the name watcher does: each edit shows the password clear
 * button when text is present, and recomputes the bind and cancel button states from both fields.
 */
package com.netease.pris.hd.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class BindPasswordTextWatcher implements TextWatcher
{

    @Override
    public void afterTextChanged(Editable s)
    {
        // s is the text after the edit, so deleting the last character, going from length 1 to 0,
        // hides the clear button.
        if (s.length() > 0)
        {
            owner.passwordDeleteButton.setVisibility(View.VISIBLE);
        }
        else
        {
            owner.passwordDeleteButton.setVisibility(View.GONE);
        }
        // Reads both inputs through the owner instead of s because enabling depends on the pair; a
        // valid password with an invalid name keeps both buttons disabled.
        if (owner.isValidAccount(owner.nameInput.getEditableText().toString()) && owner.isPasswordValid(owner.passwordInput.getEditableText().toString()))
        {
            owner.bindButton.setClickable(true);
            owner.bindButton.setEnabled(true);
            owner.cancelButton.setClickable(true);
            owner.cancelButton.setEnabled(true);
        }
        else
        {
            owner.bindButton.setClickable(false);
            owner.bindButton.setEnabled(false);
            owner.cancelButton.setClickable(false);
            owner.cancelButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
    
    BindPasswordTextWatcher(final InfoCustomBindYoudaoView owner)
    {
        this.owner = owner;
    }

    final InfoCustomBindYoudaoView owner;
}
