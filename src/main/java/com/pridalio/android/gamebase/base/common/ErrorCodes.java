/*
 * Holds integer error codes as compile-time constants. Each value is the negative of the digits in
 * its name, and no two constants share a value.
 */
package com.pridalio.android.gamebase.base.common;

/**
 * Common error code constants.
 */
public class ErrorCodes {
    /**
     * Being static final int constants, these are inlined into callers at compile time, so
     * changing a value needs the callers recompiled as well.
     */
    public static final int ERROR_4000001 = -4000001;

    public static final int ERROR_4000002 = -4000002;

    public static final int ERROR_4000003 = -4000003;

    public static final int ERROR_4000004 = -4000004;

    public static final int ERROR_4000005 = -4000005;

    public static final int ERROR_4000006 = -4000006;

    public static final int ERROR_4010001 = -4010001;

    public static final int ERROR_4010002 = -4010002;

    public static final int ERROR_4010003 = -4010003;

    public static final int ERROR_4010004 = -4010004;

    public static final int ERROR_5000001 = -5000001;

    public static final int ERROR_5000002 = -5000002;

    public static final int ERROR_4010101 = -4010101;

    public static final int ERROR_4010204 = -4010204;

    public static final int ERROR_4010205 = -4010205;

    public static final int ERROR_4040101 = -4040101;

    public static final int ERROR_4150101 = -4150101;

    public static final int ERROR_5000101 = -5000101;

    public static final int ERROR_4000201 = -4000201;

    public static final int ERROR_4000202 = -4000202;

    public static final int ERROR_4010202 = -4010202;

    public static final int ERROR_4010203 = -4010203;

    public static final int ERROR_4040201 = -4040201;

    public static final int ERROR_4040202 = -4040202;

    public static final int ERROR_4050201 = -4050201;

    public static final int ERROR_5000201 = -5000201;

    public static final int ERROR_5000202 = -5000202;

    public static final int ERROR_5040201 = -5040201;

    public static final int ERROR_5040202 = -5040202;

    public static final int ERROR_5100201 = -5100201;

    public static final int ERROR_5110201 = -5110201;

    public static final int ERROR_4040301 = -4040301;

    public static final int ERROR_4040302 = -4040302;

    public static final int ERROR_4040303 = -4040303;

    public static final int ERROR_4000401 = -4000401;

    public static final int ERROR_4000402 = -4000402;

    public static final int ERROR_4000403 = -4000403;

    public static final int ERROR_4000404 = -4000404;

    public static final int ERROR_4000405 = -4000405;

    public static final int ERROR_4000406 = -4000406;

    public static final int ERROR_4040401 = -4040401;

    public static final int ERROR_4060401 = -4060401;

    public static final int ERROR_4100401 = -4100401;

    public static final int ERROR_4120401 = -4120401;

    public static final int ERROR_4120402 = -4120402;

    public static final int ERROR_4120403 = -4120403;

    public static final int ERROR_4120405 = -4120405;

    /**
     * Declaration order is not numeric order; for example, 4000921 comes before 4000920. Code that
     * looks these up must not rely on their order.
     */
    public static final int ERROR_4000921 = -4000921;

    public static final int ERROR_4000924 = -4000924;

    public static final int ERROR_4000920 = -4000920;

    public static final int ERROR_4000922 = -4000922;

    public static final int ERROR_4000923 = -4000923;

    public static final int ERROR_5110920 = -5110920;

    public static final int ERROR_4100402 = -4100402;

    public static final int ERROR_4100403 = -4100403;

    public static final int ERROR_4000901 = -4000901;

    public static final int ERROR_4040920 = -4040920;

    public static final int ERROR_4000927 = -4000927;

    public static final int ERROR_4040901 = -4040901;

    public static final int ERROR_4040403 = -4040403;

    public static final int ERROR_4000925 = -4000925;

    public static final int ERROR_4120404 = -4120404;

    /**
     * New constants appear after unrelated ones rather than in sorted position, so check the whole
     * list for an existing value before adding one.
     */
    public static final int ERROR_4000409 = -4000409;

    public static final int ERROR_4040404 = -4040404;

    public static final int ERROR_4100404 = -4100404;

    public static final int ERROR_4100405 = -4100405;

    public static final int ERROR_4000410 = -4000410;

    public static final int ERROR_4000411 = -4000411;

    public static final int ERROR_4130404 = -4130404;

    public static final int ERROR_4130402 = -4130402;

    public static final int ERROR_4001001 = -4001001;

    public static final int ERROR_4041001 = -4041001;

    public static final int ERROR_4001106 = -4001106;

    public static final int ERROR_4001108 = -4001108;

    public static final int ERROR_4001110 = -4001110;
}
