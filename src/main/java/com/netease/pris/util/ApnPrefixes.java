/*
 * Holds the six APN name prefixes as plain string constants; the private constructor means the
 * class is never instantiated.
 */
package com.netease.pris.util;

/**
 * Lower-case APN name prefixes, matched by PhoneUtil.parseApnType.
 */
public final class ApnPrefixes {
    public static final String CMNET_PREFIX = "cmnet";
    public static final String CMWAP_PREFIX = "cmwap";
    public static final String THREE_G_NET_PREFIX = "3gnet";
    public static final String THREE_G_WAP_PREFIX = "3gwap";
    public static final String UNI_NET_PREFIX = "uninet";
    public static final String UNI_WAP_PREFIX = "uniwap";

    private ApnPrefixes() {
    }
}
