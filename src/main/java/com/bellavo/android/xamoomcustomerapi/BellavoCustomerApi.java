package com.bellavo.android.xamoomcustomerapi;

import at.rags.morpheus.Deserializer;
import at.rags.morpheus.Error;
import at.rags.morpheus.JsonApiObject;
import at.rags.morpheus.Morpheus;

import com.bellavo.android.xamoomcustomerapi.mapping.IncludedSpot;
import com.bellavo.android.xamoomcustomerapi.mapping.Marker;
import com.bellavo.android.xamoomcustomerapi.mapping.Spot;
import com.bellavo.android.xamoomcustomerapi.mapping.System;

import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Client for the customer API: requests go through Retrofit, JSON:API bodies are parsed by
 * Morpheus, and results reach callers only through the callbacks handed to CallHandler.
 */
public class BellavoCustomerApi {
    private final static String TAG = "BellavoCustomerApi";

    private final static String API_KEY = "YOUR_API_KEY";
    private final static String API_URL = "https://api.spotservice.example/";

    private Morpheus morpheus;
    private CustomerApiInterface customerApiInterface;
    private CallHandler callHandler;

    private static BellavoCustomerApi mInstance;
    private static String mSessionToken;

    //region init

    public static BellavoCustomerApi getInstance() {
        // Lazy creation with no locking, so two threads calling this at once can each build their
        // own instance.
        if (mInstance == null) {
            mInstance = new BellavoCustomerApi();
        }
        return mInstance;
    }

    public BellavoCustomerApi() {
        // The session token is read here, so an instance built before setSessionToken sends no
        // token until that setter rebuilds the interface.
        Retrofit retrofit = setupRetrofit();
        // The type names must be registered before any response is parsed, or those resources
        // cannot be mapped to their classes.
        setupMorpheusResources();
        morpheus = new Morpheus();
        customerApiInterface = retrofit.create(CustomerApiInterface.class);
        callHandler = new CallHandler(morpheus);
    }

    /**
     * Lets a caller supply its own Retrofit, CallHandler and Morpheus; the resource types are
     * still registered so parsing behaves as in the default constructor.
     */
    public BellavoCustomerApi(Retrofit retrofit, CallHandler callHandler, Morpheus morpheus) {
        setupMorpheusResources();
        customerApiInterface = retrofit.create(CustomerApiInterface.class);

        this.callHandler = callHandler;
        this.morpheus = morpheus;
    }

    private Retrofit setupRetrofit() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
        // The interceptor gets the token value held at this moment, so a later token change needs
        // a new client, which setSessionToken builds.
        okHttpClientBuilder.addInterceptor(new HTTPHeaderInterceptor(API_KEY, mSessionToken));
        // BASIC level logs only the request line and the response status, so the API key, the
        // session token and the login in headers and bodies stay out of the log.
        okHttpClientBuilder.addInterceptor(new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC));
        OkHttpClient okHttpClient = okHttpClientBuilder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(java.lang.System.getProperty("bellavo.api.url", API_URL))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        return retrofit;
    }

    private void setupMorpheusResources() {
        Deserializer.registerResourceClass("localized-spot-infos", IncludedSpot.class);
        Deserializer.registerResourceClass("markers", Marker.class);
        Deserializer.registerResourceClass("spots", Spot.class);
        Deserializer.registerResourceClass("systems", System.class);
    }

    /**
     * Clearing the token as well means the next getInstance starts without a session.
     */
    public static void destroyInstance() {
        mInstance = null;
        mSessionToken = null;
    }

    //endregion

    //region marker

    /**
     * Returns a Marker based on the markerId, the marker is connected with a spot and has an related
     * URL / QRCode / NFC-tag connected.
     *
     * @param markerId    the marker code you are looking for.
     * @param apiCallback called with the marker as a return or error-list.
     */
    public void getMarker(String markerId, APICallback<Marker, List<Error>> apiCallback) {
        Call<ResponseBody> call = customerApiInterface.getMarker(markerId);
        callHandler.enqueCall(call, apiCallback);
    }

    /**
     * Get a list with new marker, those are not yet connected with a spot.
     * @param apiCallback called with list of new marker.
     */
    public void getNewMarker(APIListCallback<List<Marker>, List<Error>> apiCallback) {
        HashMap<String, String> filter = new HashMap<String, String>();
        // The filter value is the string "false", so only markers with no spot are returned.
        filter.put("filter[has-spot]", "false");
        Call<ResponseBody> call = customerApiInterface.getMarker(filter);
        callHandler.enqueListCall(call, apiCallback);
    }

    /**
     * Search for marker by its connected spot-id. Useful if you need all marker created
     * for a specific spot.
     *
     * @param spotId spot-id to filter by
     * @param size size of page, if your query more items than "size" the feed can be paginated.
     * @param cursor cursor from previous search
     * @param apiCallback called with the list of marker or error-list.
     */
    public void queryMarkersBySpot(String spotId, int size, String cursor, APIListCallback<List<Marker>, List<Error>> apiCallback) {
        HashMap<String, String> filter = new HashMap<String, String>();
        filter.put("filter[spot]", spotId);
        filter.put("page[size]", String.valueOf(size));
        // A null cursor asks for the first page; pass the cursor from the previous result to get
        // the next one.
        if (cursor != null) {
            filter.put("page[cursor]", cursor);
        }
        Call<ResponseBody> call = customerApiInterface.getMarker(filter);
        callHandler.enqueListCall(call, apiCallback);
    }

    public void updateMarker(Marker marker, APICallback<Marker, List<Error>> apiCallback) {
        JsonApiObject jsonApiObject = new JsonApiObject();
        jsonApiObject.setResource(marker);
        // The marker is serialized into a JSON:API document and sent as a raw string body under
        // the marker's own id.
        String text = morpheus.createJson(jsonApiObject, false);

        Call<ResponseBody> call = customerApiInterface.updateMarker(marker.getId(), text);
        callHandler.enqueCall(call, apiCallback);
    }

    //endregion

    //region spot

    public void getClosestSpots(double lat, double lon, int radius, Boolean sort, int size, String cursor, final APIListCallback<List<Spot>, List<Error>> apiListCallback) {
        HashMap<String, String> filter = new HashMap<String, String>();
        filter.put("filter[lat]", String.valueOf(lat));
        filter.put("filter[lon]", String.valueOf(lon));
        filter.put("filter[radius]", String.valueOf(radius));
        filter.put("page[size]", String.valueOf(size));

        if(cursor != null) {
            filter.put("page[cursor]", cursor);
        }

        // Unboxing the Boolean here throws if sort is null, so callers must pass true or false.
        if(sort) {
            filter.put("sort", "distance");
        }

        Call<ResponseBody> call = customerApiInterface.querySpots(filter);
        callHandler.enqueListCall(call, apiListCallback);
    }

    public void querySpotsFulltext(String query, int size, String cursor, final APIListCallback<List<Spot>, List<Error>> apiListCallback) {
        HashMap<String, String> filter = new HashMap<String, String>();
        // The query goes into the name filter with no escaping, so any trimming or encoding is up
        // to the caller.
        filter.put("filter[name]", query);
        filter.put("page[size]", String.valueOf(size));

        if(cursor != null) {
            filter.put("page[cursor]", cursor);
        }

        Call<ResponseBody> call = customerApiInterface.querySpots(filter);
        callHandler.enqueListCall(call, apiListCallback);
    }

    //endregion

    //region system

    public void getSystem(String systemId, APICallback<System, List<Error>> apiCallback) {
        Call<ResponseBody> call = customerApiInterface.getSystem(systemId);
        callHandler.enqueCall(call, apiCallback);
    }

    //endregion

    //region setter getter

    private String getSessionToken() {
        return mSessionToken;
    }

    /**
     * The static field is shared by all instances, but only this instance's interface is rebuilt
     * to send the new token.
     */
    public void setSessionToken(String mSessionToken) {
        BellavoCustomerApi.mSessionToken = mSessionToken;
        customerApiInterface = setupRetrofit().create(CustomerApiInterface.class);
    }

    public CustomerApiInterface getCustomerApiInterface() {
        return customerApiInterface;
    }

    public void setCustomerApiInterface(CustomerApiInterface customerApiInterface) {
        this.customerApiInterface = customerApiInterface;
    }

    //endregion
}
