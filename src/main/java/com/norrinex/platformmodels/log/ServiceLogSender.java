package com.norrinex.platformmodels.log;

import android.app.Activity;
import android.util.Log;

/**
 * Records the errors of the platform calls. There is no log service to send them to,
 * so they are written to the device log (tag "APP").
 */
public class ServiceLogSender {

    private static ServiceLogSender instance;

    /**
     * The activity is not used. One instance is made on the first call and then reused.
     */
    public static ServiceLogSender getInstance(Activity activity) {
        if (instance == null)
            instance = new ServiceLogSender();
        return instance;
    }

    public void sendErrorLog(String accessToken, String applicationToken, String method, String header, String message) {
        // Only method, header and message are written, so the two tokens never reach the log.
        Log.e("APP", "Error on " + method + " (header: " + header + "): " + message);
    }
}
