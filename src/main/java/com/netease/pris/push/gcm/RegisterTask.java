/*
 * Background job that reports a GCM registration ID to the push server. When every attempt fails,
 * it unregisters from GCM so the device does not stay registered only there.
 */
package com.netease.pris.push.gcm;

import com.google.android.gcm.GCMRegistrar;

final class RegisterTask implements Runnable {

        final GcmManager manager;
        final String regId;

        RegisterTask(GcmManager manager, String regId) {
            this.manager = manager;
            this.regId = regId;
        }

        @Override
        public void run() {
            if (!ServerUtilities.register(manager.context, regId)) {
                // 注册到服务器失败时注销GCM
                GCMRegistrar.unregister(manager.context);
            }
        }

}
