/*
 * Holds shared constants; Formatter uses the log tag when it logs responses.
 */
package com.norrinex.platformcommunication.utils;

public class ConnectionConstants {
    public final static String LOG_TAG = "APP";
    public static final int TIMEOUT = 15000;
    public static final int TAM_MAX_BUFFER = 20480;
}
