/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics). It sends nothing:
 * send() writes the hit to android.util.Log with tag "GA".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /**
     * There is no advertising id in the stand-in: nothing to enable.
     */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Writes the hit (with the tracking id and the screen name, if set) to the log, tag "GA"
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>();
        // Plain key names here, unlike the library's &-prefixed hit parameters.
        hit.put("trackingId", trackingId);
        if (screenName != null)
            hit.put("screenName", screenName);
        if (params != null)
            hit.putAll(params);
        Log.i("GA", hit.toString());
    }
}
