// Stand-in for Google Analytics' Tracker. Nothing is sent here: enableAutoActivityTracking logs
// the setting.
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.d("GoogleAnalytics", "Tracker " + trackingId + ": auto activity tracking " + enabled);
    }
}
