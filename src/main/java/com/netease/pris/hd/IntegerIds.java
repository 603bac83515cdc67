/*
 * Holds four int constants, 0x7F060000 through 0x7F060003, listed out of numeric order.
 */
package com.netease.pris.hd;

public final class IntegerIds {
    public static final int ID_7F060000 = 2131099648;
    public static final int ID_7F060002 = 2131099650;
    public static final int ID_7F060001 = 2131099649;
    public static final int ID_7F060003 = 2131099651;
}
