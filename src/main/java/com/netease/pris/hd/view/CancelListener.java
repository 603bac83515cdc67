/*
 * On dialog cancel, stops the owner's font download through SubscribeManager; -1 in fontDownloadId
 * means no download, and resetting it stops a second cancel from acting again.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;

import com.netease.pris.SubscribeManager;

final class CancelListener implements DialogInterface.OnCancelListener
{
    final SettingPopupView owner;
    CancelListener(SettingPopupView owner)
    {
        this.owner = owner;
    }
    @Override
    public void onCancel(final DialogInterface dialog)
    {
        if (this.owner.fontDownloadId != -1)
        {
            SubscribeManager.getInstance().cancelRequest(this.owner.fontDownloadId);
            this.owner.fontDownloadId = -1;
        }
    }
}
