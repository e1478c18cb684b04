/*
 * Application subclass that builds Google Analytics trackers; each getTracker call creates a new
 * Tracker for the given property id with advertising id collection turned on.
 */
package com.norrinex.eventtracker;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class EventTrackerApplication extends Application {

    synchronized Tracker getTracker(String PROPERTY_ID){
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        Tracker tracker = analytics.newTracker(PROPERTY_ID);
        tracker.enableAdvertisingIdCollection(true);
        return tracker;
    }
}
