/*
 * Focus handler for the password field that hides its clear button when focus leaves. When focus
 * arrives, it shows the clear button only for non-empty text and recomputes whether bind and
 * cancel are enabled.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.hd.R;

final class PasswordFocusListener implements android.view.View.OnFocusChangeListener
{

    final AccountRetweetBindView owner;

    PasswordFocusListener(AccountRetweetBindView accountbindview)
    {
        owner = accountbindview;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (!hasFocus)
        {
            owner.passwordClearButton.setVisibility(View.GONE);
        } else if (v instanceof TextView)
        {
            TextView textview = (TextView) v;
            // Reads the focused view's own text, so the clear button reflects the field that
            // gained focus.
            if (textview.getEditableText().length() > 0)
            {
                owner.passwordClearButton.setVisibility(View.VISIBLE);
            } else
            {
                owner.passwordClearButton.setVisibility(View.GONE);
            }
            // Same rule as the text watchers: both buttons are enabled only when the name is valid
            // and the password is non-empty.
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
            // Every time the password field gains focus with an invalid name, a toast appears;
            // with an empty password and a valid name the buttons stay disabled but no toast is
            // shown.
            if (!owner.isValidName(owner.nameEdit.getEditableText().toString()))
            {
                ToastUtil.showToast(owner.context, R.string.login_name_invalid);
            }
        }
    }
}
