/*
 * Handles focus changes on the password field: it toggles the password clear button, rechecks
 * whether bind and cancel can be used, and warns when the name is invalid. Moving focus into the
 * password field is the point where the name is checked and reported, since the name's own focus
 * listener shows no warning.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.hd.R;

final class BindPasswordFocusListener implements View.OnFocusChangeListener
{

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // On focus loss only the clear button changes; button states and the warning are left as
        // they were.
        if (!hasFocus)
        {
            owner.passwordDeleteButton.setVisibility(View.GONE);
        }
        else
        {
            if (v instanceof TextView)
            {
                TextView tv = (TextView)v;
                if (tv.getEditableText().length() > 0)
                {
                    owner.passwordDeleteButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    owner.passwordDeleteButton.setVisibility(View.GONE);
                }
                // The same gate as the text watchers, repeated so the buttons match the inputs
                // even when focus arrives without an edit.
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
                // This toast appears on every focus gain while the name is invalid, for example
                // each time the user taps back into the password field.
                if (!owner.isValidAccount(owner.nameInput.getEditableText().toString()))
                {
                    ToastUtil.showToast(owner.context, R.string.login_name_invalid);
                }
            }
        }
    }
    
    BindPasswordFocusListener(final InfoCustomBindYoudaoView owner)
    {
        this.owner = owner;
    }

    final InfoCustomBindYoudaoView owner;
}
