/*
 * Reacts to content changes by requerying the account manager's weibo cursor, then asking the
 * activity to rebuild its weibo items from it.
 */
package com.netease.pris.hd.activity;

import android.database.ContentObserver;
import android.os.Handler;

class AccountObserver extends ContentObserver {
    final AccountManagerRetweetActivity activity;

    public AccountObserver(AccountManagerRetweetActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        // A missing or closed cursor is not requeried, but the item list is still rebuilt.
        if (activity.weiboCursor != null && !activity.weiboCursor.isClosed())
            activity.weiboCursor.requery();
        activity.refreshWeiboItems();
        super.onChange(selfChange);
    }
}
