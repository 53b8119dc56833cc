/*
 * Callback contract for location updates tagged with a BestLocationProvider.LocationType, plus a
 * timeout notice and provider status, enable and disable callbacks matching the platform
 * LocationListener's.
 */
package com.bellavo.android.xamoomserviceapp.utils;

import android.location.Location;
import android.os.Bundle;

public abstract class BestLocationListener {
  public abstract void onLocationUpdateTimeoutExceeded(BestLocationProvider.LocationType type);
  public abstract void onLocationUpdate(Location location, BestLocationProvider.LocationType type,
                               boolean isFresh);
  public abstract void onStatusChanged(String provider, int status, Bundle extras);
  public abstract void onProviderEnabled(String provider);
  public abstract void onProviderDisabled(String provider);
}
