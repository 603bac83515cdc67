/*
 * Builds and launches VIEW intents for the app's store page and for web URLs, and checks whether
 * any activity can handle an intent. startActivity throws ActivityNotFoundException when nothing
 * matches, so canResolveIntent lets callers test an intent before launching it.
 */
package com.netease.pris.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class IntentUtil {
    public static Intent getMarketIntent(Context context) {
        Uri marketUri = Uri.parse("market://details?id="
                + context.getPackageName());
        return new Intent(Intent.ACTION_VIEW, marketUri);
    }

    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void openUrlWithZoom(Context context, String url, int zoomLevel) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The zoom level is only attached as an extra; whether it has any effect depends on the
        // activity that receives the intent.
        intent.putExtra("browser.initialZoomLevel", zoomLevel);
        context.startActivity(intent);
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if ((list != null) && (list.size() > 0)) {
            return true;
        }

        return false;
    }
}
