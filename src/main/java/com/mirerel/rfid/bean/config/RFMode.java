/*
 * Lists the supported RF mode numbers and maps a number back to its constant. Unlike the other
 * code enums here it stores an int, because values reach 4382, which cannot fit in a byte. Numbers
 * fall into three groups: 1 to 15, 102 to 382, and 4123 to 4382; each number in the last group is
 * a middle-group number plus 4000, as 4123 is 123 plus 4000, though not every middle number has
 * such a partner, for example 102 and 344 have none.
 */
package com.mirerel.rfid.bean.config;

// RF Mode
public enum RFMode {
    // 1
    MODE_1(1),
    // 3
    MODE_3(3),
    // 5
    MODE_5(5),
    // 7
    MODE_7(7),
    // 11
    MODE_11(11),
    // 12
    MODE_12(12),
    // 13
    MODE_13(13),
    // 15
    MODE_15(15),
    // 102
    MODE_102(102),
    // 103
    MODE_103(103),
    // 120
    MODE_120(120),
    // 123
    MODE_123(123),
    // 124
    MODE_124(124),
    // 125
    MODE_125(125),
    // 141
    MODE_141(141),
    // 146
    MODE_146(146),
    // 147
    MODE_147(147),
    // 148
    MODE_148(148),
    // 185
    MODE_185(185),
    // 202
    MODE_202(202),
    // 222
    MODE_222(222),
    // 223
    MODE_223(223),
    // 241
    MODE_241(241),
    // 244
    MODE_244(244),
    // 285
    MODE_285(285),
    // 302
    MODE_302(302),
    // 323
    MODE_323(323),
    // 324
    MODE_324(324),
    // 325
    MODE_325(325),
    // 342
    MODE_342(342),
    // 343
    MODE_343(343),
    // 344
    MODE_344(344),
    // 345
    MODE_345(345),
    // 382
    MODE_382(382),
    // 4123
    MODE_4123(4123),
    // 4124
    MODE_4124(4124),
    // 4146
    MODE_4146(4146),
    // 4148
    MODE_4148(4148),
    // 4185
    MODE_4185(4185),
    // 4222
    MODE_4222(4222),
    // 4241
    MODE_4241(4241),
    // 4244
    MODE_4244(4244),
    // 4285
    MODE_4285(4285),
    // 4323
    MODE_4323(4323),
    // 4324
    MODE_4324(4324),
    // 4342
    MODE_4342(4342),
    // 4343
    MODE_4343(4343),
    // 4345
    MODE_4345(4345),
    // 4382
    MODE_4382(4382),
    ;

    /**
     * Each value is the mode number itself, matching the digits in the constant name; all fit in
     * 16 bits since the largest is 4382.
     */
    private final int value;

    RFMode(int value) {
        this.value = value;
    }

    /**
     * Casting this int to byte keeps only the low eight bits, so 4123 (0x101B) would become 27.
     */
    public int getValue() {
        return value;
    }

    /**
     * Exact-match lookup over the listed numbers only; there is no range logic, so 4 or 100 match
     * nothing even though neighbouring numbers do.
     */
    public static RFMode valueOf(int value) {
        switch (value) {
            case 1:
                return MODE_1;
            case 3:
                return MODE_3;
            case 5:
                return MODE_5;
            case 7:
                return MODE_7;
            case 11:
                return MODE_11;
            case 12:
                return MODE_12;
            case 13:
                return MODE_13;
            case 15:
                return MODE_15;
            case 102:
                return MODE_102;
            case 103:
                return MODE_103;
            case 120:
                return MODE_120;
            case 123:
                return MODE_123;
            case 124:
                return MODE_124;
            case 125:
                return MODE_125;
            case 141:
                return MODE_141;
            case 146:
                return MODE_146;
            case 147:
                return MODE_147;
            case 148:
                return MODE_148;
            case 185:
                return MODE_185;
            case 202:
                return MODE_202;
            case 222:
                return MODE_222;
            case 223:
                return MODE_223;
            case 241:
                return MODE_241;
            case 244:
                return MODE_244;
            case 285:
                return MODE_285;
            case 302:
                return MODE_302;
            case 323:
                return MODE_323;
            case 324:
                return MODE_324;
            case 325:
                return MODE_325;
            case 342:
                return MODE_342;
            case 343:
                return MODE_343;
            case 344:
                return MODE_344;
            case 345:
                return MODE_345;
            case 382:
                return MODE_382;
            // Start of the group offset by 4000; each case below pairs with an earlier three-digit
            // case.
            case 4123:
                return MODE_4123;
            case 4124:
                return MODE_4124;
            case 4146:
                return MODE_4146;
            case 4148:
                return MODE_4148;
            case 4185:
                return MODE_4185;
            case 4222:
                return MODE_4222;
            case 4241:
                return MODE_4241;
            case 4244:
                return MODE_4244;
            case 4285:
                return MODE_4285;
            case 4323:
                return MODE_4323;
            case 4324:
                return MODE_4324;
            case 4342:
                return MODE_4342;
            case 4343:
                return MODE_4343;
            case 4345:
                return MODE_4345;
            case 4382:
                return MODE_4382;
            // Unknown numbers, including 0, return MODE_5 rather than the first constant, so
            // valueOf(0).getValue() is 5 and the caller's original number is lost.
            default:
                return MODE_5;
        }
    }
}
