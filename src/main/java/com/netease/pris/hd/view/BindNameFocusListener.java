/*
 * Shows the owner's name-clear button while the focused field holds text, and hides it when focus
 * leaves.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.widget.TextView;

final class BindNameFocusListener implements View.OnFocusChangeListener
{

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Losing focus hides the button even if text remains, so only the focused field offers
        // clearing.
        if (!hasFocus)
        {
            owner.nameDeleteButton.setVisibility(View.GONE);
        }
        else
        {
            // A focused view that is not a TextView leaves the button's visibility unchanged.
            if (v instanceof TextView)
            {
                TextView tv = (TextView)v;
                if (tv.getEditableText().length() > 0)
                {
                    owner.nameDeleteButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    owner.nameDeleteButton.setVisibility(View.GONE);
                }
            }
        }
    }
    
    BindNameFocusListener(final InfoCustomBindYoudaoView owner)
    {
        this.owner = owner;
    }

    final InfoCustomBindYoudaoView owner;
}
