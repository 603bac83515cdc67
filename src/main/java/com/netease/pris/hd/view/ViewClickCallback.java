/*
 * Callback that receives a parent view when a click is reported.
 */
package com.netease.pris.hd.view;

import android.view.View;

public interface ViewClickCallback {
    void onViewClick(View parentView);
}
