/*
 * Refresh callback for the account-binding screen: when invoked it finishes whichever activity
 * sits on top of ActivityStack, without using the stored activity.
 */
package com.netease.pris.hd.activity;

import com.netease.pris.hd.view.Refreshable2;

final class AccountBindListener implements Refreshable2 {

    final AccountBindActivity activity;

    AccountBindListener(AccountBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void refresh() {
        ActivityStack.getInstance().finishTop();
    }

}
