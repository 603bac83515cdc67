/*
 * Defines 31 int constants, 0x7F040000 through 0x7F04001E, one per line in ascending order with no
 * gaps. Each name spells its value in hexadecimal. They share the prefix 0x7F04, and as
 * compile-time constants they are copied into the classes that read them.
 */
package com.netease.pris.hd;

public final class MenuIds {
    /**
     * Base: 2130706432 + 4 × 65536 (262144) = 2130968576.
     */
    public static final int ID_7F040000 = 2130968576;
    public static final int ID_7F040001 = 2130968577;
    public static final int ID_7F040002 = 2130968578;
    public static final int ID_7F040003 = 2130968579;
    public static final int ID_7F040004 = 2130968580;
    public static final int ID_7F040005 = 2130968581;
    public static final int ID_7F040006 = 2130968582;
    public static final int ID_7F040007 = 2130968583;
    public static final int ID_7F040008 = 2130968584;
    public static final int ID_7F040009 = 2130968585;
    public static final int ID_7F04000A = 2130968586;
    public static final int ID_7F04000B = 2130968587;
    public static final int ID_7F04000C = 2130968588;
    public static final int ID_7F04000D = 2130968589;
    public static final int ID_7F04000E = 2130968590;
    public static final int ID_7F04000F = 2130968591;
    /**
     * Suffix 0x10 is 16, so the value is 2130968576 + 16 = 2130968592, one past the 0x0F value
     * above it.
     */
    public static final int ID_7F040010 = 2130968592;
    public static final int ID_7F040011 = 2130968593;
    public static final int ID_7F040012 = 2130968594;
    public static final int ID_7F040013 = 2130968595;
    public static final int ID_7F040014 = 2130968596;
    public static final int ID_7F040015 = 2130968597;
    public static final int ID_7F040016 = 2130968598;
    public static final int ID_7F040017 = 2130968599;
    public static final int ID_7F040018 = 2130968600;
    public static final int ID_7F040019 = 2130968601;
    public static final int ID_7F04001A = 2130968602;
    public static final int ID_7F04001B = 2130968603;
    public static final int ID_7F04001C = 2130968604;
    public static final int ID_7F04001D = 2130968605;
    /**
     * The highest suffix used is 0x1E, which is 30, giving 2130968606. Suffix 0x1F (2130968607) is
     * not taken.
     */
    public static final int ID_7F04001E = 2130968606;
}
