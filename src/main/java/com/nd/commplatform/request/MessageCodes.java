/*
 * Names a set of int constants whose names spell out their own values, from 104 up to 11008,
 * declared out of numeric order. Each is static final with a literal initializer, so it is a
 * compile-time constant that the compiler copies into every class that reads it, and a changed
 * value only takes effect in classes that are recompiled. Being plain ints, they mix freely with
 * ProtocolCodes and ResultCodes values: MSG_1001, PROTO_1001 and CODE_1001 are all 1001.
 */
package com.nd.commplatform.request;

public class MessageCodes {
  public static final int MSG_1001 = 1001;
  
  public static final int MSG_1002 = 1002;
  
  /**
   * MSG_3001 through MSG_3020 form an unbroken run of twenty values.
   */
  public static final int MSG_3001 = 3001;
  
  public static final int MSG_3002 = 3002;
  
  public static final int MSG_3003 = 3003;
  
  public static final int MSG_3004 = 3004;
  
  public static final int MSG_3005 = 3005;
  
  public static final int MSG_3006 = 3006;
  
  public static final int MSG_3007 = 3007;
  
  public static final int MSG_3008 = 3008;
  
  public static final int MSG_3009 = 3009;
  
  public static final int MSG_3010 = 3010;
  
  public static final int MSG_3011 = 3011;
  
  public static final int MSG_3012 = 3012;
  
  public static final int MSG_3013 = 3013;
  
  public static final int MSG_3014 = 3014;
  
  public static final int MSG_3015 = 3015;
  
  public static final int MSG_3016 = 3016;
  
  public static final int MSG_3017 = 3017;
  
  public static final int MSG_3018 = 3018;
  
  public static final int MSG_3019 = 3019;
  
  public static final int MSG_3020 = 3020;
  
  public static final int MSG_4001 = 4001;
  
  public static final int MSG_4002 = 4002;
  
  public static final int MSG_4003 = 4003;
  
  public static final int MSG_4004 = 4004;
  
  public static final int MSG_4005 = 4005;
  
  public static final int MSG_4006 = 4006;
  
  public static final int MSG_4007 = 4007;
  
  public static final int MSG_5001 = 5001;
  
  public static final int MSG_5002 = 5002;
  
  public static final int MSG_7001 = 7001;
  
  public static final int MSG_7002 = 7002;
  
  public static final int MSG_7060 = 7060;
  
  public static final int MSG_7061 = 7061;
  
  public static final int MSG_8001 = 8001;
  
  /**
   * MSG_104 is declared among the four-digit values, but together with MSG_105 to MSG_119 further
   * down it completes the run 104 to 119.
   */
  public static final int MSG_104 = 104;
  
  public static final int MSG_9001 = 9001;
  
  public static final int MSG_10000 = 10000;
  
  public static final int MSG_10001 = 10001;
  
  public static final int MSG_10002 = 10002;
  
  public static final int MSG_10003 = 10003;
  
  public static final int MSG_10004 = 10004;
  
  public static final int MSG_10005 = 10005;
  
  public static final int MSG_10006 = 10006;
  
  /**
   * MSG_1007 sits among the 10000s; in numeric order it would follow MSG_1002.
   */
  public static final int MSG_1007 = 1007;
  
  public static final int MSG_11006 = 11006;
  
  public static final int MSG_11007 = 11007;
  
  public static final int MSG_11008 = 11008;
  
  public static final int MSG_105 = 105;
  
  public static final int MSG_106 = 106;
  
  public static final int MSG_107 = 107;
  
  public static final int MSG_108 = 108;
  
  public static final int MSG_109 = 109;
  
  public static final int MSG_110 = 110;
  
  public static final int MSG_111 = 111;
  
  public static final int MSG_112 = 112;
  
  public static final int MSG_113 = 113;
  
  public static final int MSG_114 = 114;
  
  public static final int MSG_115 = 115;
  
  public static final int MSG_116 = 116;
  
  public static final int MSG_117 = 117;
  
  public static final int MSG_118 = 118;
  
  public static final int MSG_119 = 119;
}
