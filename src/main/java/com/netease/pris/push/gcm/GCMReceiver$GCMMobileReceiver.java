/*
 * Sends GCM broadcasts caught by this receiver to the mobile subclass of GCMIntentService by
 * returning that subclass's class name.
 */
package com.netease.pris.push.gcm;

import android.content.Context;

public class GCMReceiver$GCMMobileReceiver
        extends GCMReceiver {
    @Override
    protected String getGCMIntentServiceClassName(final Context context) {
        return GCMIntentService$GCMMobileIntentService.class.getName();
    }
}
