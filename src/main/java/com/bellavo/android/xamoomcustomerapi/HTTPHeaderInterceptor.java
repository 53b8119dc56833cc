package com.bellavo.android.xamoomcustomerapi;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the API key, the session token (when there is one) and the JSON:API content type to every
 * request.
 */
public class HTTPHeaderInterceptor implements Interceptor {
    private String apiKey;
    private String sessionToken;

    public HTTPHeaderInterceptor(String apiKey, String sessionToken) {
        this.apiKey = apiKey;
        this.sessionToken = sessionToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("apikey", apiKey)
                .header("Content-Type", "application/vnd.api+json");

        if (sessionToken != null) {
            builder.header("Authorization", "Bearer " + sessionToken);
        }

        return chain.proceed(builder.build());
    }
}
