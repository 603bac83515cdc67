/*
 * Contract implemented by ViewpagerBaseView and used to forward calls to its child pages: pause,
 * reset, saving and restoring state, configuration changes, key events and tab selection; the
 * boolean methods report whether the call was handled.
 */
package com.netease.framework.ui.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public interface ViewpagerCallback {
    public void onPageReset();

    public void restoreState(Bundle savedState);

    /* 设备方向变化 */
    public boolean handleConfigurationChange(Configuration newConfig);

    public boolean onKeyEvent(KeyEvent e);

    public void dispatchConfigurationChanged(Configuration config);

    public boolean onSelectTab(int tabIndex);

    public void onPause();

    public Bundle saveState();
}
