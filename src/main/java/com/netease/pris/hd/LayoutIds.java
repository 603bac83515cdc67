/*
 * Defines 182 int constants that run without a gap from 0x7F030000 to 0x7F0300B5, one per line in
 * ascending order. Each name spells its value in hexadecimal. All of them share 0x7F03 in their
 * upper 16 bits, so the decimal value on each line is exactly one more than on the line before. As
 * compile-time constants they are copied into every class that reads them. They can also serve as
 * switch case labels, where two equal values would be rejected by the compiler.
 */
package com.netease.pris.hd;

public final class LayoutIds {
    /**
     * Base of the run: 0x7F000000 is 2130706432, and adding 3 × 65536 = 196608 for the 0x03 in the
     * second byte gives 2130903040. Every later suffix is added to this number.
     */
    public static final int ID_7F030000 = 2130903040;
    public static final int ID_7F030001 = 2130903041;
    public static final int ID_7F030002 = 2130903042;
    public static final int ID_7F030003 = 2130903043;
    public static final int ID_7F030004 = 2130903044;
    /**
     * Suffix 0x05 adds 5 to the base, giving 2130903045.
     */
    public static final int ID_7F030005 = 2130903045;
    public static final int ID_7F030006 = 2130903046;
    public static final int ID_7F030007 = 2130903047;
    public static final int ID_7F030008 = 2130903048;
    public static final int ID_7F030009 = 2130903049;
    /**
     * The name switches to a letter digit at 0x0A, yet the decimal simply continues from
     * 2130903049 to 2130903050.
     */
    public static final int ID_7F03000A = 2130903050;
    public static final int ID_7F03000B = 2130903051;
    public static final int ID_7F03000C = 2130903052;
    public static final int ID_7F03000D = 2130903053;
    public static final int ID_7F03000E = 2130903054;
    public static final int ID_7F03000F = 2130903055;
    /**
     * Rolling over from 0x0F to 0x10 changes two hex digits in the name, while the decimal still
     * rises by one, from 2130903055 to 2130903056.
     */
    public static final int ID_7F030010 = 2130903056;
    public static final int ID_7F030011 = 2130903057;
    public static final int ID_7F030012 = 2130903058;
    public static final int ID_7F030013 = 2130903059;
    public static final int ID_7F030014 = 2130903060;
    public static final int ID_7F030015 = 2130903061;
    /**
     * Suffix 0x16 is 22, giving 2130903062. Masking any value in this class with 0xFFFF recovers
     * its suffix, as in 2130903062 & 0xFFFF = 22.
     */
    public static final int ID_7F030016 = 2130903062;
    public static final int ID_7F030017 = 2130903063;
    public static final int ID_7F030018 = 2130903064;
    public static final int ID_7F030019 = 2130903065;
    public static final int ID_7F03001A = 2130903066;
    public static final int ID_7F03001B = 2130903067;
    public static final int ID_7F03001C = 2130903068;
    public static final int ID_7F03001D = 2130903069;
    public static final int ID_7F03001E = 2130903070;
    public static final int ID_7F03001F = 2130903071;
    /**
     * Suffix 0x20 is 32, so the value is 2130903040 + 32 = 2130903072.
     */
    public static final int ID_7F030020 = 2130903072;
    public static final int ID_7F030021 = 2130903073;
    public static final int ID_7F030022 = 2130903074;
    public static final int ID_7F030023 = 2130903075;
    public static final int ID_7F030024 = 2130903076;
    public static final int ID_7F030025 = 2130903077;
    public static final int ID_7F030026 = 2130903078;
    public static final int ID_7F030027 = 2130903079;
    public static final int ID_7F030028 = 2130903080;
    public static final int ID_7F030029 = 2130903081;
    public static final int ID_7F03002A = 2130903082;
    public static final int ID_7F03002B = 2130903083;
    public static final int ID_7F03002C = 2130903084;
    public static final int ID_7F03002D = 2130903085;
    public static final int ID_7F03002E = 2130903086;
    public static final int ID_7F03002F = 2130903087;
    /**
     * Suffix 0x30 is 48, giving 2130903088.
     */
    public static final int ID_7F030030 = 2130903088;
    public static final int ID_7F030031 = 2130903089;
    public static final int ID_7F030032 = 2130903090;
    public static final int ID_7F030033 = 2130903091;
    public static final int ID_7F030034 = 2130903092;
    public static final int ID_7F030035 = 2130903093;
    public static final int ID_7F030036 = 2130903094;
    public static final int ID_7F030037 = 2130903095;
    /**
     * Shifting right instead of masking yields the shared prefix: 2130903096 >>> 16 = 0x7F03 =
     * 32515, the same for every value here.
     */
    public static final int ID_7F030038 = 2130903096;
    public static final int ID_7F030039 = 2130903097;
    public static final int ID_7F03003A = 2130903098;
    public static final int ID_7F03003B = 2130903099;
    public static final int ID_7F03003C = 2130903100;
    public static final int ID_7F03003D = 2130903101;
    public static final int ID_7F03003E = 2130903102;
    public static final int ID_7F03003F = 2130903103;
    /**
     * Suffix 0x40 is 64, giving 2130903104. The low 16 bits leave room for 65536 suffixes, of
     * which this class uses only the first 182.
     */
    public static final int ID_7F030040 = 2130903104;
    public static final int ID_7F030041 = 2130903105;
    public static final int ID_7F030042 = 2130903106;
    public static final int ID_7F030043 = 2130903107;
    public static final int ID_7F030044 = 2130903108;
    public static final int ID_7F030045 = 2130903109;
    public static final int ID_7F030046 = 2130903110;
    public static final int ID_7F030047 = 2130903111;
    public static final int ID_7F030048 = 2130903112;
    public static final int ID_7F030049 = 2130903113;
    public static final int ID_7F03004A = 2130903114;
    public static final int ID_7F03004B = 2130903115;
    public static final int ID_7F03004C = 2130903116;
    public static final int ID_7F03004D = 2130903117;
    public static final int ID_7F03004E = 2130903118;
    public static final int ID_7F03004F = 2130903119;
    /**
     * Suffix 0x50 is 80, giving 2130903120.
     */
    public static final int ID_7F030050 = 2130903120;
    public static final int ID_7F030051 = 2130903121;
    public static final int ID_7F030052 = 2130903122;
    public static final int ID_7F030053 = 2130903123;
    public static final int ID_7F030054 = 2130903124;
    public static final int ID_7F030055 = 2130903125;
    public static final int ID_7F030056 = 2130903126;
    public static final int ID_7F030057 = 2130903127;
    public static final int ID_7F030058 = 2130903128;
    public static final int ID_7F030059 = 2130903129;
    public static final int ID_7F03005A = 2130903130;
    public static final int ID_7F03005B = 2130903131;
    public static final int ID_7F03005C = 2130903132;
    public static final int ID_7F03005D = 2130903133;
    public static final int ID_7F03005E = 2130903134;
    public static final int ID_7F03005F = 2130903135;
    /**
     * Suffix 0x60 is 96, giving 2130903136.
     */
    public static final int ID_7F030060 = 2130903136;
    public static final int ID_7F030061 = 2130903137;
    public static final int ID_7F030062 = 2130903138;
    public static final int ID_7F030063 = 2130903139;
    public static final int ID_7F030064 = 2130903140;
    public static final int ID_7F030065 = 2130903141;
    public static final int ID_7F030066 = 2130903142;
    public static final int ID_7F030067 = 2130903143;
    public static final int ID_7F030068 = 2130903144;
    public static final int ID_7F030069 = 2130903145;
    public static final int ID_7F03006A = 2130903146;
    public static final int ID_7F03006B = 2130903147;
    public static final int ID_7F03006C = 2130903148;
    public static final int ID_7F03006D = 2130903149;
    public static final int ID_7F03006E = 2130903150;
    public static final int ID_7F03006F = 2130903151;
    /**
     * Suffix 0x70 is 112, giving 2130903152.
     */
    public static final int ID_7F030070 = 2130903152;
    public static final int ID_7F030071 = 2130903153;
    public static final int ID_7F030072 = 2130903154;
    public static final int ID_7F030073 = 2130903155;
    public static final int ID_7F030074 = 2130903156;
    public static final int ID_7F030075 = 2130903157;
    public static final int ID_7F030076 = 2130903158;
    public static final int ID_7F030077 = 2130903159;
    public static final int ID_7F030078 = 2130903160;
    public static final int ID_7F030079 = 2130903161;
    public static final int ID_7F03007A = 2130903162;
    public static final int ID_7F03007B = 2130903163;
    public static final int ID_7F03007C = 2130903164;
    public static final int ID_7F03007D = 2130903165;
    public static final int ID_7F03007E = 2130903166;
    public static final int ID_7F03007F = 2130903167;
    /**
     * Suffix 0x80 is 128, giving 2130903168. The top byte 0x7F leaves the int sign bit clear, so
     * all these values stay positive and below Integer.MAX_VALUE, 2147483647.
     */
    public static final int ID_7F030080 = 2130903168;
    public static final int ID_7F030081 = 2130903169;
    public static final int ID_7F030082 = 2130903170;
    public static final int ID_7F030083 = 2130903171;
    public static final int ID_7F030084 = 2130903172;
    public static final int ID_7F030085 = 2130903173;
    public static final int ID_7F030086 = 2130903174;
    public static final int ID_7F030087 = 2130903175;
    public static final int ID_7F030088 = 2130903176;
    public static final int ID_7F030089 = 2130903177;
    public static final int ID_7F03008A = 2130903178;
    public static final int ID_7F03008B = 2130903179;
    public static final int ID_7F03008C = 2130903180;
    public static final int ID_7F03008D = 2130903181;
    public static final int ID_7F03008E = 2130903182;
    public static final int ID_7F03008F = 2130903183;
    /**
     * Suffix 0x90 is 144, giving 2130903184.
     */
    public static final int ID_7F030090 = 2130903184;
    public static final int ID_7F030091 = 2130903185;
    public static final int ID_7F030092 = 2130903186;
    public static final int ID_7F030093 = 2130903187;
    public static final int ID_7F030094 = 2130903188;
    public static final int ID_7F030095 = 2130903189;
    public static final int ID_7F030096 = 2130903190;
    public static final int ID_7F030097 = 2130903191;
    /**
     * Suffix 0x98 is 152, giving 2130903192.
     */
    public static final int ID_7F030098 = 2130903192;
    public static final int ID_7F030099 = 2130903193;
    public static final int ID_7F03009A = 2130903194;
    public static final int ID_7F03009B = 2130903195;
    public static final int ID_7F03009C = 2130903196;
    public static final int ID_7F03009D = 2130903197;
    public static final int ID_7F03009E = 2130903198;
    public static final int ID_7F03009F = 2130903199;
    /**
     * Suffix 0xA0 is 160, giving 2130903200.
     */
    public static final int ID_7F0300A0 = 2130903200;
    public static final int ID_7F0300A1 = 2130903201;
    public static final int ID_7F0300A2 = 2130903202;
    public static final int ID_7F0300A3 = 2130903203;
    public static final int ID_7F0300A4 = 2130903204;
    public static final int ID_7F0300A5 = 2130903205;
    public static final int ID_7F0300A6 = 2130903206;
    public static final int ID_7F0300A7 = 2130903207;
    public static final int ID_7F0300A8 = 2130903208;
    public static final int ID_7F0300A9 = 2130903209;
    public static final int ID_7F0300AA = 2130903210;
    public static final int ID_7F0300AB = 2130903211;
    public static final int ID_7F0300AC = 2130903212;
    public static final int ID_7F0300AD = 2130903213;
    public static final int ID_7F0300AE = 2130903214;
    public static final int ID_7F0300AF = 2130903215;
    /**
     * Suffix 0xB0 is 176, giving 2130903216.
     */
    public static final int ID_7F0300B0 = 2130903216;
    public static final int ID_7F0300B1 = 2130903217;
    public static final int ID_7F0300B2 = 2130903218;
    public static final int ID_7F0300B3 = 2130903219;
    public static final int ID_7F0300B4 = 2130903220;
    /**
     * Last and largest: 0xB5 is 181, giving 2130903221. The first suffix not used in this class is
     * 0xB6, whose value would be 2130903222.
     */
    public static final int ID_7F0300B5 = 2130903221;
}
