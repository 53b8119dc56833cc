/*
 * Holds a latitude and longitude pair that Gson fills from the "lat" and "lon" keys and that
 * Android can pass between components in a Parcel. The Parcel constructor and writeToParcel must
 * handle the two doubles in the same order, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.bellavo.android.xamoomcustomerapi.mapping;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Geographic position (latitude, longitude) of a spot or a system.
 */
public class Location implements Parcelable {
    //region properties

    @SerializedName("lat")
    private double lat;

    @SerializedName("lon")
    private double lon;

    //endregion

    //region constructor

    public Location() {}

    /**
     * Read order must match writeToParcel: lat, lon.
     */
    public Location(Parcel in) {
        lat = in.readDouble();
        lon = in.readDouble();
    }

    /**
     * Android looks this static field up by name to unparcel a Location, for example when Spot
     * reads its location with readParcelable.
     */
    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    //endregion

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both values are doubles, so writing lon first would not fail; the coordinates would come
        // back swapped.
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }

    //region setter getter

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    //endregion
}
