/*
 * Gathers int constants from 1 up to 65535 in an interface, where every field is implicitly
 * public, static and final, so the modifiers written on each line add nothing. A class that
 * implements the interface can use the names without qualifying them. Because each value is a
 * compile-time constant, it is copied into the classes that read it. Values are declared in no
 * numeric order, and several repeat numbers found in MessageCodes and ResultCodes, such as 1001
 * and 3001.
 */
package com.nd.commplatform.request;

public interface ProtocolCodes {
  /**
   * PROTO_1 is joined by PROTO_2, PROTO_3, PROTO_4 and PROTO_5 declared further down, giving the
   * run 1 to 5.
   */
  public static final int PROTO_1 = 1;
  
  /**
   * With PROTO_501 and PROTO_502 declared later, the 500s cover 501 to 514 except 507.
   */
  public static final int PROTO_503 = 503;
  
  public static final int PROTO_504 = 504;
  
  public static final int PROTO_505 = 505;
  
  public static final int PROTO_506 = 506;
  
  public static final int PROTO_508 = 508;
  
  public static final int PROTO_509 = 509;
  
  public static final int PROTO_510 = 510;
  
  public static final int PROTO_511 = 511;
  
  public static final int PROTO_512 = 512;
  
  public static final int PROTO_513 = 513;
  
  public static final int PROTO_514 = 514;
  
  /**
   * The run 1001 to 1012 is unbroken; after it come 1014 and 1015.
   */
  public static final int PROTO_1001 = 1001;
  
  public static final int PROTO_1002 = 1002;
  
  public static final int PROTO_1003 = 1003;
  
  public static final int PROTO_1004 = 1004;
  
  public static final int PROTO_1005 = 1005;
  
  public static final int PROTO_1006 = 1006;
  
  public static final int PROTO_1007 = 1007;
  
  public static final int PROTO_1008 = 1008;
  
  public static final int PROTO_1009 = 1009;
  
  public static final int PROTO_1010 = 1010;
  
  public static final int PROTO_1011 = 1011;
  
  public static final int PROTO_1012 = 1012;
  
  public static final int PROTO_1014 = 1014;
  
  public static final int PROTO_1015 = 1015;
  
  /**
   * After 1102 the next values are 1106 to 1122 in an unbroken run.
   */
  public static final int PROTO_1102 = 1102;
  
  public static final int PROTO_1106 = 1106;
  
  public static final int PROTO_1107 = 1107;
  
  public static final int PROTO_1108 = 1108;
  
  public static final int PROTO_1109 = 1109;
  
  public static final int PROTO_1110 = 1110;
  
  public static final int PROTO_1111 = 1111;
  
  public static final int PROTO_1112 = 1112;
  
  public static final int PROTO_1113 = 1113;
  
  public static final int PROTO_1114 = 1114;
  
  public static final int PROTO_1115 = 1115;
  
  public static final int PROTO_1116 = 1116;
  
  public static final int PROTO_1117 = 1117;
  
  public static final int PROTO_1118 = 1118;
  
  public static final int PROTO_1119 = 1119;
  
  public static final int PROTO_1120 = 1120;
  
  public static final int PROTO_1121 = 1121;
  
  public static final int PROTO_1122 = 1122;
  
  public static final int PROTO_1202 = 1202;
  
  public static final int PROTO_1203 = 1203;
  
  public static final int PROTO_1206 = 1206;
  
  public static final int PROTO_1207 = 1207;
  
  public static final int PROTO_1302 = 1302;
  
  public static final int PROTO_1303 = 1303;
  
  public static final int PROTO_201 = 201;
  
  public static final int PROTO_202 = 202;
  
  public static final int PROTO_203 = 203;
  
  public static final int PROTO_204 = 204;
  
  public static final int PROTO_302 = 302;
  
  public static final int PROTO_601 = 601;
  
  public static final int PROTO_602 = 602;
  
  public static final int PROTO_604 = 604;
  
  public static final int PROTO_605 = 605;
  
  /**
   * The 3000s here are 3001, 3002, 3003, 3005, 3006, 3008, 3009 and 3010.
   */
  public static final int PROTO_3001 = 3001;
  
  public static final int PROTO_3002 = 3002;
  
  public static final int PROTO_3003 = 3003;
  
  public static final int PROTO_3005 = 3005;
  
  public static final int PROTO_3006 = 3006;
  
  public static final int PROTO_3008 = 3008;
  
  public static final int PROTO_3009 = 3009;
  
  public static final int PROTO_3010 = 3010;
  
  public static final int PROTO_501 = 501;
  
  public static final int PROTO_502 = 502;
  
  public static final int PROTO_2 = 2;
  
  /**
   * PROTO_4000 through PROTO_4008 form an unbroken run of nine values.
   */
  public static final int PROTO_4000 = 4000;
  
  public static final int PROTO_4001 = 4001;
  
  public static final int PROTO_4002 = 4002;
  
  public static final int PROTO_4003 = 4003;
  
  public static final int PROTO_4004 = 4004;
  
  public static final int PROTO_4005 = 4005;
  
  public static final int PROTO_4006 = 4006;
  
  public static final int PROTO_4007 = 4007;
  
  public static final int PROTO_4008 = 4008;
  
  /**
   * 65535 is 2^16 − 1: it fits an int or a char unchanged, but a cast to short turns it into −1,
   * so code that narrows these values to 16 signed bits will not get 65535 back.
   */
  public static final int PROTO_65535 = 65535;
  
  public static final int PROTO_3 = 3;
  
  public static final int PROTO_4 = 4;
  
  public static final int PROTO_5 = 5;
  
  /**
   * The 100s run from 101 to 126, with 119 not declared.
   */
  public static final int PROTO_101 = 101;
  
  public static final int PROTO_102 = 102;
  
  public static final int PROTO_103 = 103;
  
  public static final int PROTO_104 = 104;
  
  public static final int PROTO_105 = 105;
  
  public static final int PROTO_106 = 106;
  
  public static final int PROTO_107 = 107;
  
  public static final int PROTO_108 = 108;
  
  public static final int PROTO_109 = 109;
  
  public static final int PROTO_110 = 110;
  
  public static final int PROTO_111 = 111;
  
  public static final int PROTO_112 = 112;
  
  public static final int PROTO_113 = 113;
  
  public static final int PROTO_114 = 114;
  
  public static final int PROTO_115 = 115;
  
  public static final int PROTO_116 = 116;
  
  public static final int PROTO_117 = 117;
  
  public static final int PROTO_118 = 118;
  
  public static final int PROTO_120 = 120;
  
  public static final int PROTO_121 = 121;
  
  public static final int PROTO_122 = 122;
  
  public static final int PROTO_123 = 123;
  
  public static final int PROTO_124 = 124;
  
  public static final int PROTO_125 = 125;
  
  public static final int PROTO_126 = 126;
}
