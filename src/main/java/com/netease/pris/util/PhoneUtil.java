/*
 * Gathers device, storage, screen and network facts from Android system services, each through a
 * static helper that either reads fresh state or serves a small per-process cache. The network
 * checks scan ConnectivityManager entries and classify a mobile link as WAP or NET from its extra
 * info. getNetworkCategory then turns that classification into a small integer code. A static
 * initializer sets the mobile network type codes by SDK level, and getMobileNetworkType compares
 * the telephony code against them. Density, screen size and the ZTE model check are computed once
 * and kept in static fields that nothing resets.
 */
package com.netease.pris.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.netease.logging.Logger;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class PhoneUtil {

    /**
     * Exact, case-sensitive model strings that isZteModel compares against Build.MODEL.
     */
    private static final String[] ZTE_MODELS = { "ZTE-T U880", "ZTE-T U960s",
            "ZTE U880E", "ZTE U880s" };

    /**
     * Codes compared with TelephonyManager.getNetworkType() in getMobileNetworkType. The positive
     * values are fixed, while the negative ones are defaults that the static block below replaces
     * on SDK levels that define those types.
     */
    static int netTypeIden = -1;
    static int netTypeCdma = -2;
    static int netTypeEdge = 2;
    static int netTypeEvdoR0 = -4;
    static int netTypeEvdoRa = -5;
    static int netTypeGprs = 1;
    static int netTypeHsdpa = -7;
    static int netTypeHspa = -8;
    static int netTypeHsupa = -9;
    static int netTypeUmts = 3;
    static int netTypeUnknown = 0;
    static int netTypeEhrpd = -12;
    static int netTypeLte = -13;
    static {
        // Falls through: each SDK level also sets the values of the lower levels.
        switch (Math.min(DeviceInfo.getSdkVersion(), 9)) {
            // SDK levels above 9 are clamped to 9, so they take every assignment. For example, SDK
            // 8 sets LTE to 11 plus every case below it, while EHRPD keeps -12. Levels 1 to 3
            // reach default, so all negative defaults stay and can never equal a real network type
            // code.
            case 9:
                netTypeEhrpd = 12;
            case 8:
                netTypeLte = 11;
            case 5:
            case 6:
            case 7:
                netTypeHspa = 10;
                netTypeHsupa = 9;
                netTypeHsdpa = 8;
            case 4:
                netTypeIden = 7;
                netTypeEvdoRa = 6;
                netTypeEvdoR0 = 5;
                netTypeCdma = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Maps the wireless classification to an integer: Wi-Fi 0, NET 1, unknown or no connectivity
     * service 2, WAP 3. The trailing return 0 only covers enum values not listed in the switch.
     */
    public static int getNetworkCategory(Context context) {
        NetworkType type = getWirelessType(context);
        switch (type) {
            case EWirelessWIFI:
                return 0;
            case EWirelessNET:
                return 1;
            case EWirelessUnknow:
            case EWirelessNULL:
                return 2;
            case EWirelessWAP:
                return 3;
            default:
                break;
        }
        return 0;
    }

    /**
     * 分析APN类型。
     * 
     * @param apnName
     *            Apn参数。
     * @return CMNET，CMWAP，3GNET，3GWAP， UNINET， UNIWAP，EDEFAULT。
     */
    public static ApnType parseApnType(String apnName) {
        // A null or empty name returns EDEFAULT before lowercasing, so the prefix checks never see
        // null.
        if (null == apnName || apnName.length() <= 0) {
            return ApnType.EDEFAULT;
        } else {
            apnName = apnName.toLowerCase();
        }

        // Prefixes are tried in this order and the first match wins. A name that matches none,
        // like one starting with "default", also ends as EDEFAULT.
        if (apnName.startsWith(ApnPrefixes.CMNET_PREFIX)) {
            return ApnType.ECMNET;
        } else if (apnName.startsWith(ApnPrefixes.CMWAP_PREFIX)) {
            return ApnType.ECMWAP;
        } else if (apnName.startsWith(ApnPrefixes.THREE_G_NET_PREFIX)) {
            return ApnType.E3GNET;
        } else if (apnName.startsWith(ApnPrefixes.THREE_G_WAP_PREFIX)) {
            return ApnType.E3GWAP;
        } else if (apnName.startsWith(ApnPrefixes.UNI_NET_PREFIX)) {
            return ApnType.EUNINET;
        } else if (apnName.startsWith(ApnPrefixes.UNI_WAP_PREFIX)) {
            return ApnType.EUNIWAP;
        } else if (apnName.startsWith("default")) {
            return ApnType.EDEFAULT;
        }
        return ApnType.EDEFAULT;
    }

    /**
     * 检查SD卡是否已挂载：
     * 
     * @return boolean false: Not mounted; true: mounted.
     */
    public static boolean isSdCardMounted() {
        // Only the exact MEDIA_MOUNTED state counts, so storage that is mounted read-only or is
        // being checked returns false.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return true;
        }
        return false;
    }

    public static boolean isIntentResolvable(Context context, Intent it) {
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 means no extra filtering. A single matching activity is enough to return true.
        List<ResolveInfo> list = packageManager.queryIntentActivities(it, 0);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断指定路径中是否有指定空余空间。
     */
    public static boolean hasEnoughSpace(String path, long requiredSize) {
        // An empty or null path is treated as having enough space, so callers without a target
        // path are never blocked.
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        // 获取SD卡相关信息
        StatFs stat = new StatFs(path);

        // 获取SD卡可用空间大小
        long sdCardAvailableSize = (long) stat.getAvailableBlocks()
                * (long) stat.getBlockSize();

        // Strictly greater, so exactly requiredSize free bytes is reported as not enough.
        return sdCardAvailableSize > requiredSize;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static boolean isWapConnected(Context context) {
        boolean bRet = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is inspected, unlike getWirelessType, which scans every entry.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (ConnectivityManager.TYPE_MOBILE == info.getType()) {
                String extra = info.getExtraInfo();
                if (extra != null && extra.length() >= 3) {
                    extra = extra.toLowerCase();
                    // Matches "wap" anywhere in the APN extra info, while getWirelessType needs it
                    // at the end. So "wap.example" counts here but is NET there.
                    if (extra.contains("wap")) {
                        bRet = true;
                    }
                }
            }
        }

        return bRet;
    }

    static boolean isWapApn(String extra) {
        boolean bRet = false;
        ApnType apnType = parseApnType(extra);
        switch (apnType) {
        default:
            break;
        }
        return bRet;
    }

    /**
     * 获取可用空间大小(SD)。
     */
    public static long getAvailableBytes(String path) {
        // 获取SD卡相关信息
        StatFs stat = new StatFs(path);

        // 获取SD卡可用空间大小
        return (long) stat.getAvailableBlocks()
                * (long) stat.getBlockSize();
    }

    /**
     * 获取当前用户网络类型。
     * 
     * @param context
     *            <code>Context</code> 对象。
     * @return <code>WIFI</code>, <code>NET</code>, <code>WAP</code>,
     *         highest priority first.
     */
    public static NetworkType getWirelessType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return NetworkType.EWirelessNULL;
        }

        NetworkInfo[] infos = cm.getAllNetworkInfo();
        if (infos == null) {
            return NetworkType.EWirelessUnknow;
        }

        // The first entry in array order that is available and connected or connecting, and is
        // Wi-Fi or mobile, decides the result. Other transport types are skipped.
        for (int i = 0; i < infos.length; i++) {
            if (null != infos[i] && infos[i].isAvailable()
                    && infos[i].isConnectedOrConnecting()) {
                if (infos[i].getType() == ConnectivityManager.TYPE_WIFI) {

                    return NetworkType.EWirelessWIFI;
                } else if (infos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                    String extra = infos[i].getExtraInfo();
                    // Missing or short extra info (under 3 characters) falls through to NET.
                    // Otherwise "cmwap" ends with "wap" and gives WAP, while "cmnet" gives NET.
                    if (extra != null && extra.length() >= 3) {
                        extra = extra.toLowerCase();

                        if (extra.endsWith("wap")) {
                            return NetworkType.EWirelessWAP;
                        }
                    }

                    return NetworkType.EWirelessNET;
                }
            }
        }

        // Reached only when no Wi-Fi or mobile entry is usable. Each entry's state is logged
        // before the result falls back to unknown.
        for (int i = 0; i < infos.length; i++) {
            if (null == infos[i]) {
                continue;
            }
            Logger.e("net", "t: " + infos[i].getType() + " avail: "
                    + infos[i].isAvailable() + " cd: " + infos[i].isConnected()
                    + " cing: " + infos[i].isConnectedOrConnecting());
        }

        return NetworkType.EWirelessUnknow;
    }

    /**
     * Null until isZteModel first runs, then holds its answer for the rest of the process.
     */
    private static Boolean zteModelCache = null;

    public static boolean isZteModel() {
        boolean bZte = false;
        if (null != zteModelCache) {
            bZte = zteModelCache.booleanValue();
        } else {
            String model = Build.MODEL;
            // Every listed model is longer than 8 characters, so shorter or empty models are
            // skipped without comparing.
            if (!TextUtils.isEmpty(model) && model.length() > 8) {
                for (int i = 0; i < ZTE_MODELS.length; ++i) {
                    if (model.equals(ZTE_MODELS[i])) {
                        bZte = true;
                    }
                }
            }

            zteModelCache = bZte;
        }
        return bZte;
    }

    static final String TAG = "PhoneUtil";

    public static boolean supportsMultiTouch() {

        boolean methodGetPointerCount = false;
        boolean methodGetPointerId = false;

            Method[] methods;
            Class<?> motionEventClass = MotionEvent.class;
            // Both pointer methods must be declared on MotionEvent for multi-touch to be reported.
            // Their presence is checked by name through reflection.
            methods = motionEventClass.getDeclaredMethods();

            for (Method method : methods) {
                if (method.getName().equals("getPointerCount")) {
                    methodGetPointerCount = true;
                }
                if (method.getName().equals("getPointerId")) {
                    methodGetPointerId = true;
                }
            }

        return methodGetPointerCount && methodGetPointerId;
    }

    public static boolean isNetworkAvailable(Context context) {

        boolean bAvail = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return bAvail;
        }
        NetworkInfo[] infos = cm.getAllNetworkInfo();
        if (infos == null) {
            return bAvail;
        }

        // Any available, connected or connecting network of any type is enough, with no Wi-Fi or
        // mobile distinction.
        for (int i = 0; i < infos.length; i++) {
            if (null != infos[i] && infos[i].isAvailable()
                    && infos[i].isConnectedOrConnecting()) {
                bAvail = true;
                break;
            }
        }

        return bAvail;
    }

    public static String getSubscriberId(Context context) {
        TelephonyManager teleManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return teleManager.getSubscriberId();
    }

    /**
     * Falls back to the Wi-Fi MAC address when the device id is null or empty. Any exception, such
     * as a missing permission, leaves ret as it was. The result is never null; the empty string
     * means neither id was found.
     */
    public static String getUniqueId(Context context) {
        String ret = null;
        try {
            ret = getDeviceId(context);
            if (TextUtils.isEmpty(ret)) {
                ret = getMacAddress(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null == ret ? "" : ret;
    }

    public static String getDeviceId(Context context) {
        TelephonyManager teleManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return teleManager.getDeviceId();
    }

    public static String getMacAddress(Context context) {
        WifiManager m = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        // Reads the MAC from the current Wi-Fi connection info through WifiManager.
        WifiInfo info = m.getConnectionInfo();
        return info.getMacAddress();
    }

    public static String getPhoneNumber(Context context) {
        TelephonyManager teleManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return teleManager.getLine1Number();
    }

    /**
     * Zero means not yet measured. getDensity treats anything at or below 0.1 as unset.
     */
    private static float cachedDensity = 0.00f;

    public static float getDensity(Context context) {
        // The first density read is cached for the process, so later configuration changes are not
        // seen.
        if (cachedDensity <= 0.1) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            cachedDensity = dm.density;
        }
        return cachedDensity;
    }

    /**
     * Both stay -1 until getScreenSize measures the screen. They are cached only once both sides
     * are positive, so a zero measurement is retried on the next call.
     */
    private static int cachedShortSide = -1;
    private static int cachedLongSide = -1;

    public static int[] getScreenSize(Context context) {

        if(cachedShortSide>0&&cachedLongSide>0){
            return new int[]{cachedShortSide,cachedLongSide};
        }
        int widthPixels = 0;
        int heightPixels = 0;

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        // Below SDK 5 the metrics are divided by density. For example, 480 px at density 1.5
        // becomes 320.
        if (DeviceInfo.getSdkVersion() >= 5) {
            widthPixels = dm.widthPixels;
            heightPixels = dm.heightPixels;
        } else {
            widthPixels = (int) (dm.widthPixels / dm.density);
            heightPixels = (int) (dm.heightPixels / dm.density);
        }

        int sdkVersion = 5;
        try {
            // Build.VERSION.SDK is a string. If it cannot be parsed, the level stays 5 and the
            // raw-size lookup is skipped.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        if (sdkVersion >= 13) {
            try {
                // On SDK 13 and up, the raw display size is read by reflection. If the lookup
                // fails, the metrics values above are kept.
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                widthPixels = (Integer) mGetRawH.invoke(display);
                heightPixels = (Integer) mGetRawW.invoke(display);
            } catch (Exception e) {
            }
        }

        // Sorting into short and long sides makes the result independent of orientation and of
        // which raw value was stored as width. For example, 1920 by 1080 becomes {1080, 1920}.
        if(widthPixels<heightPixels){
            cachedShortSide = widthPixels;
            cachedLongSide = heightPixels;
        }else{
            cachedShortSide = heightPixels;
            cachedLongSide = widthPixels;
        }

        return new int[]{cachedShortSide,cachedLongSide};

    }

    public static String getScreenResolution(Context context) {
        int[] screenSize = getScreenSize(context);
        // Formats the short side, then the long side, such as "1080/1920".
        return screenSize[0] + "/" + screenSize[1];
    }

    public static int getScreenWidth(Context context) {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        // Reads fresh metrics on every call, uncached, so the width follows the current
        // orientation.
        return dm.widthPixels;

    }

    public static int getScreenHeight(Context context) {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        return dm.heightPixels;

    }

    public static int getScreenWidthDp(Context context) {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        // Converts pixels to dp and rounds to nearest. For example, 1080 px at density 2.75 gives
        // 392.7, plus 0.5 is 393.2, truncated to 393.
        return (int) (dm.widthPixels / dm.density + 0.5f);

    }

    public static int getScreenHeightDp(Context context) {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        return (int) (dm.heightPixels / dm.density + 0.5f);
    }

    public static String getLocaleString(Context context) {
        Locale locale = Locale.getDefault();
        // Ignores the context and uses the JVM default locale, giving "zh-CN", or "en-" when no
        // country is set.
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public MobileNetworkType getMobileNetworkType(Context context) {
        MobileNetworkType eType = MobileNetworkType.ENET_UNKNOW;

        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        int curNetType = telManager.getNetworkType();

        // Compares against the SDK-adjusted codes from the static block. A code matching none of
        // these comparisons yields ENET_UNKNOW.
        if (netTypeCdma == curNetType) {
            eType = MobileNetworkType.ENET_CDMA;
        } else if (netTypeEdge == curNetType) {
            eType = MobileNetworkType.ENET_EDGE;
        } else if (netTypeEvdoR0 == curNetType) {
            eType = MobileNetworkType.ENET_EVDO_R0;
        } else if (netTypeEvdoRa == curNetType) {
            eType = MobileNetworkType.ENET_EVDO_RA;
        } else if (netTypeGprs == curNetType) {
            eType = MobileNetworkType.ENET_GPRS;
        } else if (netTypeHsdpa == curNetType) {
            eType = MobileNetworkType.ENET_HSDPA;
        } else if (netTypeHspa == curNetType) {
            eType = MobileNetworkType.ENET_HSPA;
        } else if (netTypeHsupa == curNetType) {
            eType = MobileNetworkType.ENET_HSUPA;
        } else if (netTypeUmts == curNetType) {
            eType = MobileNetworkType.ENET_UMTS;
        }
        return eType;
    }

}
