package com.bellavo.android.xamoomserviceapp.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bellavo.android.xamoomserviceapp.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Listens to the GPS and/or network location providers. A last known location is handed back
 * first (isFresh false), fresh fixes follow (isFresh true). A provider that gives no fix within
 * its timeout is reported through onLocationUpdateTimeoutExceeded.
 */
public class BestLocationProvider {

  /**
   * The provider a location came from.
   */
  public enum LocationType {
    GPS,
    NETWORK
  }

  private LocationManager mLocationManager;
  private Handler mHandler;
  private BestLocationListener mListener;
  private List<ProviderListener> mProviderListeners = new ArrayList<>();

  /**
   * @param context context to get the LocationManager from
   * @param useGPS listen to the GPS provider
   * @param useNetwork listen to the network provider
   * @param gpsTimeoutMs time in ms the GPS provider may take for its first fix
   * @param networkTimeoutMs time in ms the network provider may take for its first fix
   * @param minTimeMs minimum time in ms between two updates of a provider
   * @param minDistanceM minimum distance in m between two updates of a provider
   */
  public BestLocationProvider(Context context, boolean useGPS, boolean useNetwork,
                              int gpsTimeoutMs, int networkTimeoutMs, int minTimeMs,
                              float minDistanceM) {
    mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    mHandler = new Handler(Looper.getMainLooper());

    if (useGPS) {
      mProviderListeners.add(new ProviderListener(LocationManager.GPS_PROVIDER,
          LocationType.GPS, gpsTimeoutMs, minTimeMs, minDistanceM));
    }
    if (useNetwork) {
      mProviderListeners.add(new ProviderListener(LocationManager.NETWORK_PROVIDER,
          LocationType.NETWORK, networkTimeoutMs, minTimeMs, minDistanceM));
    }
  }

  /**
   * Starts listening to the providers. The newest last known location, if any, is handed back
   * before this returns; the listener may stop the updates from there.
   */
  public void startLocationUpdatesWithListener(BestLocationListener listener) {
    stopLocationUpdates();
    mListener = listener;

    Location lastKnownLocation = null;
    LocationType lastKnownType = null;

    for (ProviderListener providerListener : mProviderListeners) {
      if (!mLocationManager.getAllProviders().contains(providerListener.mProvider)) {
        Log.w(MainActivity.TAG, "Location provider not available: " + providerListener.mProvider);
        continue;
      }

      try {
        Location location = mLocationManager.getLastKnownLocation(providerListener.mProvider);
        if (location != null && (lastKnownLocation == null
            || location.getTime() > lastKnownLocation.getTime())) {
          lastKnownLocation = location;
          lastKnownType = providerListener.mType;
        }

        mLocationManager.requestLocationUpdates(providerListener.mProvider,
            providerListener.mMinTimeMs, providerListener.mMinDistanceM, providerListener,
            Looper.getMainLooper());
        mHandler.postDelayed(providerListener.mTimeoutRunnable, providerListener.mTimeoutMs);
      } catch (SecurityException e) {
        Log.w(MainActivity.TAG, "No permission for location provider: " + providerListener.mProvider);
      }
    }

    if (lastKnownLocation != null) {
      mListener.onLocationUpdate(lastKnownLocation, lastKnownType, false);
    }
  }

  /**
   * Stops all location updates and pending timeouts.
   */
  public void stopLocationUpdates() {
    for (ProviderListener providerListener : mProviderListeners) {
      mHandler.removeCallbacks(providerListener.mTimeoutRunnable);
      mLocationManager.removeUpdates(providerListener);
    }
    mListener = null;
  }

  /**
   * Readable description of a location, e.g. for logging.
   */
  public String locationToString(Location location) {
    return String.format(Locale.US, "lat: %f, lon: %f, accuracy: %.1f m, provider: %s, time: %d",
        location.getLatitude(), location.getLongitude(), location.getAccuracy(),
        location.getProvider(), location.getTime());
  }

  /**
   * Listens to one provider and reports its timeout.
   */
  private class ProviderListener implements LocationListener {
    private final String mProvider;
    private final LocationType mType;
    private final int mTimeoutMs;
    private final int mMinTimeMs;
    private final float mMinDistanceM;

    private final Runnable mTimeoutRunnable = new Runnable() {
      @Override
      public void run() {
        if (mListener != null) {
          mListener.onLocationUpdateTimeoutExceeded(mType);
        }
      }
    };

    ProviderListener(String provider, LocationType type, int timeoutMs, int minTimeMs,
                     float minDistanceM) {
      mProvider = provider;
      mType = type;
      mTimeoutMs = timeoutMs;
      mMinTimeMs = minTimeMs;
      mMinDistanceM = minDistanceM;
    }

    @Override
    public void onLocationChanged(Location location) {
      mHandler.removeCallbacks(mTimeoutRunnable);
      if (mListener != null) {
        mListener.onLocationUpdate(location, mType, true);
      }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
      if (mListener != null) {
        mListener.onStatusChanged(provider, status, extras);
      }
    }

    @Override
    public void onProviderEnabled(String provider) {
      if (mListener != null) {
        mListener.onProviderEnabled(provider);
      }
    }

    @Override
    public void onProviderDisabled(String provider) {
      if (mListener != null) {
        mListener.onProviderDisabled(provider);
      }
    }
  }
}
