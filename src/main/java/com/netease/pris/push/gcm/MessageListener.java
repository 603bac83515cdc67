package com.netease.pris.push.gcm;

import android.content.Context;

public interface MessageListener {

        /**
         * Gets each GCM payload as the JSON text of its string extras, called on the intent
         * service's thread.
         */
        void onMessage(Context context, String msg);

        /**
         * receive error result
         *
         * @param context {@link Context}
         * @param code result code
         */
        void onError(Context context, String code);

        /**
         * register success result
         *
         * @param context {@link Context}
         * @param regId registration id
         */
        void onRegistered(Context context, String regId);

        /**
         * unregister success result
         *
         * @param context {@link Context}
         * @param regId registration id
         */
        void onUnregistered(Context context, String regId);

}
