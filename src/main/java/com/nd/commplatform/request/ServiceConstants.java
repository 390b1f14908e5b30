/*
 * Collects fixed settings read across the request package. These include status and flag numbers,
 * timeouts, file and charset names and the SDK version. They also include public key parts held as
 * hex text, hex-encoded address strings, and the service base address with the selectors derived
 * from it. Both shown request classes pass encodedValueC to ProtocolHelper.build when forming
 * their protocol address. Fields marked final are fixed, while the String fields without final can
 * be reassigned at run time. Values computed from SERVICE_BASE_URL are fixed when the class
 * initialises and do not follow later reassignment.
 */
package com.nd.commplatform.request;

/**
 * service constants
 * 
 */
public class ServiceConstants
{
    public static final int STATUS_OK = 0;
    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;
    public static final int STATUS_THREE = 3;
    public static final int STATUS_FOUR = 4;
    
    public static final String MCC_CODE = "460";
    
    /**
     * 2000L and 30000L are milliseconds, that is 2 and 30 seconds; the L suffix makes them long
     * literals.
     */
    public static final long SHORT_TIMEOUT_MS = 2000L;
    public static final long LONG_TIMEOUT_MS = 30000L;
    
    /**
     * Each flag is a distinct single bit, so OR-ing any set of them gives a unique value; for
     * example, FLAG_ONE | FLAG_FOUR is 5.
     */
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_EIGHT = 8;
    /**
     * Stored as text, not as a number, so it keeps its two decimal places as written.
     */
    public static final String DEFAULT_BALANCE = "0.00";
    
    public static final short PROTOCOL_TYPE = 1;
    
    public static final String RESOURCE_DIR = "nd_res";
    public static final String CITY_FILE_NAME = "city.csv";
    public static final int NINETEEN = 19;
    public static final String CLIENT_TYPE = "2";
    /**
     * Also forms the query value at the end of UPDATE_URL.
     */
    public static final String SDK_VERSION = "3.2.1.2";
    public static final String EIGHT = "8";
    public static final String CHARSET_UTF8 = "utf-8";
    public static final String SEMICOLON_SEPARATOR = ";";
    public static final String COMMA_SEPARATOR = ",";
    
    /**
     * Both key parts are hex strings, not numbers; a caller must parse them, for example with new
     * BigInteger(s, 16), before using them.
     */
    public static final String PUBLIC_KEY_EXPONENT_HEX = "10001";
    public static final String PUBLIC_KEY_HEX = "B38B9F5D42DEF0BDEF067D3009B1E92475E130399C9DC7CC31F03"
        + "61D6581D0245CB3AE5664D9337D9370C5CC842D9362F4F51A259DDF928080457A40E68"
        + "2A2BB";
    
    /**
     * These strings are not final, so code elsewhere may replace them; both request classes read
     * encodedValueC each time they send.
     */
    public static String encodedValueC = "978B8B8FC5D0D08C9A8D89969C9AD18C95D1C6CED19C9092"
        + "D08A8C9A8D9C9A918B9A8DD0AAAFD19E8C8F87";
    public static String encodedValueD = "978B8B8FC5D0D08C9A8D89969C9AD18C95D1C6CED19C9092"
        + "D08A8C9A8D9C9A918B9A8DD0BC9092929091AF9E86D0AF9E86D19E8C8F87";
    public static String encodedValueE = "978B8B8FC5D0D08C9A8D89969C9AD18C95D1C6CED19C9092"
        + "D08A8C9A8D9C9A918B9A8DD0BC9092929091AF9E86D0AF9E86AB9A8C8BD19E8C8F87";
    public static String encodedValueF = "978B8B8FC5D0D08C9A8D89969C9AD18C95D1C6CED19C9092"
        + "D08A8C9A8D9C9A918B9A8DD0BC9092929091AF9E86D0BC8D9A9B968BD19E8C8F87";
    public static String encodedValueG = "978B8B8FC5D0D08C9A8D89969C9AD18C95D1C6CED19C9092"
        + "D08A8C9A8D9C9A918B9A8DD0B9AFD19E8C8F87";
    public static String encodedValueH = "978B8B8FC5D0D08C9A8D89969C9AD18C95D1C6CED19C9092"
        + "D08A8C9A8D9C9A918B9A8DD0B2AFD19E8C8F87";
    public static String encodedValueI = "978B8B8FC5D0D08C9A8D89969C9AD18C95D1C6CED19C9092"
        + "D08A8C9A8D9C9A918B9A8DD0BEB3D19E8C8F87";
    public static String encodedValueJ = "978B8B8FC5D0D09E8F8F92908D9AD1C6CE"
        + "D19C9092D0BA87BC909B9AD0BABCD19E8C9787";
    
    public static String encodedValueK = "978B8B8FC5D0D08C9A8D89969C9AD18C95D1C6CED19C"
        + "9092D08A8C9A8D9C9A918B9A8DD0A89A9DAF9E86D0AD9A9C979E8D989AA0"
        + "B6918B8D90D19E8C8F87";
    public static String encodedValueL = "978B8B8FC5D0D08C9A8D89969C9AD18C95D1C6CED1"
        + "9C9092D08A8C9A8D9C9A918B9A8DD0B8AFD19E8C9787";
    public static String encodedValueM = "978B8B8FC5D0D09E919E93868C8BD18C95D1C6CED1"
        + "9C9092D0BE919ED19E8C9787";
    public static String encodedValueN = "978B8B8FC5D0D08C9A8D89969C9AD18C95D1C6CED1"
        + "9C9092D08A8C9A8D9C9A918B9A8DD0A9968D8B8A9E93AF9E86D0AD9A9C"
        + "979E8D989AA0B6918B8D90D19E8C8F87";
    public static String encodedValueO = "978B8B8FC5D0D08C9A8D89969C9AD18C95D1C6CE"
        + "D19C9092D08A8C9A8D9C9A918B9A8DD0A9968D8B8A9E93B290919A86AF9E"
        + "86D0AD9A9C979E8D989AA0B6918B8D90D19E8C8F87";
    public static String encodedValueP = "978B8B8FC5D0D08C9A8D89969C9AD18C95D1C6CED19"
        + "C9092D08A8C9A8D9C9A918B9A8DD0AFB0AFD19E8C9787";
    
    public static String SERVICE_BASE_URL = "http://service.sdk.example/";
    
    /**
     * Concatenated once, when the class initialises, with SDK_VERSION appended. Assigning a new
     * SERVICE_BASE_URL afterwards leaves UPDATE_URL and the selectors below unchanged.
     */
    public static String UPDATE_URL = SERVICE_BASE_URL + "Update.ashx?PlatformVersion="
        + SDK_VERSION;

    /**
     * Service selectors of the other commands. Each service is reached at the service base URL,
     * as DeviceInfo2.getDefaultName resolves it.
     */
    public static String accountService = SERVICE_BASE_URL;
    public static String accountServerUrl = SERVICE_BASE_URL;
    public static String commonServer = SERVICE_BASE_URL;
    public static String serverUrl = SERVICE_BASE_URL;
    public static String encodedValue = SERVICE_BASE_URL;
    public static String userService = SERVICE_BASE_URL;
    public static String friendService = SERVICE_BASE_URL;
    public static String payService = SERVICE_BASE_URL;
    public static String payServerUrl = SERVICE_BASE_URL;
    public static String payServer = SERVICE_BASE_URL;
    public static String rechargeServerUrl = SERVICE_BASE_URL;
    public static String ENCODED_TYPE_V2 = SERVICE_BASE_URL;
    public static String PLATFORM_SERVICE = SERVICE_BASE_URL;
    public static String ACHIEVE_SERVICE = SERVICE_BASE_URL;

    
    /**
     * The leading empty string makes + concatenate characters; without it, (char) 3 + (char) 4
     * would be integer addition giving 7. The result is a string of three control characters.
     */
    public static final String SOURCE_CODE = "" + (char) 3 + (char) 4 + (char) 5;
    /**
     * Built the same way; although it starts with a NUL character, the string is not empty and has
     * length 3.
     */
    public static final String NULL_BYTES = "" + (char) 0 + (char) 1 + (char) 2;
}
