/*
 * Static shortcuts that forward navigation to activities. They switch the MainActivity singleton
 * to a tab, open topic or subscription detail screens, and show a toast the first time the book
 * city is entered. The first-visit flag lives in the SettingsKeys store returned by
 * RequestManager.getListener().
 */
package com.netease.activity.util;

import android.content.Context;
import android.widget.Toast;

import com.netease.activity.settings.SettingsKeys;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.MainActivity;
import com.netease.pris.hd.activity.SubscribeDetailsActivity1;
import com.netease.pris.hd.activity.TopicActivity;
import com.netease.pris.hd.app.ConfigPreferences;

public class Navigation {

    public static void refreshMain() {
        MainActivity.getInstance().switchToBookTab();
    }

    /**
     * A missing flag reads as true, so the toast appears on the first call. The flag is then
     * stored as false, so later calls show nothing.
     */
    public static void showBookCityTip(final Context context) {
        SettingsKeys settings = RequestManager.getListener();
        if (settings.getBoolean(ConfigPreferences.FIRST_ENTER_BOOK_CITY, true)) {
            Toast.makeText(context, R.string.first_enter_book_city_tip_text, Toast.LENGTH_SHORT).show();
            settings.putBoolean(ConfigPreferences.FIRST_ENTER_BOOK_CITY, false);
        }
    }

    public static void openTopic(Context context, Subscribe subscribe) {
        TopicActivity.openTopic(context, subscribe);
    }

    public static void openSubscribeDetails(Context context, Subscribe subscribe, boolean fromSub) {
        SubscribeDetailsActivity1.openSubscribeWithFlag(context, subscribe, fromSub);
    }

    public static void reloadMain() {
        MainActivity.getInstance().switchToSubscribeTab();
    }
}
