/*
 * Holds a marker resource: the codes a spot can be reached by (an Eddystone URL, a QR code, an NFC
 * tag, and an iBeacon region with major and minor), whether the marker is produced, and the spot
 * it belongs to. Morpheus fills it from JSON API attributes and the "spot" relationship, and it is
 * passed between Android components as a Parcelable. The parcel constructor must read exactly what
 * writeToParcel writes, in the same order: five strings, two nullable integers, a one-element
 * boolean array, then the spot.
 */
package com.bellavo.android.xamoomcustomerapi.mapping;

import android.os.Parcel;
import android.os.Parcelable;

import at.rags.morpheus.Annotations.Relationship;
import at.rags.morpheus.Resource;

import com.google.gson.annotations.SerializedName;

public class Marker extends Resource implements Parcelable {
    //region properties

    @SerializedName("eddystone-url")
    private String eddystoneUrl;

    @SerializedName("qr")
    private String qr;

    @SerializedName("nfc")
    private String nfc;

    @SerializedName("ibeacon-region-uid")
    private String iBeaconUUID;

    /**
     * Boxed so a marker without iBeacon data can hold null instead of 0.
     */
    @SerializedName("ibeacon-major")
    private Integer iBeaconMajor;

    @SerializedName("ibeacon-minor")
    private Integer iBeaconMinor;

    /**
     * Primitive, so it reads as false whenever the attribute is missing.
     */
    @SerializedName("is-produced")
    private boolean produced;

    @Relationship("spot")
    private Spot spot;

    //endregion

    //region constructor

    public Marker() {}

    /**
     * Mirrors writeToParcel step for step; for example, after the id and four strings it reads
     * major and minor with readValue, matching the two writeValue calls.
     */
    public Marker(Parcel in) {
        //string
        setId(in.readString());
        eddystoneUrl = in.readString();
        qr = in.readString();
        nfc = in.readString();
        iBeaconUUID = in.readString();

        //int
        iBeaconMajor = (Integer) in.readValue(Integer.class.getClassLoader());
        iBeaconMinor = (Integer) in.readValue(Integer.class.getClassLoader());

        //bool
        boolean boolArray[] = new boolean[1];
        // The array length must equal the length written, which is one, so the single flag is read
        // back from index 0.
        in.readBooleanArray(boolArray);
        produced = boolArray[0];

        //obj
        spot = in.readParcelable(Spot.class.getClassLoader());
    }

    public static final Creator<Marker> CREATOR = new Creator<Marker>() {
        @Override
        public Marker createFromParcel(Parcel in) {
            return new Marker(in);
        }

        @Override
        public Marker[] newArray(int size) {
            return new Marker[size];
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
        dest.writeString(eddystoneUrl);
        dest.writeString(qr);
        dest.writeString(nfc);
        dest.writeString(iBeaconUUID);
        // Written as values, so a marker with no iBeacon values keeps them null.
        dest.writeValue(iBeaconMajor);
        dest.writeValue(iBeaconMinor);
        dest.writeBooleanArray(new boolean[]{produced});
        // Written last with flags 0; Spot's own writeToParcel and its class loader decide how the
        // nested spot is stored and read back.
        dest.writeParcelable(spot, 0);
    }

    //region setter getter

    public String getEddystoneUrl() {
        return eddystoneUrl;
    }

    public void setEddystoneUrl(String eddystoneUrl) {
        this.eddystoneUrl = eddystoneUrl;
    }

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public String getNfc() {
        return nfc;
    }

    public void setNfc(String nfc) {
        this.nfc = nfc;
    }

    public String getiBeaconUUID() {
        return iBeaconUUID;
    }

    public void setiBeaconUUID(String iBeaconUUID) {
        this.iBeaconUUID = iBeaconUUID;
    }

    public Integer getiBeaconMajor() {
        return iBeaconMajor;
    }

    public void setiBeaconMajor(Integer iBeaconMajor) {
        this.iBeaconMajor = iBeaconMajor;
    }

    public Integer getiBeaconMinor() {
        return iBeaconMinor;
    }

    public void setiBeaconMinor(Integer iBeaconMinor) {
        this.iBeaconMinor = iBeaconMinor;
    }

    public boolean isProduced() {
        return produced;
    }

    public void setProduced(boolean produced) {
        this.produced = produced;
    }

    public Spot getSpot() {
        return spot;
    }

    public void setSpot(Spot spot) {
        this.spot = spot;
    }

    //endregion
}
