/*
 * Defines seventeen int constants that cover 0x7F010000 through 0x7F010010 with no gap, though the
 * source lists them out of numeric order. Each name spells its value in hexadecimal. They are
 * compile-time constants, so the compiler copies the number into every class that reads them, and
 * a changed value only reaches those classes once they are recompiled.
 */
package com.netease.pris.hd;

public final class AttrIds {
    /**
     * Worked value: 0x7F010000 is 2130771968, and the suffix 4 raises it to 2130771972. The
     * StyleableIds arrays repeat these numbers as literals, so a change here has to be made there
     * too.
     */
    public static final int ID_7F010004 = 2130771972;
    public static final int ID_7F010007 = 2130771975;
    public static final int ID_7F010008 = 2130771976;
    public static final int ID_7F010009 = 2130771977;
    public static final int ID_7F01000D = 2130771981;
    public static final int ID_7F01000F = 2130771983;
    public static final int ID_7F01000C = 2130771980;
    public static final int ID_7F01000A = 2130771978;
    public static final int ID_7F01000B = 2130771979;
    public static final int ID_7F01000E = 2130771982;
    public static final int ID_7F010003 = 2130771971;
    public static final int ID_7F010000 = 2130771968;
    public static final int ID_7F010002 = 2130771970;
    public static final int ID_7F010010 = 2130771984;
    public static final int ID_7F010005 = 2130771973;
    public static final int ID_7F010001 = 2130771969;
    public static final int ID_7F010006 = 2130771974;
}
