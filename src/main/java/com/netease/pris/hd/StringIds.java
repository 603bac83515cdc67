/*
 * Defines 32 int constants that together cover 0x7F0A0000 through 0x7F0A001F without a gap. Each
 * name spells its value in hexadecimal, but the source lists them in no numeric order. Because of
 * that order, the last line does not show the highest value, and checking whether a value is taken
 * means scanning the whole list.
 */
package com.netease.pris.hd;

public final class StringIds {
    /**
     * Suffix 0x1B is 27, so the value is 2131361792 + 27 = 2131361819.
     */
    public static final int ID_7F0A001B = 2131361819;
    public static final int ID_7F0A001F = 2131361823;
    public static final int ID_7F0A000D = 2131361805;
    public static final int ID_7F0A000F = 2131361807;
    public static final int ID_7F0A0012 = 2131361810;
    public static final int ID_7F0A0013 = 2131361811;
    public static final int ID_7F0A0007 = 2131361799;
    public static final int ID_7F0A0006 = 2131361798;
    public static final int ID_7F0A000E = 2131361806;
    public static final int ID_7F0A0014 = 2131361812;
    public static final int ID_7F0A000C = 2131361804;
    public static final int ID_7F0A0015 = 2131361813;
    public static final int ID_7F0A0016 = 2131361814;
    public static final int ID_7F0A001E = 2131361822;
    public static final int ID_7F0A001A = 2131361818;
    public static final int ID_7F0A0005 = 2131361797;
    public static final int ID_7F0A0009 = 2131361801;
    public static final int ID_7F0A0019 = 2131361817;
    public static final int ID_7F0A001D = 2131361821;
    /**
     * Base: 0x7F0A0000 is 2130706432 + 10 × 65536 (655360) = 2131361792, the smallest value in the
     * class.
     */
    public static final int ID_7F0A0000 = 2131361792;
    public static final int ID_7F0A0001 = 2131361793;
    public static final int ID_7F0A0002 = 2131361794;
    public static final int ID_7F0A0004 = 2131361796;
    public static final int ID_7F0A0003 = 2131361795;
    public static final int ID_7F0A001C = 2131361820;
    public static final int ID_7F0A0017 = 2131361815;
    public static final int ID_7F0A000B = 2131361803;
    public static final int ID_7F0A000A = 2131361802;
    public static final int ID_7F0A0008 = 2131361800;
    public static final int ID_7F0A0018 = 2131361816;
    public static final int ID_7F0A0011 = 2131361809;
    /**
     * The last line holds 0x10 (16), which is 2131361808. The largest value is 0x1F, 2131361823,
     * which sits near the top.
     */
    public static final int ID_7F0A0010 = 2131361808;
}
