package com.bellavo.android.xamoomcustomerapi.mapping;

import android.os.Parcel;
import android.os.Parcelable;

import at.rags.morpheus.Resource;

import com.google.gson.annotations.SerializedName;

/**
 * Spot resource: a named place of a system where markers are placed.
 */
public class Spot extends Resource implements Parcelable {
    //region properties

    @SerializedName("name")
    private String name;

    @SerializedName("location")
    private Location location;

    //endregion

    //region constructor

    public Spot() {}

    /**
     * Read order must match writeToParcel: id, name, location.
     */
    public Spot(Parcel in) {
        // string
        setId(in.readString());
        name = in.readString();

        // obj
        location = in.readParcelable(Location.class.getClassLoader());
    }

    public static final Creator<Spot> CREATOR = new Creator<Spot>() {
        @Override
        public Spot createFromParcel(Parcel in) {
            return new Spot(in);
        }

        @Override
        public Spot[] newArray(int size) {
            return new Spot[size];
        }
    };

    //endregion

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getId());
        dest.writeString(name);
        dest.writeParcelable(location, 0);
    }

    //region setter getter

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    //endregion
}
