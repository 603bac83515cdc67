/*
 * Maps a seek bar, read as 0 to 100, to the activity window's screen brightness. The value is
 * applied live while the user drags, and again on release, when the raw progress is also saved to
 * the config cache under LIGHT.
 */
package com.netease.pris.hd.book.activity;

import android.view.WindowManager;
import android.widget.SeekBar;

import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;

final class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

    final ReadBookActivity activity;
    
    BrightnessSeekListener(ReadBookActivity activity) {
        this.activity = activity;
    }
    
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (fromUser) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // The minimum is 20 out of 255, so the screen never goes fully dark. For example,
            // progress 0 gives 20/255 ≈ 0.078, progress 50 gives 137.5/255 ≈ 0.54, and progress
            // 100 gives 1.0.
            float brightness = (20f + 235f * progress / 100f) / 255;
            lp.screenBrightness = brightness;
            activity.getWindow().setAttributes(lp);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        float brightness = (20f + 235f * progress / 100f) / 255;
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
        // The setting is persisted only when tracking stops, so each drag writes it once rather
        // than on every step.
        PrisHDApp.getInstance().getConfigCache().putInt(
                ConfigPreferences.LIGHT, progress);
    }

}
