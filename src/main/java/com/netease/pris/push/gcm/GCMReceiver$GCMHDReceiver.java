/*
 * Sends GCM broadcasts caught by this receiver to the HD subclass of GCMIntentService by returning
 * that subclass's class name.
 */
package com.netease.pris.push.gcm;

import android.content.Context;

public class GCMReceiver$GCMHDReceiver
        extends GCMReceiver {
    @Override
    protected String getGCMIntentServiceClassName(final Context context) {
        return GCMIntentService$GCMHDIntentService.class.getName();
    }
}
