/*
 * Sends Google Analytics screen views and events through one tracker, built from the tracking id
 * resource and shared through a lazily created instance.
 */
package com.bellavo.android.xamoomserviceapp.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bellavo.android.xamoomserviceapp.R;

public class AnalyticsUtil {
  private static AnalyticsUtil mInstance = null;
  private Tracker mTracker;

  public AnalyticsUtil(Context context) {
    mTracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.tracking_id));
    mTracker.setAppName("BellavoServiceApp");
    mTracker.enableExceptionReporting(true);
  }

  /**
   * The context from the first call builds the instance, and contexts passed to later calls are
   * ignored.
   */
  public static AnalyticsUtil getInstance(Context context) {
    if (mInstance == null) {
      mInstance = new AnalyticsUtil(context);
    }

    return mInstance;
  }

  public void sendScreenName(String screenName) {
    // The screen name stays set on the tracker, so later hits carry it until the next call.
    mTracker.setScreenName(screenName);
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  public void sendAction(String category, String action) {
    mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
  }

}
