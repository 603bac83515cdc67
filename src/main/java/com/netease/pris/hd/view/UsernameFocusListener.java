/*
 * Focus handler for the name field. The name clear button hides when focus leaves and, when focus
 * arrives, shows only if the focused field's text is non-empty.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.widget.TextView;

final class UsernameFocusListener implements android.view.View.OnFocusChangeListener
{

    final AccountRetweetBindView owner;

    UsernameFocusListener(AccountRetweetBindView accountbindview)
    {
        owner = accountbindview;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (!hasFocus)
        {
            owner.nameClearButton.setVisibility(View.GONE);
        } else if (v instanceof TextView)
        {
            TextView textview = (TextView) v;
            if (textview.getEditableText().length() > 0)
            {
                owner.nameClearButton.setVisibility(View.VISIBLE);
            } else
            {
                owner.nameClearButton.setVisibility(View.GONE);
            }
        }
    }
}
