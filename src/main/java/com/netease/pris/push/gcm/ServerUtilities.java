/*
 * Reports GCM registration IDs to the push server with plain HTTP GETs and caches what was last
 * sent in private SharedPreferences. register() builds the full request URL and skips the request
 * when that same URL already succeeded for the same ID; otherwise it retries with exponential
 * backoff. A changed registration ID first unregisters the previously stored one. Successful calls
 * also update GCMRegistrar's registered-on-server flag.
 */
package com.netease.pris.push.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.netease.logging.Logger;
import com.netease.pris.push.PushDeviceInfo;
import com.netease.pris.util.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Helper class used to communicate with the push server.
 */
public final class ServerUtilities {

    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLIS = 2000;

    private static final String PREFS_NAME = "com.netease.push.gcm.ServerUtilities";

    private static final String KEY_PARAMS = "register_params";

    private static final String KEY_REG_ID = "register_reg_id";

    private static final Random RANDOM = new Random();

    /**
     * Register this account/device pair within the server.
     *
     * @param regId RegId
     *
     * @return true if the device is registered on the server
     */
    static boolean register(final Context context, final String regId) {
        Logger.log(GcmConfig.TAG, "registering device (regId = " + regId + ")");

        if (StringUtils.isEmpty(regId)) {
            return false;
        }

        // The twelve arguments fill REGISTER_URL's placeholders in order, with regId as uid and an
        // empty protocol. The resulting URL also serves as the cache key compared below.
        final String params = String.format(GcmConfig.REGISTER_URL,
                regId, PushDeviceInfo.getVersion(), PushDeviceInfo.getAppVersion(),
                PushDeviceInfo.getPlatform(), PushDeviceInfo.getUserName(),
                PushDeviceInfo.getOsVersion(), GcmConfig.EMPTY, PushDeviceInfo.getChannelId(),
                PushDeviceInfo.getSubChannelId(), PushDeviceInfo.getUniqueId(),
                PushDeviceInfo.getPlatformType(), PushDeviceInfo.getDeviceUuid());

        String storedParams = getStoredParams(context);
        String storedRegId = getStoredRegId(context);
        // A new ID invalidates the cached URL, so the request is sent. The previously stored ID,
        // if any, is unregistered first.
        if (!storedRegId.equals(regId)) {
            if (!StringUtils.isEmpty(storedRegId)) {
                unregister(context, storedRegId);
            }
            storedParams = GcmConfig.EMPTY;
            storeRegId(context, regId);
        }
        // A case-insensitive match with the last successful URL means nothing changed, so success
        // is reported without a network call.
        if (storedParams.equalsIgnoreCase(params)) {
            return true;
        }

        // The cache is cleared before sending, so a failed or interrupted attempt cannot leave
        // behind a URL that would skip the next registration.
        storeParams(context, GcmConfig.EMPTY);

        // The starting delay is 2000 to 2999 ms and doubles after each failure. With a start of
        // 2500, the waits are 2500, 5000, 10000 and 20000 ms, and there is no wait after the fifth
        // failure.
        long backoff = BACKOFF_MILLIS + RANDOM.nextInt(1000);

        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d("GCM", "Attempt #" + i + " to register");
            try {
                sendGet(params);
                // Only after an HTTP 200 is the server flag set and the URL cached for later
                // short-circuiting.
                GCMRegistrar.setRegisteredOnServer(context, true);
                storeParams(context, params);
                return true;
            } catch (IOException e) {
                // Here we are simplifying and retrying on any error.
                Log.e("GCM", "Failed to register on attempt " + i, e);
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d("GCM", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d("GCM", "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt status so the owning thread can still see it after
                    // this method returns false.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }

        return false;
    }

    static void unregister(final Context context, final String regId) {
        Logger.log(GcmConfig.TAG, "unregistering device (regId = " + regId + ")");

        if (StringUtils.isEmpty(regId)) {
            return;
        }

        // Clearing the cached URL forces the next register() to send again, even if the request
        // below fails.
        storeParams(context, GcmConfig.EMPTY);
        String params = String.format(GcmConfig.UNREGISTER_URL, regId,
                PushDeviceInfo.getVersion(), PushDeviceInfo.getAppVersion());
        try {
            // Failures are swallowed, leaving GCMRegistrar's registered-on-server flag unchanged.
            sendGet(params);
            GCMRegistrar.setRegisteredOnServer(context, false);
        } catch (IOException e) {
            // 注销失败时忽略
        }
    }

    /**
     * Issue a GET request to the server.
     *
     * @param params request url.
     *
     * @throws IOException propagated from GET.
     */
    private static void sendGet(final String params) throws IOException {
        URL url;
        try {
            url = new URL(params);
        } catch (MalformedURLException e) {
            // A malformed URL surfaces as an unchecked IllegalArgumentException rather than an
            // IOException.
            throw new IllegalArgumentException("invalid url: " + params);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            // Connect and read each time out after 30000 ms. Any status other than 200 is turned
            // into an IOException, so callers treat it like a network failure.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            // handle the response
            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String getStoredParams(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_PARAMS, GcmConfig.EMPTY);
    }

    private static String getStoredRegId(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_REG_ID, GcmConfig.EMPTY);
    }

    private static void storeParams(final Context context, final String params) {
        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PARAMS, params);
        // commit() writes synchronously and returns only after the write has been attempted.
        editor.commit();
    }

    private static void storeRegId(final Context context, final String regId) {
        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_REG_ID, regId);
        editor.commit();
    }
}
