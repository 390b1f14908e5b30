/*
 * Holds the numeric codes shared by the request classes, as short constants. They include command
 * numbers such as CODE_57 and CODE_60, which the phone and verify-code requests send. They also
 * include result codes that those requests' response handlers compare against, such as CODE_TWO,
 * and negative values the requests report for local failures. The class has no methods or instance
 * state, so callers read the fields statically. Several names map to the same number, so a value
 * alone does not identify one constant.
 */
package com.nd.commplatform.request;

/**
 * Every field is a static final short with a literal initializer, so each is a compile-time
 * constant that the compiler copies into the classes using it. After changing a value, those
 * classes must be recompiled too.
 */
public class ResultCode
{
    
    /**
     * All values, from -5 up to 1004, fit the short range of -32768 to 32767. When compared with
     * an int, as in the request switch statements, they widen without change.
     */
    public static final short CODE_ONE = 1;
    
    public static final short CODE_TWELVE = 12;
    public static final short CODE_THIRTEEN = 13;
    public static final short CODE_14 = 14;
    
    public static final short CODE_101 = 101;
    public static final short CODE_103 = 103;
    public static final short CODE_104 = 104;
    public static final short CODE_105 = 105;
    public static final short CODE_106 = 106;
    public static final short CODE_107 = 107;
    public static final short CODE_108 = 108;
    
    public static final short CODE_501 = 501;
    public static final short CODE_502 = 502;
    public static final short CODE_503 = 503;
    
    public static final short CODE_201 = 201;
    public static final short CODE_202 = 202;
    public static final short CODE_206 = 206;
    public static final short CODE_207 = 207;
    public static final short CODE_208 = 208;
    public static final short CODE_209 = 209;
    
    public static final short CODE_301 = 301;
    public static final short CODE_302 = 302;
    public static final short CODE_303 = 303;
    public static final short CODE_304 = 304;
    public static final short CODE_305 = 305;
    public static final short CODE_306 = 306;
    public static final short CODE_307 = 307;
    public static final short CODE_308 = 308;
    public static final short CODE_309 = 309;
    public static final short CODE_310 = 310;
    public static final short CODE_311 = 311;
    public static final short CODE_312 = 312;
    public static final short CODE_313 = 313;
    public static final short CODE_314 = 314;
    public static final short CODE_315 = 315;
    
    public static final short CODE_331 = 331;
    public static final short CODE_332 = 332;
    public static final short CODE_333 = 333;
    public static final short CODE_334 = 334;
    public static final short CODE_335 = 335;
    
    public static final short CODE_401 = 401;
    public static final short CODE_402 = 402;
    public static final short CODE_403 = 403;
    public static final short CODE_404 = 404;
    public static final short CODE_405 = 405;
    public static final short CODE_406 = 406;
    public static final short CODE_407 = 407;
    public static final short CODE_408 = 408;
    
    public static final short CODE_411 = 411;
    public static final short CODE_412 = 412;
    public static final short CODE_413 = 413;
    
    public static final short CODE_421 = 421;
    public static final short CODE_422 = 422;
    
    public static final short CODE_431 = 431;
    public static final short CODE_432 = 432;
    
    public static final short CODE_451 = 451;
    
    public static final short CODE_461 = 461;
    public static final short CODE_462 = 462;
    
    public static final short CODE_1001 = 1001;
    public static final short CODE_1002 = 1002;
    public static final short CODE_1003 = 1003;
    public static final short CODE_1004 = 1004;
    /**
     * Listed among the 1000 series although its value is 510; where a constant sits in the file
     * has no effect on its value.
     */
    public static final short CODE_510 = 510;
    public static final short CODE_511 = 511;
    public static final short CODE_512 = 512;
    
    public static final short CODE_601 = 601;
    public static final short CODE_602 = 602;
    public static final short CODE_603 = 603;
    public static final short CODE_604 = 604;
    public static final short CODE_606 = 606;
    public static final short CODE_607 = 607;
    public static final short CODE_608 = 608;
    public static final short CODE_609 = 609;
    public static final short CODE_610 = 610;
    // Second set of names sharing the values 602 and 603
    public static final short CODE_602_ALT = 602;
    /**
     * CODE_602_ALT equals CODE_602, and likewise for 603, so one switch cannot use both names as
     * case labels; Java rejects duplicate case values.
     */
    public static final short CODE_603_ALT = 603;
    
    public static final short CODE_621 = 621;
    public static final short CODE_622 = 622;
    
    public static final short CODE_801 = 801;
    
    /**
     * The numbers in this group skip 93 to 95; no constant here has those values.
     */
    public static final short CODE_90 = 90;
    public static final short CODE_91 = 91;
    public static final short CODE_92 = 92;
    public static final short CODE_96 = 96;
    public static final short CODE_97 = 97;
    public static final short CODE_98 = 98;
    
    /**
     * Case label in both request handlers. When a response carries this code, they clear
     * SdkSettings.loggedIn and SdkSettings.session before reporting it.
     */
    public static final short CODE_TWO = 2;
    public static final short CODE_THREE = 3;
    public static final short CODE_FOUR = 4;
    public static final short CODE_FIVE = 5;
    
    public static final short CODE_SIX = 6;
    
    public static final short CODE_SEVEN = 7;
    public static final short CODE_EIGHT = 8;
    public static final short CODE_NINE = 9;
    public static final short CODE_TEN = 10;
    
    public static final short CODE_ELEVEN = 11;
    
    public static final short ERROR_MINUS_ONE = -1;
    /**
     * Reported by both requests when an error or exception event for the current id carries a
     * nonzero code.
     */
    public static final short ERROR_MINUS_TWO = -2;
    /**
     * Reported when the success payload is null, empty, or rejected by PacketParser.isValid.
     */
    public static final short ERROR_MINUS_THREE = -3;
    public static final short ERROR_MINUS_FOUR = -4;
    public static final short ERROR_MINUS_FIVE = -5;
    
    public static final short CODE_15 = 15;
    public static final short CODE_16 = 16;
    public static final short CODE_17 = 17;
    public static final short CODE_18 = 18;
    public static final short CODE_19 = 19;
    public static final short CODE_20 = 20;
    
    public static final short CODE_21 = 21;
    public static final short CODE_24 = 24;
    public static final short CODE_31 = 31;
    public static final short CODE_32 = 32;
    public static final short CODE_33 = 33;
    public static final short CODE_34 = 34;
    
    public static final short CODE_35 = 35;
    public static final short CODE_36 = 36;
    public static final short CODE_37 = 37;
    public static final short CODE_38 = 38;
    public static final short CODE_39 = 39;
    public static final short CODE_40 = 40;
    public static final short CODE_41 = 41;
    public static final short CODE_42 = 42;
    public static final short CODE_43 = 43;
    
    public static final short CODE_52 = 52;
    public static final short CODE_53 = 53;
    public static final short CODE_54 = 54;
    public static final short CODE_55 = 55;
    public static final short CODE_56 = 56;
    /**
     * Command number of PhoneVerifyRequest, passed to both ProtocolHelper.build and RequestPacker.
     */
    public static final short CODE_57 = 57;
    public static final short CODE_58 = 58;
    public static final short CODE_59 = 59;
    /**
     * Command number of VerifyCodeRequest, used the same way.
     */
    public static final short CODE_60 = 60;
    public static final short CODE_61 = 61;
    
    public static final short CODE_62 = 62;
    public static final short CODE_63 = 63;
    
    public static final short CODE_100 = 100;
    
}
