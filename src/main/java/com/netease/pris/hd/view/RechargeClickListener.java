/*
 * Opens the recharge form page in a browser for the current user. The template's "%n" placeholder
 * is replaced with the user account, or the default account, before the url is opened.
 */
package com.netease.pris.hd.view;

import android.view.View;

import com.netease.pris.transaction.RequestManager;
import com.netease.pris.util.IntentUtil;

final class RechargeClickListener implements View.OnClickListener {
    final AccountRetweetInfoView owner;

    RechargeClickListener(AccountRetweetInfoView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String url = "https://books.example/urs.do?operation=form&user_email=%n&url=https%3A%2F%2Fbooks.example%2Frecharge.do%3Foperation%3Dform%26mobile_pay%3Dtrue%26v_required%3D";
        // Only the literal "%n" is replaced; the template's other percent escapes never contain
        // that sequence.
        url = url.replace("%n", RequestManager.getInstance()
                .getUserAccountOrDefault());
        IntentUtil.openUrl(owner.getContext(), url);
    }
}
