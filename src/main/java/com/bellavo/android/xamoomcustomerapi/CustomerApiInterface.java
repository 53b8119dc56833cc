package com.bellavo.android.xamoomcustomerapi;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Retrofit interface of the customer API. Every call answers the raw JSON:API document, which
 * CallHandler parses.
 */
public interface CustomerApiInterface {

    /**
     * Looks a marker up by its id or its QR code.
     */
    @GET("markers/{code}")
    Call<ResponseBody> getMarker(@Path("code") String code);

    @GET("markers")
    Call<ResponseBody> getMarker(@QueryMap Map<String, String> options);

    /**
     * The body is a JSON:API document; the header sets its content type, which would otherwise be
     * the plain text type of the scalar converter.
     */
    @Headers("Content-Type: application/vnd.api+json")
    @PATCH("markers/{id}")
    Call<ResponseBody> updateMarker(@Path("id") String id, @Body String body);

    @GET("spots")
    Call<ResponseBody> querySpots(@QueryMap Map<String, String> options);

    @GET("systems/{id}")
    Call<ResponseBody> getSystem(@Path("id") String id);

    @Headers("Content-Type: application/vnd.api+json")
    @POST("login")
    Call<ResponseBody> login(@Body String body);
}
