/*
 * Checks, with Robolectric's shadow location manager and the fine-location permission granted, the
 * order of callbacks a BestLocationProvider sends its listener over two update runs. Each callback
 * is recorded as a string in events, and after each run the whole list is compared with the
 * expected one.
 */
package com.bellavo.android.xamoomserviceapp.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** BestLocationProvider: last known location first, then fresh fixes; timeout without a fix. */
@RunWith(RobolectricTestRunner.class)
public class BestLocationProviderTest {
  /**
   * Shared by both runs, so the second assertion still begins with the two entries from the first
   * run.
   */
  private final List<String> events = new ArrayList<>();

  @Test
  public void lastKnownFirstThenFreshFixesAndTimeoutWithoutFix() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
    locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(1000));
    BestLocationProvider provider = new BestLocationProvider(app, true, false, 10000, 1000, 0, 0f);
    BestLocationListener listener = new BestLocationListener() {
      @Override
      public void onLocationUpdateTimeoutExceeded(BestLocationProvider.LocationType type) {
        events.add(type + " timeout");
      }

      @Override
      public void onLocationUpdate(Location location, BestLocationProvider.LocationType type,
                                   boolean isFresh) {
        // For example, a fresh GPS fix with time 2000 is recorded as "GPS 2000 true".
        events.add(type + " " + location.getTime() + " " + isFresh);
      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {}

      @Override
      public void onProviderEnabled(String provider) {}

      @Override
      public void onProviderDisabled(String provider) {}
    };

    provider.startLocationUpdatesWithListener(listener);
    // This fix arrives after updates start, and the test expects it to be reported as fresh.
    locations.simulateLocation(fix(2000));
    // Advancing the main looper eleven seconds runs delayed callbacks; after a fresh fix the first
    // run expects no timeout entry.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    assertEquals(Arrays.asList("GPS 1000 false", "GPS 2000 true"), events);

    provider.startLocationUpdatesWithListener(listener);
    // No fix is simulated here. The expected entry carries time 2000, so the last known location
    // is now the first run's fix, reported as not fresh and followed by a timeout.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    assertEquals(Arrays.asList("GPS 1000 false", "GPS 2000 true", "GPS 2000 false", "GPS timeout"),
        events);
  }

  /**
   * Only the time differs between fixes, and it is the value the event strings show.
   */
  private static Location fix(long time) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(48.2082);
    location.setLongitude(16.3738);
    location.setTime(time);
    return location;
  }
}
