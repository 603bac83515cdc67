/*
 * Splash screen that shows the welcome layout, registers the request manager's default listener
 * and runs WelcomeCoverRunnable after 2000 ms.
 */
package com.netease.pris.hd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.netease.pris.transaction.RequestManager;
import com.netease.pris.hd.R;
import com.netease.pris.hd.app.PrisHDApp;

public class WelcomeActivity extends FullScreenActivity{
    private static final String TAG = "WelcomeActivity";

    @Override
    public void restoreState(Bundle args) {
        super.restoreState(args);
        setContentView(R.layout.welcome);
        RequestManager.getInstance().registerDefaultListener();
        new Handler().postDelayed(new WelcomeCoverRunnable(this), 2000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks ActivityStack to finish all activities and exits the app instead of going
        // back; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityStack.getInstance().finishAll();
            PrisHDApp.getInstance().exitApp();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
