/*
 * Turns a configuration broadcast into a Configuration that carries only an orientation, and hands
 * it to the owning page.
 */
package com.netease.framework.ui.viewpager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

class ConfigurationReceiver extends BroadcastReceiver {

    final BasePage page;

    ConfigurationReceiver(BasePage page) {
        this.page = page;
    }

    public void onReceive(Context context, Intent intent) {
        // When the extra is missing the default is portrait, so such a broadcast is treated as a
        // switch to portrait.
        int orientation = intent.getIntExtra(BasePage.orientationKey,
                Configuration.ORIENTATION_PORTRAIT);
        // A fresh Configuration; only orientation is set, and every other field keeps its default.
        Configuration config = new Configuration();
        config.orientation = orientation;
        page.onConfigurationChanged(config);
    }

}
