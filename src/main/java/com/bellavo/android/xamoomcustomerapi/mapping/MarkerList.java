/*
 * Gson holder for one page of markers, keeping the page cursor and the has_more flag as raw
 * strings.
 */
package com.bellavo.android.xamoomcustomerapi.mapping;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MarkerList {
    @SerializedName("items")
    public ArrayList<Marker> items;
    @SerializedName("cursor")
    public String cursor;
    @SerializedName("has_more")
    public String hasMore;
}
