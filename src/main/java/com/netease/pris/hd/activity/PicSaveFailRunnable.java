/*
 * Ends a failed image save: it dismisses dialog 0 on the owning callback's activity and shows the
 * all-failed toast.
 */
package com.netease.pris.hd.activity;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.hd.R;

final class PicSaveFailRunnable implements Runnable
{
    final ImageSaveCallback owner;

    PicSaveFailRunnable(ImageSaveCallback imageSaveCallback)
    {
        owner = imageSaveCallback;
    }

    @Override
    public void run()
    {
        owner.activity.dismissDialog(0);
        String failString = owner.activity.getString(R.string.pic_save_all_fail);
        ToastUtil.showToast(owner.activity, failString);
    }
}
