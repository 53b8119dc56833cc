/*
 * Stand-in for the Tracker of Google Analytics (play-services-analytics, served only in a version
 * built on AndroidX). It sends nothing: each hit is written to the log under the tag "GAv4" with
 * the tracking id, app name, screen name and the hit's fields.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public static final String TAG = "GAv4";

    private final String mTrackingId;
    private String mAppName;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void enableExceptionReporting(boolean enable) {
        Log.d(TAG, "Exception reporting " + (enable ? "enabled" : "disabled") + " for " + mTrackingId);
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, "Hit " + mTrackingId + " app=" + mAppName + " screen=" + mScreenName + " " + params);
    }
}
