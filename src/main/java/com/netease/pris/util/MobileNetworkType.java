package com.netease.pris.util;

/**
 * The mobile data network kinds PhoneUtil.getMobileNetworkType reports.
 */
public enum MobileNetworkType {
    ENET_UNKNOW,
    ENET_CDMA,
    ENET_EDGE,
    ENET_EVDO_R0,
    ENET_EVDO_RA,
    ENET_GPRS,
    ENET_HSDPA,
    ENET_HSPA,
    ENET_HSUPA,
    ENET_UMTS
}
