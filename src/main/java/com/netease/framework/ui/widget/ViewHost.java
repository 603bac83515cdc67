package com.netease.framework.ui.widget;

import android.view.View;

/**
 * The screen that hosts container pages: takes their events, their header view and mode switches.
 */
public interface ViewHost {

	void onHostEvent(int type, Object data);

	void setHeaderView(View headerView);

	void switchMode(int mode);
}
