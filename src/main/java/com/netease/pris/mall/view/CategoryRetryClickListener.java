/*
 * A click, from any view, calls the category view's onBackPressed.
 */
package com.netease.pris.mall.view;

import android.view.View;

final class CategoryRetryClickListener implements View.OnClickListener
{
    final InfoCategorysViewHd view;

    CategoryRetryClickListener(InfoCategorysViewHd view)
    {
        this.view = view;
    }

    @Override
    public void onClick(View paramView)
    {
        this.view.onBackPressed();
    }
}
