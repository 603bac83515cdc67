/*
 * Background job that removes a registration ID from the push server, keeping the network call off
 * the calling thread.
 */
package com.netease.pris.push.gcm;

final class UnregisterTask implements Runnable {

        final GcmManager manager;
        final String regId;

        UnregisterTask(GcmManager manager, String regId) {
            this.manager = manager;
            this.regId = regId;
        }

        @Override
        public void run() {
            ServerUtilities.unregister(manager.context, regId);

        }
}
