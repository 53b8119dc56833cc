package com.bellavo.android.xamoomsdk;

import android.content.Context;
import android.text.TextUtils;

import at.rags.morpheus.Deserializer;
import at.rags.morpheus.Error;
import at.rags.morpheus.Morpheus;

import com.bellavo.android.xamoomcustomerapi.CallHandler;
import com.bellavo.android.xamoomcustomerapi.HTTPHeaderInterceptor;
import com.bellavo.android.xamoomsdk.Resource.Content;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Client for the content API: requests go through Retrofit, JSON:API bodies are parsed by
 * Morpheus, and results reach callers on the main thread through their callbacks.
 */
public class EnduserApi {
    /**
     * Base URL of the content API, unless the JVM system property "bellavo.content.api.url" names
     * another.
     */
    private final static String API_URL = "https://content.spotservice.example/";
    private final static long CACHE_SIZE = 10 * 1024 * 1024;

    private ContentApiInterface contentApiInterface;
    private CallHandler callHandler;

    interface ContentApiInterface {
        @GET("contents")
        Call<ResponseBody> getContents(@QueryMap Map<String, String> query);
    }

    /**
     * @param apiKey       sent as the apikey header with every request.
     * @param context      its cache directory holds the response cache.
     * @param cacheEnabled whether responses are kept in an OkHttp cache.
     * @param deviceId     sent as the X-Device-Id header with every request.
     * @param cacheMaxAge  seconds a cached response stays fresh, used only with the cache.
     */
    public EnduserApi(String apiKey, Context context, boolean cacheEnabled, final String deviceId,
                      final int cacheMaxAge) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();
        okHttpClientBuilder.addInterceptor(new HTTPHeaderInterceptor(apiKey, null));
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request().newBuilder()
                        .header("X-Device-Id", deviceId).build());
            }
        });

        if (cacheEnabled) {
            okHttpClientBuilder.cache(new Cache(new File(context.getCacheDir(), "enduser-api"),
                    CACHE_SIZE));
            // The server's answer is marked fresh for cacheMaxAge seconds, so repeated requests
            // within that time are answered from the cache.
            okHttpClientBuilder.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    return chain.proceed(chain.request()).newBuilder()
                            .header("Cache-Control", "public, max-age=" + cacheMaxAge).build();
                }
            });
        }

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClientBuilder.build())
                .baseUrl(System.getProperty("bellavo.content.api.url", API_URL))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        Deserializer.registerResourceClass("contents", Content.class);
        contentApiInterface = retrofit.create(ContentApiInterface.class);
        callHandler = new CallHandler(new Morpheus());
    }

    /**
     * Searches contents having any of the tags.
     *
     * @param tags     tags to filter by.
     * @param pageSize size of a page; pass the returned cursor to get the next one.
     * @param cursor   cursor from the previous page, null for the first page.
     * @param language language of the contents, null for the default one.
     * @param callback called with the contents (an empty list if none), the cursor ("" if there
     *                 is none) and whether there are more, or with the error-list.
     */
    public void getContentsByTags(List<String> tags, int pageSize, String cursor, String language,
                                  final APIListCallback<List<Content>, List<Error>> callback) {
        HashMap<String, String> query = new HashMap<String, String>();
        query.put("filter[tags]", TextUtils.join(",", tags));
        query.put("page[size]", String.valueOf(pageSize));
        if (cursor != null) {
            query.put("page[cursor]", cursor);
        }
        if (language != null) {
            query.put("lang", language);
        }

        Call<ResponseBody> call = contentApiInterface.getContents(query);
        callHandler.enqueListCall(call,
                new com.bellavo.android.xamoomcustomerapi.APIListCallback<List<Content>, List<Error>>() {
            @Override
            public void finished(List<Content> result, String cursor, Boolean hasMore) {
                callback.finished(result != null ? result : new ArrayList<Content>(),
                        cursor != null ? cursor : "", hasMore != null && hasMore);
            }

            @Override
            public void error(List<Error> error) {
                callback.error(error);
            }
        });
    }
}
