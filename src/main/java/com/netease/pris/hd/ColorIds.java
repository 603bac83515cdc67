/*
 * Holds a single int constant, 0x7F050000, written in decimal as 2131034112.
 */
package com.netease.pris.hd;

public final class ColorIds {
    public static final int ID_7F050000 = 2131034112;
}
