/*
 * Holds a system resource: its name, its limits on markers, users, spots, usage, storage and
 * pages, its creation time, its API key with allowed origins, its location and its web addresses.
 * Morpheus fills it from JSON API attributes, mostly through the SerializedName mappings, and it
 * travels between Android components as a Parcelable. The parcel constructor reads in the same
 * order writeToParcel writes: id, origin list, name, four limits, creation time, two more limits,
 * API key, then location.
 */
package com.bellavo.android.xamoomcustomerapi.mapping;

import android.os.Parcel;
import android.os.Parcelable;

import at.rags.morpheus.Resource;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class System extends Resource implements Parcelable {
    //region properties

    private String name;

    /**
     * The limits are primitive ints, so each reads as 0 when its attribute is absent.
     */
    @SerializedName("max-markers")
    private int maxMarkers;

    @SerializedName("max-users")
    private int maxUsers;

    @SerializedName("max-spots")
    private int maxSpots;

    @SerializedName("max-usage")
    private int maxUsage;

    /**
     * Kept as the raw string from the response; nothing here parses it.
     */
    @SerializedName("created-at")
    private String createdAt;

    @SerializedName("max-storage")
    private int maxStorage;

    @SerializedName("max-pages")
    private int maxPages;

    @SerializedName("api-key")
    private String apiKey;

    @SerializedName("api-origins")
    private List<String> apiOrigins;

    @SerializedName("location")
    private Location location;

    @SerializedName("website-url")
    private String websiteUrl;

    @SerializedName("webclient-url")
    private String webclientUrl;
    //endregion

    //region constructor

    public System() {}

    public System(Parcel in) {
        // string
        this.setId(in.readString());
        // readList adds into the list it is given, so the list must exist before the call; the
        // class loader is used for the elements.
        apiOrigins = new ArrayList<String>();
        in.readList(apiOrigins, List.class.getClassLoader());
        name = in.readString();
        // The six ints are read in two groups split by createdAt, matching the writeInt calls
        // exactly; swapping any two would silently swap limits.
        maxMarkers = in.readInt();
        maxUsers = in.readInt();
        maxSpots = in.readInt();
        maxUsage = in.readInt();
        createdAt = in.readString();
        maxStorage = in.readInt();
        maxPages = in.readInt();
        apiKey = in.readString();

        location = in.readParcelable(Location.class.getClassLoader());
    }

    public static final Parcelable.Creator<System> CREATOR = new Parcelable.Creator<System>() {

        public System createFromParcel(Parcel in) {
            return new System(in);
        }
        public System[] newArray(int size) {
            return new System[size];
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
        // Must stay second, because the parcel constructor reads the list right after the id.
        dest.writeList(apiOrigins);
        dest.writeString(name);
        dest.writeInt(maxMarkers);
        dest.writeInt(maxUsers);
        dest.writeInt(maxSpots);
        dest.writeInt(maxUsage);
        dest.writeString(createdAt);
        dest.writeInt(maxStorage);
        dest.writeInt(maxPages);
        dest.writeString(apiKey);

        // Written last with flags 0; a null location is written as null and read back as null.
        dest.writeParcelable(location, 0);
    }

    //region setter getter


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMaxMarkers() {
        return maxMarkers;
    }

    public void setMaxMarkers(int maxMarkers) {
        this.maxMarkers = maxMarkers;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public int getMaxSpots() {
        return maxSpots;
    }

    public void setMaxSpots(int maxSpots) {
        this.maxSpots = maxSpots;
    }

    public int getMaxUsage() {
        return maxUsage;
    }

    public void setMaxUsage(int maxUsage) {
        this.maxUsage = maxUsage;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getMaxStorage() {
        return maxStorage;
    }

    public void setMaxStorage(int maxStorage) {
        this.maxStorage = maxStorage;
    }

    public int getMaxPages() {
        return maxPages;
    }

    public void setMaxPages(int maxPages) {
        this.maxPages = maxPages;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Returns the held list itself, so changes made by the caller change this System.
     */
    public List<String> getApiOrigins() {
        return apiOrigins;
    }

    public void setApiOrigins(List<String> apiOrigins) {
        this.apiOrigins = apiOrigins;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * These two addresses have no setters here; deserialization fills them.
     */
    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getWebclientUrl() {
        return webclientUrl;
    }

    //endregion
}
