/*
 * Starts CoverActivity when run, but only if the static BaseActivity.showingCover flag is still
 * set at that moment. Clearing the flag between posting and running therefore cancels the launch.
 * Before launching, it refreshes WindowSizeManager's visible size from this activity's window.
 */
package com.netease.pris.hd.activity;

import android.content.Intent;

final class CoverLaunchRunnable implements Runnable
{
    final BaseActivity baseActivity;

    @Override
    public void run()
    {
        if(BaseActivity.showingCover)
        {
            WindowSizeManager.getInstance().updateVisibleSize(baseActivity);
            Intent intent = new Intent(baseActivity, CoverActivity.class);
            baseActivity.startActivity(intent);
        }
    }

    CoverLaunchRunnable(BaseActivity baseactivity)
    {
        super();
        baseActivity = baseactivity;
    }
}
