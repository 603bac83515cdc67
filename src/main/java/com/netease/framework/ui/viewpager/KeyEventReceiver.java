/*
 * Rebuilds a KeyEvent from the "action" and "code" extras of a broadcast and passes it to the
 * owning page's onKeyEvent.
 */
package com.netease.framework.ui.viewpager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

class KeyEventReceiver extends BroadcastReceiver {

    final BasePage page;

    KeyEventReceiver(BasePage page) {
        this.page = page;
    }

    public void onReceive(Context context, Intent intent) {
        // Missing extras default to a back-key release. BasePage finishes the activity for that
        // event when the view does not handle it.
        int act = intent.getIntExtra("action", KeyEvent.ACTION_UP);
        int key = intent.getIntExtra("code", KeyEvent.KEYCODE_BACK);
        KeyEvent evt = new KeyEvent(act, key);
        page.onKeyEvent(evt);
    }

}
