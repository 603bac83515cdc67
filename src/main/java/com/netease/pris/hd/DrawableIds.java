/*
 * Defines 751 int constants, drawable001 through drawable751, and nothing else: there are no
 * methods and no mutable state. Every value has the upper sixteen bits 0x7f02. The lower sixteen
 * bits are all distinct and together fill every number from 0 to 750 (0x2ee) with no gap, so no
 * two names share a value. A name's suffix is not its position among the values. For suffix n from
 * 1 to 728, let k = (n - 1) mod 52: the low half is n + 25 when k is below 26 and n - 27
 * otherwise. For n from 729 to 751 it is n - 1. Declaration order follows neither the suffix nor
 * the value, so code must look a constant up by name and never by where it sits in the class.
 */
package com.netease.pris.hd;

/**
 * Each field is static, final and set by a literal, so it is a compile-time constant. Any class
 * that reads it gets the number copied into its own bytecode. If a value here changes, classes
 * compiled earlier keep the old number until they are rebuilt. The same property lets these names
 * serve as case labels in a switch. A new constant whose value falls anywhere from 0x7f020000 to
 * 0x7f0202ee would share a value with an existing name, because that whole range is already taken.
 */
public final class DrawableIds {

   /**
    * Suffixes 1 to 26 take low halves 26 to 51 (0x1a to 0x33), each being the suffix plus 25. For
    * example, drawable010 is 10 + 25 = 35 = 0x23. This run sits directly above the 26 values 0x00
    * to 0x19 held by drawable027 through drawable052, which are declared elsewhere in the class.
    */
   public static final int drawable001 = 0x7f02001a;
   public static final int drawable002 = 0x7f02001b;
   public static final int drawable003 = 0x7f02001c;
   public static final int drawable004 = 0x7f02001d;
   public static final int drawable005 = 0x7f02001e;
   public static final int drawable006 = 0x7f02001f;
   public static final int drawable007 = 0x7f020020;
   public static final int drawable008 = 0x7f020021;
   public static final int drawable009 = 0x7f020022;
   public static final int drawable010 = 0x7f020023;
   public static final int drawable011 = 0x7f020024;
   public static final int drawable012 = 0x7f020025;
   public static final int drawable013 = 0x7f020026;
   public static final int drawable014 = 0x7f020027;
   public static final int drawable015 = 0x7f020028;
   public static final int drawable016 = 0x7f020029;
   public static final int drawable017 = 0x7f02002a;
   public static final int drawable018 = 0x7f02002b;
   public static final int drawable019 = 0x7f02002c;
   public static final int drawable020 = 0x7f02002d;
   public static final int drawable021 = 0x7f02002e;
   public static final int drawable022 = 0x7f02002f;
   public static final int drawable023 = 0x7f020030;
   public static final int drawable024 = 0x7f020031;
   public static final int drawable025 = 0x7f020032;
   public static final int drawable026 = 0x7f020033;
   /**
    * drawable027 holds 0x7f020000, the smallest value in the class, since 27 - 27 = 0. Suffixes 27
    * to 40 are declared one at a time, each ahead of a pair of 26-long runs. They take low halves
    * 0 to 13 in suffix order.
    */
   public static final int drawable027 = 0x7f020000;
   /**
    * Suffixes 53 to 78 map to low halves 78 to 103 (0x4e to 0x67) by adding 25. For example,
    * drawable060 gives 60 + 25 = 85 = 0x55. Their values are above those of the run declared right
    * after them, not below.
    */
   public static final int drawable053 = 0x7f02004e;
   public static final int drawable054 = 0x7f02004f;
   public static final int drawable055 = 0x7f020050;
   public static final int drawable056 = 0x7f020051;
   public static final int drawable057 = 0x7f020052;
   public static final int drawable058 = 0x7f020053;
   public static final int drawable059 = 0x7f020054;
   public static final int drawable060 = 0x7f020055;
   public static final int drawable061 = 0x7f020056;
   public static final int drawable062 = 0x7f020057;
   public static final int drawable063 = 0x7f020058;
   public static final int drawable064 = 0x7f020059;
   public static final int drawable065 = 0x7f02005a;
   public static final int drawable066 = 0x7f02005b;
   public static final int drawable067 = 0x7f02005c;
   public static final int drawable068 = 0x7f02005d;
   public static final int drawable069 = 0x7f02005e;
   public static final int drawable070 = 0x7f02005f;
   public static final int drawable071 = 0x7f020060;
   public static final int drawable072 = 0x7f020061;
   public static final int drawable073 = 0x7f020062;
   public static final int drawable074 = 0x7f020063;
   public static final int drawable075 = 0x7f020064;
   public static final int drawable076 = 0x7f020065;
   public static final int drawable077 = 0x7f020066;
   public static final int drawable078 = 0x7f020067;
   /**
    * Suffixes 79 to 104 come after 53 to 78 in the class, yet their values are lower: each is the
    * suffix minus 27, covering 52 to 77 (0x34 to 0x4d). For example, drawable090 gives 90 - 27 =
    * 63 = 0x3f. The run fills the space between drawable026 at 0x33 and drawable053 at 0x4e.
    */
   public static final int drawable079 = 0x7f020034;
   public static final int drawable080 = 0x7f020035;
   public static final int drawable081 = 0x7f020036;
   public static final int drawable082 = 0x7f020037;
   public static final int drawable083 = 0x7f020038;
   public static final int drawable084 = 0x7f020039;
   public static final int drawable085 = 0x7f02003a;
   public static final int drawable086 = 0x7f02003b;
   public static final int drawable087 = 0x7f02003c;
   public static final int drawable088 = 0x7f02003d;
   public static final int drawable089 = 0x7f02003e;
   public static final int drawable090 = 0x7f02003f;
   public static final int drawable091 = 0x7f020040;
   public static final int drawable092 = 0x7f020041;
   public static final int drawable093 = 0x7f020042;
   public static final int drawable094 = 0x7f020043;
   public static final int drawable095 = 0x7f020044;
   public static final int drawable096 = 0x7f020045;
   public static final int drawable097 = 0x7f020046;
   public static final int drawable098 = 0x7f020047;
   public static final int drawable099 = 0x7f020048;
   public static final int drawable100 = 0x7f020049;
   public static final int drawable101 = 0x7f02004a;
   public static final int drawable102 = 0x7f02004b;
   public static final int drawable103 = 0x7f02004c;
   public static final int drawable104 = 0x7f02004d;
   /**
    * drawable028 has low half 1, which is 28 - 27. It sits between drawable027 at 0 and
    * drawable029 at 2.
    */
   public static final int drawable028 = 0x7f020001;
   /**
    * Suffixes 105 to 130 map to 130 to 155 (0x82 to 0x9b), each being the suffix plus 25. For
    * example, drawable120 is 120 + 25 = 145 = 0x91. The first entry, 0x82, follows drawable156's
    * 0x81 directly.
    */
   public static final int drawable105 = 0x7f020082;
   public static final int drawable106 = 0x7f020083;
   public static final int drawable107 = 0x7f020084;
   public static final int drawable108 = 0x7f020085;
   public static final int drawable109 = 0x7f020086;
   public static final int drawable110 = 0x7f020087;
   public static final int drawable111 = 0x7f020088;
   public static final int drawable112 = 0x7f020089;
   public static final int drawable113 = 0x7f02008a;
   public static final int drawable114 = 0x7f02008b;
   public static final int drawable115 = 0x7f02008c;
   public static final int drawable116 = 0x7f02008d;
   public static final int drawable117 = 0x7f02008e;
   public static final int drawable118 = 0x7f02008f;
   public static final int drawable119 = 0x7f020090;
   public static final int drawable120 = 0x7f020091;
   public static final int drawable121 = 0x7f020092;
   public static final int drawable122 = 0x7f020093;
   public static final int drawable123 = 0x7f020094;
   public static final int drawable124 = 0x7f020095;
   public static final int drawable125 = 0x7f020096;
   public static final int drawable126 = 0x7f020097;
   public static final int drawable127 = 0x7f020098;
   public static final int drawable128 = 0x7f020099;
   public static final int drawable129 = 0x7f02009a;
   public static final int drawable130 = 0x7f02009b;
   /**
    * Suffixes 131 to 156 map to 104 to 129 (0x68 to 0x81), the suffix minus 27. For example,
    * drawable140 is 140 - 27 = 113 = 0x71. The run picks up right after drawable078's 0x67 and
    * ends one below drawable105's 0x82.
    */
   public static final int drawable131 = 0x7f020068;
   public static final int drawable132 = 0x7f020069;
   public static final int drawable133 = 0x7f02006a;
   public static final int drawable134 = 0x7f02006b;
   public static final int drawable135 = 0x7f02006c;
   public static final int drawable136 = 0x7f02006d;
   public static final int drawable137 = 0x7f02006e;
   public static final int drawable138 = 0x7f02006f;
   public static final int drawable139 = 0x7f020070;
   public static final int drawable140 = 0x7f020071;
   public static final int drawable141 = 0x7f020072;
   public static final int drawable142 = 0x7f020073;
   public static final int drawable143 = 0x7f020074;
   public static final int drawable144 = 0x7f020075;
   public static final int drawable145 = 0x7f020076;
   public static final int drawable146 = 0x7f020077;
   public static final int drawable147 = 0x7f020078;
   public static final int drawable148 = 0x7f020079;
   public static final int drawable149 = 0x7f02007a;
   public static final int drawable150 = 0x7f02007b;
   public static final int drawable151 = 0x7f02007c;
   public static final int drawable152 = 0x7f02007d;
   public static final int drawable153 = 0x7f02007e;
   public static final int drawable154 = 0x7f02007f;
   public static final int drawable155 = 0x7f020080;
   public static final int drawable156 = 0x7f020081;
   /**
    * drawable029 has low half 2, which is 29 - 27. It belongs to the single entries 027 to 040
    * that together hold 0x00 to 0x0d.
    */
   public static final int drawable029 = 0x7f020002;
   /**
    * Suffixes 157 to 182 map to 182 to 207 (0xb6 to 0xcf) by adding 25. For example, drawable170
    * is 170 + 25 = 195 = 0xc3. Each low half here still fits in two hex digits.
    */
   public static final int drawable157 = 0x7f0200b6;
   public static final int drawable158 = 0x7f0200b7;
   public static final int drawable159 = 0x7f0200b8;
   public static final int drawable160 = 0x7f0200b9;
   public static final int drawable161 = 0x7f0200ba;
   public static final int drawable162 = 0x7f0200bb;
   public static final int drawable163 = 0x7f0200bc;
   public static final int drawable164 = 0x7f0200bd;
   public static final int drawable165 = 0x7f0200be;
   public static final int drawable166 = 0x7f0200bf;
   public static final int drawable167 = 0x7f0200c0;
   public static final int drawable168 = 0x7f0200c1;
   public static final int drawable169 = 0x7f0200c2;
   public static final int drawable170 = 0x7f0200c3;
   public static final int drawable171 = 0x7f0200c4;
   public static final int drawable172 = 0x7f0200c5;
   public static final int drawable173 = 0x7f0200c6;
   public static final int drawable174 = 0x7f0200c7;
   public static final int drawable175 = 0x7f0200c8;
   public static final int drawable176 = 0x7f0200c9;
   public static final int drawable177 = 0x7f0200ca;
   public static final int drawable178 = 0x7f0200cb;
   public static final int drawable179 = 0x7f0200cc;
   public static final int drawable180 = 0x7f0200cd;
   public static final int drawable181 = 0x7f0200ce;
   public static final int drawable182 = 0x7f0200cf;
   /**
    * Suffixes 183 to 208 take 156 to 181 (0x9c to 0xb5), each being the suffix minus 27. For
    * example, drawable200 is 200 - 27 = 173 = 0xad. The run joins drawable130's 0x9b below and
    * drawable157's 0xb6 above.
    */
   public static final int drawable183 = 0x7f02009c;
   public static final int drawable184 = 0x7f02009d;
   public static final int drawable185 = 0x7f02009e;
   public static final int drawable186 = 0x7f02009f;
   public static final int drawable187 = 0x7f0200a0;
   public static final int drawable188 = 0x7f0200a1;
   public static final int drawable189 = 0x7f0200a2;
   public static final int drawable190 = 0x7f0200a3;
   public static final int drawable191 = 0x7f0200a4;
   public static final int drawable192 = 0x7f0200a5;
   public static final int drawable193 = 0x7f0200a6;
   public static final int drawable194 = 0x7f0200a7;
   public static final int drawable195 = 0x7f0200a8;
   public static final int drawable196 = 0x7f0200a9;
   public static final int drawable197 = 0x7f0200aa;
   public static final int drawable198 = 0x7f0200ab;
   public static final int drawable199 = 0x7f0200ac;
   public static final int drawable200 = 0x7f0200ad;
   public static final int drawable201 = 0x7f0200ae;
   public static final int drawable202 = 0x7f0200af;
   public static final int drawable203 = 0x7f0200b0;
   public static final int drawable204 = 0x7f0200b1;
   public static final int drawable205 = 0x7f0200b2;
   public static final int drawable206 = 0x7f0200b3;
   public static final int drawable207 = 0x7f0200b4;
   public static final int drawable208 = 0x7f0200b5;
   /**
    * drawable030 has low half 3, which is 30 - 27. Its nearest neighbours in value are drawable029
    * and drawable031.
    */
   public static final int drawable030 = 0x7f020003;
   /**
    * Suffixes 209 to 234 give 234 to 259 (0xea to 0x103), the suffix plus 25. This run is where
    * the low half first needs three hex digits. drawable230 is 255 = 0xff, and drawable231 is 256
    * = 0x100, stored as 0x7f020100.
    */
   public static final int drawable209 = 0x7f0200ea;
   public static final int drawable210 = 0x7f0200eb;
   public static final int drawable211 = 0x7f0200ec;
   public static final int drawable212 = 0x7f0200ed;
   public static final int drawable213 = 0x7f0200ee;
   public static final int drawable214 = 0x7f0200ef;
   public static final int drawable215 = 0x7f0200f0;
   public static final int drawable216 = 0x7f0200f1;
   public static final int drawable217 = 0x7f0200f2;
   public static final int drawable218 = 0x7f0200f3;
   public static final int drawable219 = 0x7f0200f4;
   public static final int drawable220 = 0x7f0200f5;
   public static final int drawable221 = 0x7f0200f6;
   public static final int drawable222 = 0x7f0200f7;
   public static final int drawable223 = 0x7f0200f8;
   public static final int drawable224 = 0x7f0200f9;
   public static final int drawable225 = 0x7f0200fa;
   public static final int drawable226 = 0x7f0200fb;
   public static final int drawable227 = 0x7f0200fc;
   public static final int drawable228 = 0x7f0200fd;
   public static final int drawable229 = 0x7f0200fe;
   public static final int drawable230 = 0x7f0200ff;
   public static final int drawable231 = 0x7f020100;
   public static final int drawable232 = 0x7f020101;
   public static final int drawable233 = 0x7f020102;
   public static final int drawable234 = 0x7f020103;
   /**
    * Suffixes 235 to 260 give 208 to 233 (0xd0 to 0xe9), the suffix minus 27. For example,
    * drawable250 is 250 - 27 = 223 = 0xdf. The run closes the space between drawable182 at 0xcf
    * and drawable209 at 0xea.
    */
   public static final int drawable235 = 0x7f0200d0;
   public static final int drawable236 = 0x7f0200d1;
   public static final int drawable237 = 0x7f0200d2;
   public static final int drawable238 = 0x7f0200d3;
   public static final int drawable239 = 0x7f0200d4;
   public static final int drawable240 = 0x7f0200d5;
   public static final int drawable241 = 0x7f0200d6;
   public static final int drawable242 = 0x7f0200d7;
   public static final int drawable243 = 0x7f0200d8;
   public static final int drawable244 = 0x7f0200d9;
   public static final int drawable245 = 0x7f0200da;
   public static final int drawable246 = 0x7f0200db;
   public static final int drawable247 = 0x7f0200dc;
   public static final int drawable248 = 0x7f0200dd;
   public static final int drawable249 = 0x7f0200de;
   public static final int drawable250 = 0x7f0200df;
   public static final int drawable251 = 0x7f0200e0;
   public static final int drawable252 = 0x7f0200e1;
   public static final int drawable253 = 0x7f0200e2;
   public static final int drawable254 = 0x7f0200e3;
   public static final int drawable255 = 0x7f0200e4;
   public static final int drawable256 = 0x7f0200e5;
   public static final int drawable257 = 0x7f0200e6;
   public static final int drawable258 = 0x7f0200e7;
   public static final int drawable259 = 0x7f0200e8;
   public static final int drawable260 = 0x7f0200e9;
   /**
    * drawable031 has low half 4, which is 31 - 27.
    */
   public static final int drawable031 = 0x7f020004;
   /**
    * Suffixes 261 to 286 give 286 to 311 (0x11e to 0x137), the suffix plus 25. For example,
    * drawable270 is 295 = 0x127. The last entry, 0x137, is one below drawable339's 0x138.
    */
   public static final int drawable261 = 0x7f02011e;
   public static final int drawable262 = 0x7f02011f;
   public static final int drawable263 = 0x7f020120;
   public static final int drawable264 = 0x7f020121;
   public static final int drawable265 = 0x7f020122;
   public static final int drawable266 = 0x7f020123;
   public static final int drawable267 = 0x7f020124;
   public static final int drawable268 = 0x7f020125;
   public static final int drawable269 = 0x7f020126;
   public static final int drawable270 = 0x7f020127;
   public static final int drawable271 = 0x7f020128;
   public static final int drawable272 = 0x7f020129;
   public static final int drawable273 = 0x7f02012a;
   public static final int drawable274 = 0x7f02012b;
   public static final int drawable275 = 0x7f02012c;
   public static final int drawable276 = 0x7f02012d;
   public static final int drawable277 = 0x7f02012e;
   public static final int drawable278 = 0x7f02012f;
   public static final int drawable279 = 0x7f020130;
   public static final int drawable280 = 0x7f020131;
   public static final int drawable281 = 0x7f020132;
   public static final int drawable282 = 0x7f020133;
   public static final int drawable283 = 0x7f020134;
   public static final int drawable284 = 0x7f020135;
   public static final int drawable285 = 0x7f020136;
   public static final int drawable286 = 0x7f020137;
   /**
    * Suffixes 287 to 312 give 260 to 285 (0x104 to 0x11d), the suffix minus 27. For example,
    * drawable300 is 300 - 27 = 273 = 0x111. The first entry, 0x104, directly follows drawable234's
    * 0x103.
    */
   public static final int drawable287 = 0x7f020104;
   public static final int drawable288 = 0x7f020105;
   public static final int drawable289 = 0x7f020106;
   public static final int drawable290 = 0x7f020107;
   public static final int drawable291 = 0x7f020108;
   public static final int drawable292 = 0x7f020109;
   public static final int drawable293 = 0x7f02010a;
   public static final int drawable294 = 0x7f02010b;
   public static final int drawable295 = 0x7f02010c;
   public static final int drawable296 = 0x7f02010d;
   public static final int drawable297 = 0x7f02010e;
   public static final int drawable298 = 0x7f02010f;
   public static final int drawable299 = 0x7f020110;
   public static final int drawable300 = 0x7f020111;
   public static final int drawable301 = 0x7f020112;
   public static final int drawable302 = 0x7f020113;
   public static final int drawable303 = 0x7f020114;
   public static final int drawable304 = 0x7f020115;
   public static final int drawable305 = 0x7f020116;
   public static final int drawable306 = 0x7f020117;
   public static final int drawable307 = 0x7f020118;
   public static final int drawable308 = 0x7f020119;
   public static final int drawable309 = 0x7f02011a;
   public static final int drawable310 = 0x7f02011b;
   public static final int drawable311 = 0x7f02011c;
   public static final int drawable312 = 0x7f02011d;
   /**
    * drawable032 has low half 5, which is 32 - 27.
    */
   public static final int drawable032 = 0x7f020005;
   /**
    * Suffixes 313 to 338 give 338 to 363 (0x152 to 0x16b), the suffix plus 25. For example,
    * drawable320 is 320 + 25 = 345 = 0x159.
    */
   public static final int drawable313 = 0x7f020152;
   public static final int drawable314 = 0x7f020153;
   public static final int drawable315 = 0x7f020154;
   public static final int drawable316 = 0x7f020155;
   public static final int drawable317 = 0x7f020156;
   public static final int drawable318 = 0x7f020157;
   public static final int drawable319 = 0x7f020158;
   public static final int drawable320 = 0x7f020159;
   public static final int drawable321 = 0x7f02015a;
   public static final int drawable322 = 0x7f02015b;
   public static final int drawable323 = 0x7f02015c;
   public static final int drawable324 = 0x7f02015d;
   public static final int drawable325 = 0x7f02015e;
   public static final int drawable326 = 0x7f02015f;
   public static final int drawable327 = 0x7f020160;
   public static final int drawable328 = 0x7f020161;
   public static final int drawable329 = 0x7f020162;
   public static final int drawable330 = 0x7f020163;
   public static final int drawable331 = 0x7f020164;
   public static final int drawable332 = 0x7f020165;
   public static final int drawable333 = 0x7f020166;
   public static final int drawable334 = 0x7f020167;
   public static final int drawable335 = 0x7f020168;
   public static final int drawable336 = 0x7f020169;
   public static final int drawable337 = 0x7f02016a;
   public static final int drawable338 = 0x7f02016b;
   /**
    * Suffixes 339 to 364 give 312 to 337 (0x138 to 0x151), the suffix minus 27. For example,
    * drawable350 is 323 = 0x143. The run lies between drawable286's 0x137 and drawable313's 0x152.
    */
   public static final int drawable339 = 0x7f020138;
   public static final int drawable340 = 0x7f020139;
   public static final int drawable341 = 0x7f02013a;
   public static final int drawable342 = 0x7f02013b;
   public static final int drawable343 = 0x7f02013c;
   public static final int drawable344 = 0x7f02013d;
   public static final int drawable345 = 0x7f02013e;
   public static final int drawable346 = 0x7f02013f;
   public static final int drawable347 = 0x7f020140;
   public static final int drawable348 = 0x7f020141;
   public static final int drawable349 = 0x7f020142;
   public static final int drawable350 = 0x7f020143;
   public static final int drawable351 = 0x7f020144;
   public static final int drawable352 = 0x7f020145;
   public static final int drawable353 = 0x7f020146;
   public static final int drawable354 = 0x7f020147;
   public static final int drawable355 = 0x7f020148;
   public static final int drawable356 = 0x7f020149;
   public static final int drawable357 = 0x7f02014a;
   public static final int drawable358 = 0x7f02014b;
   public static final int drawable359 = 0x7f02014c;
   public static final int drawable360 = 0x7f02014d;
   public static final int drawable361 = 0x7f02014e;
   public static final int drawable362 = 0x7f02014f;
   public static final int drawable363 = 0x7f020150;
   public static final int drawable364 = 0x7f020151;
   /**
    * drawable033 has low half 6, which is 33 - 27.
    */
   public static final int drawable033 = 0x7f020006;
   /**
    * Suffixes 365 to 390 give 390 to 415 (0x186 to 0x19f), the suffix plus 25. For example,
    * drawable380 is 405 = 0x195. The last entry, 0x19f, sits one below drawable443's 0x1a0.
    */
   public static final int drawable365 = 0x7f020186;
   public static final int drawable366 = 0x7f020187;
   public static final int drawable367 = 0x7f020188;
   public static final int drawable368 = 0x7f020189;
   public static final int drawable369 = 0x7f02018a;
   public static final int drawable370 = 0x7f02018b;
   public static final int drawable371 = 0x7f02018c;
   public static final int drawable372 = 0x7f02018d;
   public static final int drawable373 = 0x7f02018e;
   public static final int drawable374 = 0x7f02018f;
   public static final int drawable375 = 0x7f020190;
   public static final int drawable376 = 0x7f020191;
   public static final int drawable377 = 0x7f020192;
   public static final int drawable378 = 0x7f020193;
   public static final int drawable379 = 0x7f020194;
   public static final int drawable380 = 0x7f020195;
   public static final int drawable381 = 0x7f020196;
   public static final int drawable382 = 0x7f020197;
   public static final int drawable383 = 0x7f020198;
   public static final int drawable384 = 0x7f020199;
   public static final int drawable385 = 0x7f02019a;
   public static final int drawable386 = 0x7f02019b;
   public static final int drawable387 = 0x7f02019c;
   public static final int drawable388 = 0x7f02019d;
   public static final int drawable389 = 0x7f02019e;
   public static final int drawable390 = 0x7f02019f;
   /**
    * Suffixes 391 to 416 give 364 to 389 (0x16c to 0x185), the suffix minus 27. For example,
    * drawable400 is 400 - 27 = 373 = 0x175. The first entry follows drawable338's 0x16b.
    */
   public static final int drawable391 = 0x7f02016c;
   public static final int drawable392 = 0x7f02016d;
   public static final int drawable393 = 0x7f02016e;
   public static final int drawable394 = 0x7f02016f;
   public static final int drawable395 = 0x7f020170;
   public static final int drawable396 = 0x7f020171;
   public static final int drawable397 = 0x7f020172;
   public static final int drawable398 = 0x7f020173;
   public static final int drawable399 = 0x7f020174;
   public static final int drawable400 = 0x7f020175;
   public static final int drawable401 = 0x7f020176;
   public static final int drawable402 = 0x7f020177;
   public static final int drawable403 = 0x7f020178;
   public static final int drawable404 = 0x7f020179;
   public static final int drawable405 = 0x7f02017a;
   public static final int drawable406 = 0x7f02017b;
   public static final int drawable407 = 0x7f02017c;
   public static final int drawable408 = 0x7f02017d;
   public static final int drawable409 = 0x7f02017e;
   public static final int drawable410 = 0x7f02017f;
   public static final int drawable411 = 0x7f020180;
   public static final int drawable412 = 0x7f020181;
   public static final int drawable413 = 0x7f020182;
   public static final int drawable414 = 0x7f020183;
   public static final int drawable415 = 0x7f020184;
   public static final int drawable416 = 0x7f020185;
   /**
    * drawable034 has low half 7, which is 34 - 27.
    */
   public static final int drawable034 = 0x7f020007;
   /**
    * Suffixes 417 to 442 give 442 to 467 (0x1ba to 0x1d3), the suffix plus 25. For example,
    * drawable430 is 430 + 25 = 455 = 0x1c7.
    */
   public static final int drawable417 = 0x7f0201ba;
   public static final int drawable418 = 0x7f0201bb;
   public static final int drawable419 = 0x7f0201bc;
   public static final int drawable420 = 0x7f0201bd;
   public static final int drawable421 = 0x7f0201be;
   public static final int drawable422 = 0x7f0201bf;
   public static final int drawable423 = 0x7f0201c0;
   public static final int drawable424 = 0x7f0201c1;
   public static final int drawable425 = 0x7f0201c2;
   public static final int drawable426 = 0x7f0201c3;
   public static final int drawable427 = 0x7f0201c4;
   public static final int drawable428 = 0x7f0201c5;
   public static final int drawable429 = 0x7f0201c6;
   public static final int drawable430 = 0x7f0201c7;
   public static final int drawable431 = 0x7f0201c8;
   public static final int drawable432 = 0x7f0201c9;
   public static final int drawable433 = 0x7f0201ca;
   public static final int drawable434 = 0x7f0201cb;
   public static final int drawable435 = 0x7f0201cc;
   public static final int drawable436 = 0x7f0201cd;
   public static final int drawable437 = 0x7f0201ce;
   public static final int drawable438 = 0x7f0201cf;
   public static final int drawable439 = 0x7f0201d0;
   public static final int drawable440 = 0x7f0201d1;
   public static final int drawable441 = 0x7f0201d2;
   public static final int drawable442 = 0x7f0201d3;
   /**
    * Suffixes 443 to 468 give 416 to 441 (0x1a0 to 0x1b9), the suffix minus 27. For example,
    * drawable450 is 423 = 0x1a7. The run links drawable390 at 0x19f to drawable417 at 0x1ba.
    */
   public static final int drawable443 = 0x7f0201a0;
   public static final int drawable444 = 0x7f0201a1;
   public static final int drawable445 = 0x7f0201a2;
   public static final int drawable446 = 0x7f0201a3;
   public static final int drawable447 = 0x7f0201a4;
   public static final int drawable448 = 0x7f0201a5;
   public static final int drawable449 = 0x7f0201a6;
   public static final int drawable450 = 0x7f0201a7;
   public static final int drawable451 = 0x7f0201a8;
   public static final int drawable452 = 0x7f0201a9;
   public static final int drawable453 = 0x7f0201aa;
   public static final int drawable454 = 0x7f0201ab;
   public static final int drawable455 = 0x7f0201ac;
   public static final int drawable456 = 0x7f0201ad;
   public static final int drawable457 = 0x7f0201ae;
   public static final int drawable458 = 0x7f0201af;
   public static final int drawable459 = 0x7f0201b0;
   public static final int drawable460 = 0x7f0201b1;
   public static final int drawable461 = 0x7f0201b2;
   public static final int drawable462 = 0x7f0201b3;
   public static final int drawable463 = 0x7f0201b4;
   public static final int drawable464 = 0x7f0201b5;
   public static final int drawable465 = 0x7f0201b6;
   public static final int drawable466 = 0x7f0201b7;
   public static final int drawable467 = 0x7f0201b8;
   public static final int drawable468 = 0x7f0201b9;
   /**
    * drawable035 has low half 8, which is 35 - 27.
    */
   public static final int drawable035 = 0x7f020008;
   /**
    * Suffixes 469 to 494 give 494 to 519 (0x1ee to 0x207), the suffix plus 25. The low half passes
    * 0x1ff inside this run: drawable486 is 511 = 0x1ff, and drawable487 is 512 = 0x200.
    */
   public static final int drawable469 = 0x7f0201ee;
   public static final int drawable470 = 0x7f0201ef;
   public static final int drawable471 = 0x7f0201f0;
   public static final int drawable472 = 0x7f0201f1;
   public static final int drawable473 = 0x7f0201f2;
   public static final int drawable474 = 0x7f0201f3;
   public static final int drawable475 = 0x7f0201f4;
   public static final int drawable476 = 0x7f0201f5;
   public static final int drawable477 = 0x7f0201f6;
   public static final int drawable478 = 0x7f0201f7;
   public static final int drawable479 = 0x7f0201f8;
   public static final int drawable480 = 0x7f0201f9;
   public static final int drawable481 = 0x7f0201fa;
   public static final int drawable482 = 0x7f0201fb;
   public static final int drawable483 = 0x7f0201fc;
   public static final int drawable484 = 0x7f0201fd;
   public static final int drawable485 = 0x7f0201fe;
   public static final int drawable486 = 0x7f0201ff;
   public static final int drawable487 = 0x7f020200;
   public static final int drawable488 = 0x7f020201;
   public static final int drawable489 = 0x7f020202;
   public static final int drawable490 = 0x7f020203;
   public static final int drawable491 = 0x7f020204;
   public static final int drawable492 = 0x7f020205;
   public static final int drawable493 = 0x7f020206;
   public static final int drawable494 = 0x7f020207;
   /**
    * Suffixes 495 to 520 give 468 to 493 (0x1d4 to 0x1ed), the suffix minus 27. For example,
    * drawable500 is 500 - 27 = 473 = 0x1d9. The run lies between drawable442 at 0x1d3 and
    * drawable469 at 0x1ee.
    */
   public static final int drawable495 = 0x7f0201d4;
   public static final int drawable496 = 0x7f0201d5;
   public static final int drawable497 = 0x7f0201d6;
   public static final int drawable498 = 0x7f0201d7;
   public static final int drawable499 = 0x7f0201d8;
   public static final int drawable500 = 0x7f0201d9;
   public static final int drawable501 = 0x7f0201da;
   public static final int drawable502 = 0x7f0201db;
   public static final int drawable503 = 0x7f0201dc;
   public static final int drawable504 = 0x7f0201dd;
   public static final int drawable505 = 0x7f0201de;
   public static final int drawable506 = 0x7f0201df;
   public static final int drawable507 = 0x7f0201e0;
   public static final int drawable508 = 0x7f0201e1;
   public static final int drawable509 = 0x7f0201e2;
   public static final int drawable510 = 0x7f0201e3;
   public static final int drawable511 = 0x7f0201e4;
   public static final int drawable512 = 0x7f0201e5;
   public static final int drawable513 = 0x7f0201e6;
   public static final int drawable514 = 0x7f0201e7;
   public static final int drawable515 = 0x7f0201e8;
   public static final int drawable516 = 0x7f0201e9;
   public static final int drawable517 = 0x7f0201ea;
   public static final int drawable518 = 0x7f0201eb;
   public static final int drawable519 = 0x7f0201ec;
   public static final int drawable520 = 0x7f0201ed;
   /**
    * drawable036 has low half 9, which is 36 - 27.
    */
   public static final int drawable036 = 0x7f020009;
   /**
    * Suffixes 521 to 546 give 546 to 571 (0x222 to 0x23b), the suffix plus 25. For example,
    * drawable530 is 555 = 0x22b.
    */
   public static final int drawable521 = 0x7f020222;
   public static final int drawable522 = 0x7f020223;
   public static final int drawable523 = 0x7f020224;
   public static final int drawable524 = 0x7f020225;
   public static final int drawable525 = 0x7f020226;
   public static final int drawable526 = 0x7f020227;
   public static final int drawable527 = 0x7f020228;
   public static final int drawable528 = 0x7f020229;
   public static final int drawable529 = 0x7f02022a;
   public static final int drawable530 = 0x7f02022b;
   public static final int drawable531 = 0x7f02022c;
   public static final int drawable532 = 0x7f02022d;
   public static final int drawable533 = 0x7f02022e;
   public static final int drawable534 = 0x7f02022f;
   public static final int drawable535 = 0x7f020230;
   public static final int drawable536 = 0x7f020231;
   public static final int drawable537 = 0x7f020232;
   public static final int drawable538 = 0x7f020233;
   public static final int drawable539 = 0x7f020234;
   public static final int drawable540 = 0x7f020235;
   public static final int drawable541 = 0x7f020236;
   public static final int drawable542 = 0x7f020237;
   public static final int drawable543 = 0x7f020238;
   public static final int drawable544 = 0x7f020239;
   public static final int drawable545 = 0x7f02023a;
   public static final int drawable546 = 0x7f02023b;
   /**
    * Suffixes 547 to 572 give 520 to 545 (0x208 to 0x221), the suffix minus 27. For example,
    * drawable560 is 533 = 0x215. The first entry follows drawable494's 0x207.
    */
   public static final int drawable547 = 0x7f020208;
   public static final int drawable548 = 0x7f020209;
   public static final int drawable549 = 0x7f02020a;
   public static final int drawable550 = 0x7f02020b;
   public static final int drawable551 = 0x7f02020c;
   public static final int drawable552 = 0x7f02020d;
   public static final int drawable553 = 0x7f02020e;
   public static final int drawable554 = 0x7f02020f;
   public static final int drawable555 = 0x7f020210;
   public static final int drawable556 = 0x7f020211;
   public static final int drawable557 = 0x7f020212;
   public static final int drawable558 = 0x7f020213;
   public static final int drawable559 = 0x7f020214;
   public static final int drawable560 = 0x7f020215;
   public static final int drawable561 = 0x7f020216;
   public static final int drawable562 = 0x7f020217;
   public static final int drawable563 = 0x7f020218;
   public static final int drawable564 = 0x7f020219;
   public static final int drawable565 = 0x7f02021a;
   public static final int drawable566 = 0x7f02021b;
   public static final int drawable567 = 0x7f02021c;
   public static final int drawable568 = 0x7f02021d;
   public static final int drawable569 = 0x7f02021e;
   public static final int drawable570 = 0x7f02021f;
   public static final int drawable571 = 0x7f020220;
   public static final int drawable572 = 0x7f020221;
   /**
    * drawable037 has low half 10 (0x0a), which is 37 - 27.
    */
   public static final int drawable037 = 0x7f02000a;
   /**
    * Suffixes 573 to 598 give 598 to 623 (0x256 to 0x26f), the suffix plus 25. For example,
    * drawable590 is 590 + 25 = 615 = 0x267.
    */
   public static final int drawable573 = 0x7f020256;
   public static final int drawable574 = 0x7f020257;
   public static final int drawable575 = 0x7f020258;
   public static final int drawable576 = 0x7f020259;
   public static final int drawable577 = 0x7f02025a;
   public static final int drawable578 = 0x7f02025b;
   public static final int drawable579 = 0x7f02025c;
   public static final int drawable580 = 0x7f02025d;
   public static final int drawable581 = 0x7f02025e;
   public static final int drawable582 = 0x7f02025f;
   public static final int drawable583 = 0x7f020260;
   public static final int drawable584 = 0x7f020261;
   public static final int drawable585 = 0x7f020262;
   public static final int drawable586 = 0x7f020263;
   public static final int drawable587 = 0x7f020264;
   public static final int drawable588 = 0x7f020265;
   public static final int drawable589 = 0x7f020266;
   public static final int drawable590 = 0x7f020267;
   public static final int drawable591 = 0x7f020268;
   public static final int drawable592 = 0x7f020269;
   public static final int drawable593 = 0x7f02026a;
   public static final int drawable594 = 0x7f02026b;
   public static final int drawable595 = 0x7f02026c;
   public static final int drawable596 = 0x7f02026d;
   public static final int drawable597 = 0x7f02026e;
   public static final int drawable598 = 0x7f02026f;
   /**
    * Suffixes 599 to 624 give 572 to 597 (0x23c to 0x255), the suffix minus 27. For example,
    * drawable610 is 583 = 0x247. The run links drawable546 at 0x23b to drawable573 at 0x256.
    */
   public static final int drawable599 = 0x7f02023c;
   public static final int drawable600 = 0x7f02023d;
   public static final int drawable601 = 0x7f02023e;
   public static final int drawable602 = 0x7f02023f;
   public static final int drawable603 = 0x7f020240;
   public static final int drawable604 = 0x7f020241;
   public static final int drawable605 = 0x7f020242;
   public static final int drawable606 = 0x7f020243;
   public static final int drawable607 = 0x7f020244;
   public static final int drawable608 = 0x7f020245;
   public static final int drawable609 = 0x7f020246;
   public static final int drawable610 = 0x7f020247;
   public static final int drawable611 = 0x7f020248;
   public static final int drawable612 = 0x7f020249;
   public static final int drawable613 = 0x7f02024a;
   public static final int drawable614 = 0x7f02024b;
   public static final int drawable615 = 0x7f02024c;
   public static final int drawable616 = 0x7f02024d;
   public static final int drawable617 = 0x7f02024e;
   public static final int drawable618 = 0x7f02024f;
   public static final int drawable619 = 0x7f020250;
   public static final int drawable620 = 0x7f020251;
   public static final int drawable621 = 0x7f020252;
   public static final int drawable622 = 0x7f020253;
   public static final int drawable623 = 0x7f020254;
   public static final int drawable624 = 0x7f020255;
   /**
    * drawable038 has low half 11 (0x0b), which is 38 - 27.
    */
   public static final int drawable038 = 0x7f02000b;
   /**
    * Suffixes 625 to 650 give 650 to 675 (0x28a to 0x2a3), the suffix plus 25. For example,
    * drawable640 is 665 = 0x299. The last entry sits one below drawable703's 0x2a4.
    */
   public static final int drawable625 = 0x7f02028a;
   public static final int drawable626 = 0x7f02028b;
   public static final int drawable627 = 0x7f02028c;
   public static final int drawable628 = 0x7f02028d;
   public static final int drawable629 = 0x7f02028e;
   public static final int drawable630 = 0x7f02028f;
   public static final int drawable631 = 0x7f020290;
   public static final int drawable632 = 0x7f020291;
   public static final int drawable633 = 0x7f020292;
   public static final int drawable634 = 0x7f020293;
   public static final int drawable635 = 0x7f020294;
   public static final int drawable636 = 0x7f020295;
   public static final int drawable637 = 0x7f020296;
   public static final int drawable638 = 0x7f020297;
   public static final int drawable639 = 0x7f020298;
   public static final int drawable640 = 0x7f020299;
   public static final int drawable641 = 0x7f02029a;
   public static final int drawable642 = 0x7f02029b;
   public static final int drawable643 = 0x7f02029c;
   public static final int drawable644 = 0x7f02029d;
   public static final int drawable645 = 0x7f02029e;
   public static final int drawable646 = 0x7f02029f;
   public static final int drawable647 = 0x7f0202a0;
   public static final int drawable648 = 0x7f0202a1;
   public static final int drawable649 = 0x7f0202a2;
   public static final int drawable650 = 0x7f0202a3;
   /**
    * Suffixes 651 to 676 give 624 to 649 (0x270 to 0x289), the suffix minus 27. For example,
    * drawable660 is 660 - 27 = 633 = 0x279. The first entry follows drawable598's 0x26f.
    */
   public static final int drawable651 = 0x7f020270;
   public static final int drawable652 = 0x7f020271;
   public static final int drawable653 = 0x7f020272;
   public static final int drawable654 = 0x7f020273;
   public static final int drawable655 = 0x7f020274;
   public static final int drawable656 = 0x7f020275;
   public static final int drawable657 = 0x7f020276;
   public static final int drawable658 = 0x7f020277;
   public static final int drawable659 = 0x7f020278;
   public static final int drawable660 = 0x7f020279;
   public static final int drawable661 = 0x7f02027a;
   public static final int drawable662 = 0x7f02027b;
   public static final int drawable663 = 0x7f02027c;
   public static final int drawable664 = 0x7f02027d;
   public static final int drawable665 = 0x7f02027e;
   public static final int drawable666 = 0x7f02027f;
   public static final int drawable667 = 0x7f020280;
   public static final int drawable668 = 0x7f020281;
   public static final int drawable669 = 0x7f020282;
   public static final int drawable670 = 0x7f020283;
   public static final int drawable671 = 0x7f020284;
   public static final int drawable672 = 0x7f020285;
   public static final int drawable673 = 0x7f020286;
   public static final int drawable674 = 0x7f020287;
   public static final int drawable675 = 0x7f020288;
   public static final int drawable676 = 0x7f020289;
   /**
    * drawable039 has low half 12 (0x0c), which is 39 - 27.
    */
   public static final int drawable039 = 0x7f02000c;
   /**
    * Suffixes 677 to 702 give 702 to 727 (0x2be to 0x2d7), the suffix plus 25. For example,
    * drawable690 is 715 = 0x2cb. This is the last run that follows the plus-25 rule.
    */
   public static final int drawable677 = 0x7f0202be;
   public static final int drawable678 = 0x7f0202bf;
   public static final int drawable679 = 0x7f0202c0;
   public static final int drawable680 = 0x7f0202c1;
   public static final int drawable681 = 0x7f0202c2;
   public static final int drawable682 = 0x7f0202c3;
   public static final int drawable683 = 0x7f0202c4;
   public static final int drawable684 = 0x7f0202c5;
   public static final int drawable685 = 0x7f0202c6;
   public static final int drawable686 = 0x7f0202c7;
   public static final int drawable687 = 0x7f0202c8;
   public static final int drawable688 = 0x7f0202c9;
   public static final int drawable689 = 0x7f0202ca;
   public static final int drawable690 = 0x7f0202cb;
   public static final int drawable691 = 0x7f0202cc;
   public static final int drawable692 = 0x7f0202cd;
   public static final int drawable693 = 0x7f0202ce;
   public static final int drawable694 = 0x7f0202cf;
   public static final int drawable695 = 0x7f0202d0;
   public static final int drawable696 = 0x7f0202d1;
   public static final int drawable697 = 0x7f0202d2;
   public static final int drawable698 = 0x7f0202d3;
   public static final int drawable699 = 0x7f0202d4;
   public static final int drawable700 = 0x7f0202d5;
   public static final int drawable701 = 0x7f0202d6;
   public static final int drawable702 = 0x7f0202d7;
   /**
    * Suffixes 703 to 728 give 676 to 701 (0x2a4 to 0x2bd), the suffix minus 27. For example,
    * drawable720 is 693 = 0x2b5. The run links drawable650 at 0x2a3 to drawable677 at 0x2be.
    */
   public static final int drawable703 = 0x7f0202a4;
   public static final int drawable704 = 0x7f0202a5;
   public static final int drawable705 = 0x7f0202a6;
   public static final int drawable706 = 0x7f0202a7;
   public static final int drawable707 = 0x7f0202a8;
   public static final int drawable708 = 0x7f0202a9;
   public static final int drawable709 = 0x7f0202aa;
   public static final int drawable710 = 0x7f0202ab;
   public static final int drawable711 = 0x7f0202ac;
   public static final int drawable712 = 0x7f0202ad;
   public static final int drawable713 = 0x7f0202ae;
   public static final int drawable714 = 0x7f0202af;
   public static final int drawable715 = 0x7f0202b0;
   public static final int drawable716 = 0x7f0202b1;
   public static final int drawable717 = 0x7f0202b2;
   public static final int drawable718 = 0x7f0202b3;
   public static final int drawable719 = 0x7f0202b4;
   public static final int drawable720 = 0x7f0202b5;
   public static final int drawable721 = 0x7f0202b6;
   public static final int drawable722 = 0x7f0202b7;
   public static final int drawable723 = 0x7f0202b8;
   public static final int drawable724 = 0x7f0202b9;
   public static final int drawable725 = 0x7f0202ba;
   public static final int drawable726 = 0x7f0202bb;
   public static final int drawable727 = 0x7f0202bc;
   public static final int drawable728 = 0x7f0202bd;
   /**
    * drawable040 has low half 13 (0x0d), which is 40 - 27. It is the last single entry declared
    * between runs.
    */
   public static final int drawable040 = 0x7f02000d;
   /**
    * Suffixes 729 to 751 break the 52-step pattern. Each value is the suffix minus 1, giving 728
    * to 750 (0x2d8 to 0x2ee), and there are only 23 entries with no swapped partner run. For
    * example, drawable740 is 739 = 0x2e3. drawable751 at 0x7f0202ee is the largest value in the
    * class.
    */
   public static final int drawable729 = 0x7f0202d8;
   public static final int drawable730 = 0x7f0202d9;
   public static final int drawable731 = 0x7f0202da;
   public static final int drawable732 = 0x7f0202db;
   public static final int drawable733 = 0x7f0202dc;
   public static final int drawable734 = 0x7f0202dd;
   public static final int drawable735 = 0x7f0202de;
   public static final int drawable736 = 0x7f0202df;
   public static final int drawable737 = 0x7f0202e0;
   public static final int drawable738 = 0x7f0202e1;
   public static final int drawable739 = 0x7f0202e2;
   public static final int drawable740 = 0x7f0202e3;
   public static final int drawable741 = 0x7f0202e4;
   public static final int drawable742 = 0x7f0202e5;
   public static final int drawable743 = 0x7f0202e6;
   public static final int drawable744 = 0x7f0202e7;
   public static final int drawable745 = 0x7f0202e8;
   public static final int drawable746 = 0x7f0202e9;
   public static final int drawable747 = 0x7f0202ea;
   public static final int drawable748 = 0x7f0202eb;
   public static final int drawable749 = 0x7f0202ec;
   public static final int drawable750 = 0x7f0202ed;
   public static final int drawable751 = 0x7f0202ee;
   /**
    * Suffixes 41 to 52 finish the low range with 14 to 25 (0x0e to 0x19), each being the suffix
    * minus 27. For example, drawable045 is 18 = 0x12. drawable052 at 0x19 sits directly below
    * drawable001's 0x1a, so the values 0x00 to 0x2ee are all taken once these are in place.
    */
   public static final int drawable041 = 0x7f02000e;
   public static final int drawable042 = 0x7f02000f;
   public static final int drawable043 = 0x7f020010;
   public static final int drawable044 = 0x7f020011;
   public static final int drawable045 = 0x7f020012;
   public static final int drawable046 = 0x7f020013;
   public static final int drawable047 = 0x7f020014;
   public static final int drawable048 = 0x7f020015;
   public static final int drawable049 = 0x7f020016;
   public static final int drawable050 = 0x7f020017;
   public static final int drawable051 = 0x7f020018;
   public static final int drawable052 = 0x7f020019;
}
