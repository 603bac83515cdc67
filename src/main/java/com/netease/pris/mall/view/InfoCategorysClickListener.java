/*
 * Click listener that sends any click on its view to the categories view's onBackPressed.
 */
package com.netease.pris.mall.view;

import android.view.View;

final class InfoCategorysClickListener implements View.OnClickListener {

    final InfoCategorysView view;

    InfoCategorysClickListener(InfoCategorysView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.onBackPressed();
    }

}
