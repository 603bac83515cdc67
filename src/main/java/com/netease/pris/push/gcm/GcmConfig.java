package com.netease.pris.push.gcm;

/**
 * Gcm 配置
 *
 */
public final class GcmConfig {

    /**
     * GCM sender id
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * TAG
     */
    static final String TAG = "GCM";

    static final String PUSH_HOST = "http://push.service.example";

    /**
     * Twelve placeholders, filled by position in ServerUtilities.register; the argument order
     * there must match.
     */
    static final String REGISTER_URL = PUSH_HOST + "/pns/service/register?uid=%s&productId=%s&version=%s&os=%s" +
            "&urs=%s&osVersion=%s&protocol=%s&screenPix=%s&language=%s&deviceId=%s" +
            "&platform=%s&thirdparty=%s";
    /**
     * Three placeholders, filled with regId, PushDeviceInfo.getVersion() and the app version.
     */
    static final String UNREGISTER_URL = PUSH_HOST + "/pns/service/unregister?uid=%s&productId=%s&version=%s";

    static final String EMPTY = "";

}
