package com.netease.pris.push.gcm;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Dummy {@link GCMBroadcastReceiver} to facilitate receiving GCM broadcast
 * messages.
 *
 */
public class GCMReceiver
        extends GCMBroadcastReceiver {
}
