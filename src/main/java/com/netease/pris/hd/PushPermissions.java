/*
 * Holds two compile-time String constants, which the compiler copies as literals into any class
 * that reads them.
 */
package com.netease.pris.hd;

public final class PushPermissions {
    public static final String C2D_MESSAGE = "com.netease.pris.hd.permission.C2D_MESSAGE";
    public static final String PERMISSION_WITH_SIGNATURE = "com.netease.pri.hd.PERMISSION_WITH_SIGNATURE";
}
