/*
 * Acts only on transaction updates from the request layer; every other callback is empty. When an
 * update's request info has retry count 5 and type -1, it checks the owner's check box and stores
 * true under the matching key in the app config cache.
 */
package com.netease.pris.hd.view;

import com.netease.note.core.ApiResult;
import com.netease.note.core.RequestInfo;
import com.netease.note.core.ResponseListener;
import com.netease.note.core.SyncItem;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;

final class SettingsCheckResultListener implements ResponseListener {
    SettingsCheckResultListener(SettingPopupView settingPopupView) {
        owner = settingPopupView;
    }

    SettingPopupView owner;

    @Override
    public void onRequestComplete(int requestId, int accountId, ApiResult result) {
    }

    @Override
    public void onItemUpdate(int requestId, int accountId, SyncItem item) {

    }

    @Override
    public void onTransactionUpdate(int requestId, int accountId,
            RequestInfo item) {
        // A null item is ignored, and both values must match exactly. This listener only ever sets
        // the box to checked and never clears it.
        if (item != null && item.getRetryCount() == 5 && item.getType() == -1) {
            owner.youdaoCheck.setChecked(true);
            PrisHDApp.getInstance().getConfigCache().putBoolean(ConfigPreferences.FAV_YOUDAO, true);
        }
    }

    @Override
    public void onRequestFailed(int requestId, int accountId, ApiResult result) {

    }

    @Override
    public void onItemRemoved(int requestId, int accountId, SyncItem item) {

    }

    @Override
    public void onRequestCancelled(int requestId, int accountId, ApiResult result) {

    }

}
