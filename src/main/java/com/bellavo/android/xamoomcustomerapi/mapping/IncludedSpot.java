/*
 * Holds a localized spot info resource from the JSON API, with a description, a display name and a
 * link to its spot, and lets it travel between Android components as a Parcelable. The parcel
 * constructor and writeToParcel move the same four values in the same order, so the two must
 * change together.
 */
package com.bellavo.android.xamoomcustomerapi.mapping;

import android.os.Parcel;
import android.os.Parcelable;

import at.rags.morpheus.Annotations.Relationship;
import at.rags.morpheus.Resource;

import com.google.gson.annotations.SerializedName;

public class IncludedSpot extends Resource implements Parcelable {
    //region properties

    @SerializedName("description")
    private String description;

    @SerializedName("display-name")
    private String displayName;

    /**
     * Mapped from the "spot" relationship rather than from an attribute, and written into the
     * parcel as a nested Spot.
     */
    @Relationship("spot")
    private Spot spot;

    //endregion

    //region constructor

    public IncludedSpot() {}

    /**
     * Reads id, description, display name, then spot; any order other than the one writeToParcel
     * uses would shift every value into the wrong field.
     */
    public IncludedSpot(Parcel in) {
        // string
        setId(in.readString());
        description = in.readString();
        displayName = in.readString();

        // obj
        spot = in.readParcelable(Spot.class.getClassLoader());
    }

    public static final Creator<IncludedSpot> CREATOR = new Creator<IncludedSpot>() {
        @Override
        public IncludedSpot createFromParcel(Parcel in) {
            return new IncludedSpot(in);
        }

        @Override
        public IncludedSpot[] newArray(int size) {
            return new IncludedSpot[size];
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
        dest.writeString(description);
        dest.writeString(displayName);
        dest.writeParcelable(spot, 0);
    }

    //region getter setter

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Spot getSpot() {
        return spot;
    }

    public void setSpot(Spot spot) {
        this.spot = spot;
    }

    //endregion
}
