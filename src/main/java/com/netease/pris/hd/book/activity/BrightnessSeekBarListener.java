/*
 * Applies the cartoon reader's brightness slider to its window and stores the slider position in
 * the config cache under ConfigPreferences.LIGHT.
 */
package com.netease.pris.hd.book.activity;

import android.view.WindowManager;
import android.widget.SeekBar;

import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;

final class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    BrightnessSeekBarListener(ReadCartoonActivity bookActivity) {
        this.activity = bookActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        float value;
        WindowManager.LayoutParams params;

        // Only user drags are stored and applied; progress set from code changes nothing.
        if (fromUser) {
            // 将进度记录到预置中
            PrisHDApp.getInstance().getConfigCache()
                    .putInt(ConfigPreferences.LIGHT, progress);
            params = this.activity.getWindow().getAttributes();

            // 这里亮度调整到比较合适,不会太亮也不会太暗
            value = progress / 100f * 235f + 20f;
            // Progress 0 to 100 maps to 20 to 255 and then to a brightness of about 0.08 to 1.0;
            // progress 50 gives 137.5 / 255, about 0.54.
            params.screenBrightness = value / 255f;
            this.activity.getWindow().setAttributes(params);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    final ReadCartoonActivity activity;
}
