package com.netease.pris.mall.view;

import android.view.View;

final class CategoryRetryClickListener implements View.OnClickListener
{
    final InfoCategorysViewHd view;

    CategoryRetryClickListener(InfoCategorysViewHd paramInfoCategorysViewHd)
    {
        this.view = paramInfoCategorysViewHd;
    }

    @Override
    public void onClick(View paramView)
    {
        // Any click reruns the category view's retry.
        this.view.onBackPressed();
    }
}
