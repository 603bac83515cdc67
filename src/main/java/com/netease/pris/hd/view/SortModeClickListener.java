/*
 * Handles a pick in the home-page sort mode dialog, where position 0 means custom and 1 means
 * latest-first. The pick is compared with the stored HOME_PAGE_SORT_MODE, which defaults to 0.
 * Only a pick that differs from the stored mode updates the label and calls homeModeCallback with
 * 2 or 3. The preference is not written here, and the dialog is dismissed for every pick.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;
import android.util.Log;

import com.netease.pris.hd.R;
import com.netease.pris.hd.app.ConfigPreferences;

final class SortModeClickListener implements DialogInterface.OnClickListener
{
    final SettingPopupView owner;
    SortModeClickListener(SettingPopupView owner)
    {
        this.owner = owner;
    }
    @Override
    public void onClick(final DialogInterface dialog, final int which)
    {
        Log.d("TAG", "step 103");
        int mode = this.owner.preferences.getInt(
            ConfigPreferences.HOME_PAGE_SORT_MODE, 0);
        Log.d("TAG", "mode:" + mode);
        switch (which)
        {
        case 0:
            if (mode != 0)
            {
                this.owner.sortModeText
                    .setText(R.string.setting_home_page_sort_mode_custom);
                if (this.owner.homeModeCallback != null)
                {
                    this.owner.homeModeCallback.onIndexChanged(2);
                }
            }
            break;
        case 1:
            // For example, stored 0 with pick 1 sets the latest-first label and sends 3, while
            // pick 0 with stored 0 changes nothing.
            if (mode != 1)
            {
                this.owner.sortModeText
                    .setText(R.string.setting_home_page_sort_mode_latest_first);
                if (this.owner.homeModeCallback != null)
                {
                    this.owner.homeModeCallback.onIndexChanged(3);
                }
            }
            break;
        }
        dialog.dismiss();
    }
}
