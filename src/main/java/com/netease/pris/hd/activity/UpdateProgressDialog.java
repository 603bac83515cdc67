/*
 * Progress dialog for PRISActivityUpdate that turns a Back key release during a download into a
 * stop request. On Back while the activity's isDownloading flag is set, it sends code 4 to the
 * activity's handler and resets its bar to 0, then lets ProgressDialog handle the key as usual.
 */
package com.netease.pris.hd.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

import com.netease.logging.Logger;

final class UpdateProgressDialog extends ProgressDialog {

    final PRISActivityUpdate activity;

    UpdateProgressDialog(PRISActivityUpdate activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (PRISActivityUpdate.DEBUG) {
            Logger.debug(PRISActivityUpdate.LOG_TAG, "onKeyUp called, isStartUpdate == " + activity.isDownloading + ", keyCode == " + keyCode);
        }
        if (activity.isDownloading && KeyEvent.KEYCODE_BACK == keyCode) {
            if (PRISActivityUpdate.DEBUG) {
                Logger.debug(PRISActivityUpdate.LOG_TAG, "enter dismiss dialog paragraph");
            }
            // stop the running update
            activity.handler.sendEmptyMessage(4);
            this.setProgress(0);
        }
        return super.onKeyUp(keyCode, event);
    }

}
