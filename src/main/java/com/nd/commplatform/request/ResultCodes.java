/*
 * Defines a flat list of int result constants, each named after its own value with MINUS marking
 * negatives, plus an identity conversion for raw status values. The constants run from −18004 up
 * to 1004003 and are not in numeric order: negative values appear every so often, and each is
 * followed by a block of positive ones. All are compile-time constants, so they may label switch
 * cases and are copied into the classes that read them; a changed value reaches those classes only
 * after they are recompiled. The class itself does not refer to MessageCodes or ProtocolCodes,
 * which reuse some of the same numbers.
 */
package com.nd.commplatform.request;

public class ResultCodes {
  /**
   * The code a caller sees for a raw status: each constant here equals its raw value.
   */
  public static int convert(int code) {
    // Returning the argument untouched means every int comes back as is, whether or not it is
    // declared here: convert(2001) gives 2001, equal to CODE_2001, and convert(-18003) gives
    // CODE_MINUS_18003. So comparing convert(raw) with a constant is the same as comparing raw
    // itself.
    return code;
  }

  /**
   * CODE_16 and CODE_17 continue CODE_0 to CODE_15, which are declared at the end of the class, so
   * together they cover 0 to 17 with no gap.
   */
  public static final int CODE_16 = 16;
  
  public static final int CODE_17 = 17;
  
  /**
   * 996 to 999 form a short unbroken run just below the four-digit codes.
   */
  public static final int CODE_996 = 996;
  
  public static final int CODE_997 = 997;
  
  public static final int CODE_998 = 998;
  
  public static final int CODE_999 = 999;
  
  /**
   * 1001 to 1006 run unbroken here; CODE_1007 is declared much further down, among six-digit
   * values.
   */
  public static final int CODE_1001 = 1001;
  
  public static final int CODE_1002 = 1002;
  
  public static final int CODE_1003 = 1003;
  
  public static final int CODE_1004 = 1004;
  
  public static final int CODE_1005 = 1005;
  
  public static final int CODE_1006 = 1006;
  
  /**
   * 2001 to 2006 form an unbroken run of six.
   */
  public static final int CODE_2001 = 2001;
  
  public static final int CODE_2002 = 2002;
  
  public static final int CODE_2003 = 2003;
  
  public static final int CODE_2004 = 2004;
  
  public static final int CODE_2005 = 2005;
  
  public static final int CODE_2006 = 2006;
  
  /**
   * The 3000s hold 3001 and 3003 to 3008; 3002 has no constant in this class.
   */
  public static final int CODE_3001 = 3001;
  
  public static final int CODE_3003 = 3003;
  
  public static final int CODE_3004 = 3004;
  
  public static final int CODE_3005 = 3005;
  
  public static final int CODE_3006 = 3006;
  
  public static final int CODE_3007 = 3007;
  
  public static final int CODE_3008 = 3008;
  
  /**
   * CODE_4001 stands alone here; its neighbour CODE_4002 comes after the 22000s.
   */
  public static final int CODE_4001 = 4001;
  
  /**
   * Negative codes are named with MINUS because a Java identifier cannot contain a minus sign;
   * CODE_MINUS_1 is −1.
   */
  public static final int CODE_MINUS_1 = -1;
  
  /**
   * Five-digit values from here on read as a prefix times 1000 plus a small count, e.g. 13004 = 13
   * × 1000 + 4; within a prefix the counts mostly start at 1 and rise by one.
   */
  public static final int CODE_13001 = 13001;
  
  public static final int CODE_13002 = 13002;
  
  public static final int CODE_13003 = 13003;
  
  public static final int CODE_13004 = 13004;
  
  public static final int CODE_14001 = 14001;
  
  public static final int CODE_14002 = 14002;
  
  public static final int CODE_14003 = 14003;
  
  public static final int CODE_14004 = 14004;
  
  /**
   * The 13000s to 15000s give 13001 to 13004, 14001 to 14004, 15001 and 15002.
   */
  public static final int CODE_15001 = 15001;
  
  public static final int CODE_15002 = 15002;
  
  public static final int CODE_16001 = 16001;
  
  public static final int CODE_17001 = 17001;
  
  public static final int CODE_17002 = 17002;
  
  public static final int CODE_18001 = 18001;
  
  public static final int CODE_19001 = 19001;
  
  public static final int CODE_19002 = 19002;
  
  public static final int CODE_19003 = 19003;
  
  public static final int CODE_20001 = 20001;
  
  public static final int CODE_21001 = 21001;
  
  public static final int CODE_21002 = 21002;
  
  public static final int CODE_21003 = 21003;
  
  public static final int CODE_21004 = 21004;
  
  /**
   * The 21000s give 21001 to 21004 and then 21006; 21005 is not declared.
   */
  public static final int CODE_21006 = 21006;
  
  public static final int CODE_22001 = 22001;
  
  public static final int CODE_22002 = 22002;
  
  public static final int CODE_22003 = 22003;
  
  /**
   * From CODE_4002 to CODE_12004 the prefixes climb in order from 4 to 12, and the counts under
   * each stop between 2 and 4.
   */
  public static final int CODE_4002 = 4002;
  
  public static final int CODE_5001 = 5001;
  
  public static final int CODE_5002 = 5002;
  
  public static final int CODE_5003 = 5003;
  
  public static final int CODE_5004 = 5004;
  
  public static final int CODE_6001 = 6001;
  
  public static final int CODE_6002 = 6002;
  
  public static final int CODE_7001 = 7001;
  
  public static final int CODE_7002 = 7002;
  
  public static final int CODE_7003 = 7003;
  
  public static final int CODE_8001 = 8001;
  
  public static final int CODE_8002 = 8002;
  
  public static final int CODE_8003 = 8003;
  
  public static final int CODE_9001 = 9001;
  
  public static final int CODE_9002 = 9002;
  
  public static final int CODE_9003 = 9003;
  
  public static final int CODE_10001 = 10001;
  
  public static final int CODE_10002 = 10002;
  
  public static final int CODE_10003 = 10003;
  
  public static final int CODE_11001 = 11001;
  
  public static final int CODE_11002 = 11002;
  
  public static final int CODE_11003 = 11003;
  
  public static final int CODE_12001 = 12001;
  
  public static final int CODE_12002 = 12002;
  
  public static final int CODE_12003 = 12003;
  
  public static final int CODE_12004 = 12004;
  
  /**
   * CODE_MINUS_2 is −2; after it the five-digit prefixes jump about: 34, 35 to 39, then 25, 26,
   * 52, 22, 23, 24, 32, 33 and 34 again.
   */
  public static final int CODE_MINUS_2 = -2;
  
  /**
   * CODE_34004 is declared ahead of CODE_34001 to CODE_34003, which close this block.
   */
  public static final int CODE_34004 = 34004;
  
  public static final int CODE_35001 = 35001;
  
  public static final int CODE_35002 = 35002;
  
  public static final int CODE_36001 = 36001;
  
  public static final int CODE_36002 = 36002;
  
  public static final int CODE_36003 = 36003;
  
  public static final int CODE_36004 = 36004;
  
  public static final int CODE_36005 = 36005;
  
  /**
   * 36001 to 36009 is the longest unbroken run in this block, at nine values.
   */
  public static final int CODE_36006 = 36006;
  
  public static final int CODE_36007 = 36007;
  
  public static final int CODE_36008 = 36008;
  
  public static final int CODE_36009 = 36009;
  
  public static final int CODE_37001 = 37001;
  
  public static final int CODE_37002 = 37002;
  
  public static final int CODE_37003 = 37003;
  
  public static final int CODE_37004 = 37004;
  
  public static final int CODE_37005 = 37005;
  
  public static final int CODE_37006 = 37006;
  
  public static final int CODE_38001 = 38001;
  
  public static final int CODE_39001 = 39001;
  
  public static final int CODE_25001 = 25001;
  
  public static final int CODE_26001 = 26001;
  
  public static final int CODE_52001 = 52001;
  
  public static final int CODE_52002 = 52002;
  
  public static final int CODE_52003 = 52003;
  
  public static final int CODE_52004 = 52004;
  
  /**
   * 22004 to 22009 continue the 22001 to 22003 run declared earlier, so the 22000s span 22001 to
   * 22009 with no gap.
   */
  public static final int CODE_22004 = 22004;
  
  public static final int CODE_22005 = 22005;
  
  public static final int CODE_22006 = 22006;
  
  public static final int CODE_22007 = 22007;
  
  public static final int CODE_22008 = 22008;
  
  public static final int CODE_22009 = 22009;
  
  public static final int CODE_23001 = 23001;
  
  public static final int CODE_23002 = 23002;
  
  public static final int CODE_23003 = 23003;
  
  public static final int CODE_23004 = 23004;
  
  public static final int CODE_23005 = 23005;
  
  public static final int CODE_23006 = 23006;
  
  public static final int CODE_24001 = 24001;
  
  public static final int CODE_24002 = 24002;
  
  public static final int CODE_24003 = 24003;
  
  public static final int CODE_32001 = 32001;
  
  public static final int CODE_32002 = 32002;
  
  public static final int CODE_32003 = 32003;
  
  public static final int CODE_33001 = 33001;
  
  public static final int CODE_33002 = 33002;
  
  public static final int CODE_33003 = 33003;
  
  public static final int CODE_33004 = 33004;
  
  public static final int CODE_33005 = 33005;
  
  public static final int CODE_34001 = 34001;
  
  public static final int CODE_34002 = 34002;
  
  public static final int CODE_34003 = 34003;
  
  /**
   * CODE_MINUS_3 is −3; the six-digit values after it follow the same rule, e.g. 206005 = 206 ×
   * 1000 + 5, and 100001 is prefix 100 with count 1.
   */
  public static final int CODE_MINUS_3 = -3;
  
  public static final int CODE_201001 = 201001;
  
  public static final int CODE_202001 = 202001;
  
  public static final int CODE_206001 = 206001;
  
  public static final int CODE_206002 = 206002;
  
  public static final int CODE_206003 = 206003;
  
  public static final int CODE_206004 = 206004;
  
  public static final int CODE_206005 = 206005;
  
  public static final int CODE_207001 = 207001;
  
  public static final int CODE_207002 = 207002;
  
  public static final int CODE_207003 = 207003;
  
  public static final int CODE_207004 = 207004;
  
  public static final int CODE_207005 = 207005;
  
  public static final int CODE_208001 = 208001;
  
  public static final int CODE_208002 = 208002;
  
  public static final int CODE_209001 = 209001;
  
  public static final int CODE_209002 = 209002;
  
  public static final int CODE_301001 = 301001;
  
  public static final int CODE_301002 = 301002;
  
  public static final int CODE_302001 = 302001;
  
  public static final int CODE_303001 = 303001;
  
  public static final int CODE_303002 = 303002;
  
  public static final int CODE_304001 = 304001;
  
  public static final int CODE_305001 = 305001;
  
  /**
   * Under prefix 305 the counts are 1, 3, 4 and 5; 305002 is not declared.
   */
  public static final int CODE_305003 = 305003;
  
  public static final int CODE_305004 = 305004;
  
  public static final int CODE_305005 = 305005;
  
  /**
   * Mid-block the size drops back: first 100001, then the five-digit 53001, 53002 and 96001 to
   * 96003, before six-digit prefixes 101 to 108, without 102, resume.
   */
  public static final int CODE_100001 = 100001;
  
  public static final int CODE_53001 = 53001;
  
  public static final int CODE_53002 = 53002;
  
  public static final int CODE_96001 = 96001;
  
  public static final int CODE_96002 = 96002;
  
  public static final int CODE_96003 = 96003;
  
  public static final int CODE_101001 = 101001;
  
  public static final int CODE_101002 = 101002;
  
  public static final int CODE_101003 = 101003;
  
  public static final int CODE_101004 = 101004;
  
  public static final int CODE_103001 = 103001;
  
  public static final int CODE_104001 = 104001;
  
  public static final int CODE_104002 = 104002;
  
  public static final int CODE_104003 = 104003;
  
  public static final int CODE_104004 = 104004;
  
  public static final int CODE_105001 = 105001;
  
  public static final int CODE_105002 = 105002;
  
  public static final int CODE_106001 = 106001;
  
  public static final int CODE_106002 = 106002;
  
  /**
   * CODE_106004 is declared before CODE_106003; declaration order has no effect on the values, but
   * anyone scanning for the highest count under a prefix must read the whole group.
   */
  public static final int CODE_106004 = 106004;
  
  public static final int CODE_106003 = 106003;
  
  public static final int CODE_107001 = 107001;
  
  public static final int CODE_107002 = 107002;
  
  public static final int CODE_107003 = 107003;
  
  public static final int CODE_108001 = 108001;
  
  public static final int CODE_108002 = 108002;
  
  /**
   * CODE_MINUS_9 is −9; the block after it opens with prefixes 402 to 412, without 409 or 410,
   * then steps back to 306 to 315 and 331 to 335, and closes with 401001.
   */
  public static final int CODE_MINUS_9 = -9;
  
  public static final int CODE_402001 = 402001;
  
  public static final int CODE_402002 = 402002;
  
  public static final int CODE_402003 = 402003;
  
  public static final int CODE_403001 = 403001;
  
  public static final int CODE_403002 = 403002;
  
  public static final int CODE_403003 = 403003;
  
  public static final int CODE_403004 = 403004;
  
  public static final int CODE_403005 = 403005;
  
  public static final int CODE_404001 = 404001;
  
  public static final int CODE_404002 = 404002;
  
  public static final int CODE_404003 = 404003;
  
  public static final int CODE_405001 = 405001;
  
  public static final int CODE_406001 = 406001;
  
  public static final int CODE_406002 = 406002;
  
  public static final int CODE_407001 = 407001;
  
  public static final int CODE_407002 = 407002;
  
  public static final int CODE_407003 = 407003;
  
  public static final int CODE_408001 = 408001;
  
  /**
   * 411001 to 411007 is the longest run under a single prefix in this block.
   */
  public static final int CODE_411001 = 411001;
  
  public static final int CODE_411002 = 411002;
  
  public static final int CODE_411003 = 411003;
  
  public static final int CODE_411004 = 411004;
  
  public static final int CODE_411005 = 411005;
  
  public static final int CODE_411006 = 411006;
  
  public static final int CODE_411007 = 411007;
  
  public static final int CODE_412001 = 412001;
  
  public static final int CODE_306001 = 306001;
  
  public static final int CODE_307001 = 307001;
  
  public static final int CODE_308001 = 308001;
  
  public static final int CODE_308002 = 308002;
  
  public static final int CODE_309001 = 309001;
  
  public static final int CODE_310001 = 310001;
  
  public static final int CODE_311001 = 311001;
  
  public static final int CODE_311002 = 311002;
  
  public static final int CODE_312001 = 312001;
  
  public static final int CODE_313001 = 313001;
  
  public static final int CODE_313002 = 313002;
  
  public static final int CODE_313003 = 313003;
  
  public static final int CODE_314001 = 314001;
  
  public static final int CODE_314002 = 314002;
  
  public static final int CODE_315001 = 315001;
  
  public static final int CODE_331001 = 331001;
  
  public static final int CODE_331002 = 331002;
  
  public static final int CODE_332001 = 332001;
  
  public static final int CODE_332002 = 332002;
  
  public static final int CODE_333001 = 333001;
  
  public static final int CODE_333002 = 333002;
  
  public static final int CODE_334001 = 334001;
  
  public static final int CODE_334002 = 334002;
  
  public static final int CODE_335001 = 335001;
  
  public static final int CODE_335002 = 335002;
  
  public static final int CODE_401001 = 401001;
  
  /**
   * CODE_MINUS_11 is −11; in the block after it the 503 values are split, with 503002 and 503003
   * opening it and 503001 closing it.
   */
  public static final int CODE_MINUS_11 = -11;
  
  public static final int CODE_503002 = 503002;
  
  public static final int CODE_503003 = 503003;
  
  public static final int CODE_510001 = 510001;
  
  public static final int CODE_510002 = 510002;
  
  public static final int CODE_511001 = 511001;
  
  public static final int CODE_511002 = 511002;
  
  public static final int CODE_512001 = 512001;
  
  public static final int CODE_512002 = 512002;
  
  public static final int CODE_512003 = 512003;
  
  public static final int CODE_512004 = 512004;
  
  /**
   * Prefixes 601 to 606 each start their counts at 1; 603 has four values, the rest two each.
   */
  public static final int CODE_601001 = 601001;
  
  public static final int CODE_601002 = 601002;
  
  public static final int CODE_602001 = 602001;
  
  public static final int CODE_602002 = 602002;
  
  public static final int CODE_603001 = 603001;
  
  public static final int CODE_603002 = 603002;
  
  public static final int CODE_603003 = 603003;
  
  public static final int CODE_603004 = 603004;
  
  public static final int CODE_604001 = 604001;
  
  public static final int CODE_604002 = 604002;
  
  public static final int CODE_605001 = 605001;
  
  public static final int CODE_605002 = 605002;
  
  public static final int CODE_606001 = 606001;
  
  public static final int CODE_606002 = 606002;
  
  public static final int CODE_27001 = 27001;
  
  public static final int CODE_28001 = 28001;
  
  public static final int CODE_413001 = 413001;
  
  public static final int CODE_413002 = 413002;
  
  public static final int CODE_413003 = 413003;
  
  public static final int CODE_421001 = 421001;
  
  public static final int CODE_422001 = 422001;
  
  public static final int CODE_422002 = 422002;
  
  public static final int CODE_431001 = 431001;
  
  public static final int CODE_431002 = 431002;
  
  public static final int CODE_431003 = 431003;
  
  public static final int CODE_432001 = 432001;
  
  public static final int CODE_432002 = 432002;
  
  public static final int CODE_432003 = 432003;
  
  /**
   * 451001 to 451006 run unbroken, six values under one prefix.
   */
  public static final int CODE_451001 = 451001;
  
  public static final int CODE_451002 = 451002;
  
  public static final int CODE_451003 = 451003;
  
  public static final int CODE_451004 = 451004;
  
  public static final int CODE_451005 = 451005;
  
  public static final int CODE_451006 = 451006;
  
  public static final int CODE_461001 = 461001;
  
  public static final int CODE_462001 = 462001;
  
  public static final int CODE_462002 = 462002;
  
  public static final int CODE_501001 = 501001;
  
  public static final int CODE_501002 = 501002;
  
  public static final int CODE_502001 = 502001;
  
  public static final int CODE_502002 = 502002;
  
  public static final int CODE_503001 = 503001;
  
  /**
   * CODE_MINUS_12 is −12; in the block after it, 98003 comes before 98002, 97002 comes after both,
   * and the prefixes 27 to 31 each turn up in more than one place.
   */
  public static final int CODE_MINUS_12 = -12;
  
  public static final int CODE_42003 = 42003;
  
  public static final int CODE_43001 = 43001;
  
  public static final int CODE_43002 = 43002;
  
  public static final int CODE_43003 = 43003;
  
  public static final int CODE_607001 = 607001;
  
  public static final int CODE_607002 = 607002;
  
  /**
   * 608002 is declared before 608001, and 609002 and 610002 sit far below 609001 and 610001.
   */
  public static final int CODE_608002 = 608002;
  
  public static final int CODE_97001 = 97001;
  
  public static final int CODE_98001 = 98001;
  
  public static final int CODE_608001 = 608001;
  
  public static final int CODE_609001 = 609001;
  
  public static final int CODE_610001 = 610001;
  
  public static final int CODE_621001 = 621001;
  
  public static final int CODE_622001 = 622001;
  
  public static final int CODE_98003 = 98003;
  
  public static final int CODE_98002 = 98002;
  
  public static final int CODE_97002 = 97002;
  
  public static final int CODE_104005 = 104005;
  
  public static final int CODE_609002 = 609002;
  
  public static final int CODE_610002 = 610002;
  
  /**
   * CODE_1007 completes the 1001 to 1007 run that starts near the top of the class; MSG_1007 and
   * PROTO_1007 hold the same number.
   */
  public static final int CODE_1007 = 1007;
  
  public static final int CODE_54001 = 54001;
  
  public static final int CODE_801001 = 801001;
  
  public static final int CODE_801002 = 801002;
  
  public static final int CODE_801003 = 801003;
  
  public static final int CODE_801004 = 801004;
  
  public static final int CODE_29001 = 29001;
  
  public static final int CODE_29002 = 29002;
  
  public static final int CODE_29003 = 29003;
  
  public static final int CODE_28004 = 28004;
  
  public static final int CODE_28005 = 28005;
  
  public static final int CODE_27003 = 27003;
  
  /**
   * Counting both places, the 28000s give 28001 to 28005 and the 31000s give 31001 to 31005.
   */
  public static final int CODE_30001 = 30001;
  
  public static final int CODE_701001 = 701001;
  
  public static final int CODE_702001 = 702001;
  
  public static final int CODE_31001 = 31001;
  
  public static final int CODE_31004 = 31004;
  
  public static final int CODE_31005 = 31005;
  
  public static final int CODE_28002 = 28002;
  
  public static final int CODE_31002 = 31002;
  
  public static final int CODE_28003 = 28003;
  
  public static final int CODE_29004 = 29004;
  
  public static final int CODE_27002 = 27002;
  
  public static final int CODE_30002 = 30002;
  
  public static final int CODE_31003 = 31003;
  
  /**
   * The 40000s to 43000s are 40001, 41001 to 41004, 42001 to 42003 (42003 declared at the start of
   * this block) and 43001 to 43003.
   */
  public static final int CODE_40001 = 40001;
  
  public static final int CODE_41001 = 41001;
  
  public static final int CODE_41002 = 41002;
  
  public static final int CODE_41003 = 41003;
  
  public static final int CODE_41004 = 41004;
  
  public static final int CODE_42001 = 42001;
  
  public static final int CODE_42002 = 42002;
  
  /**
   * CODE_MINUS_100 is −100; in the block after it the 60000s are split, with 60003 to 60006
   * opening it and 60001 and 60002 closing it.
   */
  public static final int CODE_MINUS_100 = -100;
  
  public static final int CODE_60003 = 60003;
  
  public static final int CODE_60004 = 60004;
  
  public static final int CODE_60005 = 60005;
  
  public static final int CODE_60006 = 60006;
  
  public static final int CODE_61001 = 61001;
  
  public static final int CODE_61002 = 61002;
  
  public static final int CODE_61003 = 61003;
  
  public static final int CODE_61004 = 61004;
  
  public static final int CODE_61005 = 61005;
  
  public static final int CODE_61006 = 61006;
  
  public static final int CODE_61007 = 61007;
  
  public static final int CODE_62001 = 62001;
  
  public static final int CODE_62002 = 62002;
  
  public static final int CODE_62003 = 62003;
  
  public static final int CODE_62004 = 62004;
  
  public static final int CODE_62005 = 62005;
  
  public static final int CODE_63001 = 63001;
  
  public static final int CODE_63002 = 63002;
  
  public static final int CODE_63003 = 63003;
  
  /**
   * 90001 to 90004 and 91001 to 91003 here are joined by 91004 to 91006 after CODE_MINUS_101, so
   * prefix 91 spans counts 1 to 6.
   */
  public static final int CODE_90001 = 90001;
  
  public static final int CODE_90002 = 90002;
  
  public static final int CODE_90003 = 90003;
  
  public static final int CODE_90004 = 90004;
  
  public static final int CODE_91001 = 91001;
  
  public static final int CODE_91002 = 91002;
  
  public static final int CODE_91003 = 91003;
  
  /**
   * 55001, then 56001 to 56005, 57001 to 57005 and 58001 to 58006: each prefix in this stretch
   * starts its counts at 1.
   */
  public static final int CODE_55001 = 55001;
  
  public static final int CODE_56001 = 56001;
  
  public static final int CODE_56002 = 56002;
  
  public static final int CODE_56003 = 56003;
  
  public static final int CODE_56004 = 56004;
  
  public static final int CODE_56005 = 56005;
  
  public static final int CODE_57001 = 57001;
  
  public static final int CODE_57002 = 57002;
  
  public static final int CODE_57003 = 57003;
  
  public static final int CODE_57004 = 57004;
  
  public static final int CODE_57005 = 57005;
  
  public static final int CODE_58001 = 58001;
  
  public static final int CODE_58002 = 58002;
  
  public static final int CODE_58003 = 58003;
  
  public static final int CODE_58004 = 58004;
  
  public static final int CODE_58005 = 58005;
  
  public static final int CODE_58006 = 58006;
  
  /**
   * Together with 61001 to 61007, this is one of the two seven-value runs in this block.
   */
  public static final int CODE_59001 = 59001;
  
  public static final int CODE_59002 = 59002;
  
  public static final int CODE_59003 = 59003;
  
  public static final int CODE_59004 = 59004;
  
  public static final int CODE_59005 = 59005;
  
  public static final int CODE_59006 = 59006;
  
  public static final int CODE_59007 = 59007;
  
  public static final int CODE_60001 = 60001;
  
  public static final int CODE_60002 = 60002;
  
  public static final int CODE_MINUS_101 = -101;
  
  public static final int CODE_91004 = 91004;
  
  public static final int CODE_91005 = 91005;
  
  public static final int CODE_91006 = 91006;
  
  public static final int CODE_92001 = 92001;
  
  /**
   * The seven-digit values follow the same rule with four-digit prefixes, e.g. 1002004 = 1002 ×
   * 1000 + 4; they are the largest codes in the class and still far inside int range.
   */
  public static final int CODE_1001001 = 1001001;
  
  public static final int CODE_1002001 = 1002001;
  
  public static final int CODE_1002002 = 1002002;
  
  public static final int CODE_1002003 = 1002003;
  
  public static final int CODE_1002004 = 1002004;
  
  public static final int CODE_1003001 = 1003001;
  
  public static final int CODE_1003002 = 1003002;
  
  public static final int CODE_1004001 = 1004001;
  
  public static final int CODE_1004002 = 1004002;
  
  public static final int CODE_1004003 = 1004003;
  
  /**
   * These are the two most negative codes; the other negatives are −1, −2, −3, −9, −11, −12, −100
   * and −101.
   */
  public static final int CODE_MINUS_18003 = -18003;
  
  public static final int CODE_MINUS_18004 = -18004;
  
  /**
   * A switch on a result value can use these as case labels, but the compiler rejects two labels
   * with the same value, so CODE_1 cannot share a switch with ProtocolCodes.PROTO_1 or any other
   * constant equal to 1.
   */
  public static final int CODE_0 = 0;
  
  public static final int CODE_1 = 1;
  
  public static final int CODE_2 = 2;
  
  public static final int CODE_3 = 3;
  
  public static final int CODE_4 = 4;
  
  public static final int CODE_5 = 5;
  
  public static final int CODE_6 = 6;
  
  public static final int CODE_7 = 7;
  
  public static final int CODE_8 = 8;
  
  public static final int CODE_9 = 9;
  
  public static final int CODE_10 = 10;
  
  public static final int CODE_11 = 11;
  
  public static final int CODE_12 = 12;
  
  public static final int CODE_13 = 13;
  
  public static final int CODE_14 = 14;
  
  public static final int CODE_15 = 15;
}
