/*
 * Runs on the UI handler once the last image of a save-all chain is stored; it dismisses dialog id
 * 0 and shows the all-saved toast.
 */
package com.netease.pris.hd.activity;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.hd.R;

final class SaveSuccessRunnable implements Runnable {

    SaveSuccessRunnable(ImageSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.dismissDialog(0);
        ToastUtil.showToast(callback.activity,
                callback.activity.getString(R.string.pic_save_all_success));
    }

    final ImageSaveCallback callback;
};
