/*
 * Groups values from AttrIds into five int arrays and records where each value sits. Each index
 * constant gives the position of one value within the array its name begins with. Each array lists
 * its values in ascending order, and each index has to keep matching that order. The arrays repeat
 * the numbers as literals instead of referring to AttrIds. The index constants are inlined into
 * readers at compile time, while the arrays are read at run time, so an edit must stay consistent
 * across the arrays, the indexes and AttrIds.
 */
package com.netease.pris.hd;

/**
 * Attribute arrays and the positions of their attributes within each array.
 */
public final class StyleableIds {
    /**
     * Holds nine ascending values, 0x7F010007 through 0x7F01000F. The index of each is its suffix
     * minus 7; for example, 0x0D - 7 = 6 matches the index given for 7F01000D below.
     */
    public static final int[] STYLEABLE_7F010007 = {2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983};

        public static final int[] STYLEABLE_7F010003 = {2130771971};

        /**
         * This array skips 0x7F010003, so 0x7F010004 sits at index 1 rather than 2, and 0x7F010005
         * and 0x7F010006 follow at 2 and 3.
         */
        public static final int[] STYLEABLE_7F010002 = {2130771970, 2130771972, 2130771973, 2130771974};

        public static final int[] STYLEABLE_7F010010 = {2130771984};

        /**
         * 0x7F010002 and 0x7F010003 also appear in other arrays, and the same value has a
         * different index in each. For example, 0x7F010002 is at index 2 here but at index 0 in
         * STYLEABLE_7F010002.
         */
        public static final int[] STYLEABLE_7F010000 = {2130771968, 2130771969, 2130771970, 2130771971};

    public static final int STYLEABLE_7F010007_ATTR_7F010007 = 0;
    public static final int STYLEABLE_7F010007_ATTR_7F010008 = 1;
    public static final int STYLEABLE_7F010007_ATTR_7F010009 = 2;
    /**
     * The index constants are not listed in slot order. The 6 is the value's slot in the
     * nine-element array, counted from 0.
     */
    public static final int STYLEABLE_7F010007_ATTR_7F01000D = 6;
    public static final int STYLEABLE_7F010007_ATTR_7F01000F = 8;
    public static final int STYLEABLE_7F010007_ATTR_7F01000C = 5;
    public static final int STYLEABLE_7F010007_ATTR_7F01000A = 3;
    public static final int STYLEABLE_7F010007_ATTR_7F01000B = 4;
    public static final int STYLEABLE_7F010007_ATTR_7F01000E = 7;
    public static final int STYLEABLE_7F010003_ATTR_7F010003 = 0;
    public static final int STYLEABLE_7F010002_ATTR_7F010004 = 1;
    public static final int STYLEABLE_7F010002_ATTR_7F010002 = 0;
    public static final int STYLEABLE_7F010002_ATTR_7F010005 = 2;
    public static final int STYLEABLE_7F010002_ATTR_7F010006 = 3;
    public static final int STYLEABLE_7F010010_ATTR_7F010010 = 0;
    public static final int STYLEABLE_7F010000_ATTR_7F010003 = 3;
    public static final int STYLEABLE_7F010000_ATTR_7F010000 = 0;
    public static final int STYLEABLE_7F010000_ATTR_7F010002 = 2;
    public static final int STYLEABLE_7F010000_ATTR_7F010001 = 1;
}
