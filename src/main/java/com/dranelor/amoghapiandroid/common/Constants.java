/*
 * Gathers app-wide constants: a debug flag, intent keys for a barcode's type and value, two
 * barcode source codes, two log type codes, and a logging call that discards every message.
 */
package com.dranelor.amoghapiandroid.common;

public class Constants {

    public static final boolean DEBUG = false;

    /*
        Logging is disabled; messages are dropped
     */
    public static void logAsMessage(int logType, String logTag, String logMessage) {

    }

    public static final String BARCODE_TYPE_KEY = "barcode_type";
    public static final String BARCODE_ID_KEY = "barcode_value";

    public static final int BARCODE_TYPE_PHONE_CAMERA = 1;
    public static final int BARCODE_TYPE_SCANNER = 2;
    public static final int TYPE_DEBUG = 0x003C;
    public static final int TYPE_ERROR = 0x003D;
}
