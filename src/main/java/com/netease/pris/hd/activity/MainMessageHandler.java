/*
 * Switches the main screen between its download button and an animated downloading icon according
 * to the message code. Each swap first checks current visibility, so repeating a code whose state
 * is already shown changes no views.
 */
package com.netease.pris.hd.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.netease.pris.hd.app.PrisHDApp;

final class MainMessageHandler extends Handler {
    final MainActivity activity;

    MainMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // Codes 1 and 9 show the downloading indicator, the others restore the download button
        switch (message.what) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // The icon's animation is stopped before the icon is hidden and the button shown
                // again.
                if (activity.downloadIcon.getVisibility() == View.VISIBLE) {
                    activity.downloadIcon.stopAnimation();
                    activity.downloadIcon.setVisibility(View.GONE);
                    activity.downloadButton.setVisibility(View.VISIBLE);
                }
                // Code 8 also stops the offline service, whether or not the views were swapped.
                if (message.what == 8) {
                    PrisHDApp.getInstance().stopOfflineService();
                }
                break;
            case 1:
            case 9:
                if (activity.downloadButton.getVisibility() == View.VISIBLE) {
                    activity.downloadButton.setVisibility(View.GONE);
                    activity.downloadIcon.setVisibility(View.VISIBLE);
                    activity.downloadIcon.startAnimation();
                }
                break;
            // Unknown codes change no views and go straight to the base handler.
            default:
                break;
        }
        super.handleMessage(message);
    }
}
