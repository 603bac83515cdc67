/*
 * Handles the delayed RETRY_WHAT messages on the Looper of the thread that created GcmManager and
 * turns each one back into a register() call. All other message codes are ignored.
 */
package com.netease.pris.push.gcm;

import android.os.Handler;
import android.os.Message;

final class ManagerHandler extends Handler {

        final GcmManager manager;

        ManagerHandler(GcmManager manager) {
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 重试注册
                case GcmManager.RETRY_WHAT:
                    // register may post it again while still registering.
                    manager.register(manager.context);
                    break;

                default:
                    break;
            }
        };

}
