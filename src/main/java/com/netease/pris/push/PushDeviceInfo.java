/*
 * Static getters for the device, app and user values used by the push code. Several read
 * PushManagerService.getInstance(), so they throw NullPointerException until that service has been
 * created. The user getters fall back to PushPacketFactory.DEFAULT_USER_SUFFIX when no user is
 * known.
 */
package com.netease.pris.push;

import com.netease.logging.Logger;
import android.text.TextUtils;

import com.netease.pris.push.link.PushPacketFactory;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.StringUtils;
import com.netease.pris.util.Utils;

public final class PushDeviceInfo {

    public static String getVersion() {
        return "1";
    }

    public static String getAppVersion() {
        // Throws NullPointerException if the service has not yet run onCreate or onStart.
        return Utils.getShortVersionName(PushManagerService.getInstance());
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getUserName() {
        String name = PrisConfig.getUserName();
        // A null or empty name becomes DEFAULT_USER_SUFFIX, so callers never receive null, and
        // isGuest relies on this.
        if (TextUtils.isEmpty(name)) {
            name = PushPacketFactory.DEFAULT_USER_SUFFIX;
        }
        Logger.debug("PushSetting", "urs:" + name);
        return name;
    }

    public static String getAccountId() {
        // Same fallback for the user id when RequestManager has none.
        String id = RequestManager.getInstance().getUserId();
        if (TextUtils.isEmpty(id)) {
            id = PushPacketFactory.DEFAULT_USER_SUFFIX;
        }
        return id;
    }

    public static boolean isGuest() {
        // True exactly when the configured name is empty, null or already equal to
        // DEFAULT_USER_SUFFIX.
        return getUserName().equals(PushPacketFactory.DEFAULT_USER_SUFFIX);
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getChannelId() {
        return "";
    }

    public static String getSubChannelId() {
        return "";
    }

    public static String getUniqueId() {
        return PhoneUtil.getUniqueId(PushManagerService.getInstance());
    }

    public static String getPlatformType() {
        if ("androidPad".equalsIgnoreCase("android")) {
            return "android";
        } else {
            return "androidpad";
        }
    }

    public static String getDeviceUuid() {
        return StringUtils.getDeviceUuid(PushManagerService.getInstance());
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static boolean isPushEnabled() {

        // PushManagerService.onStart reads this to decide between starting and stopping push.
        return PrisConfig.isNotificationOption();
    }
}
