package com.bellavo.android.xamoomcustomerapi;

import at.rags.morpheus.Deserializer;
import at.rags.morpheus.Error;
import at.rags.morpheus.Morpheus;

import com.bellavo.android.xamoomcustomerapi.mapping.System;
import com.bellavo.android.xamoomcustomerapi.mapping.User;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Logs a user in at the customer API and answers the user with the session token that
 * BellavoCustomerApi needs for every later call.
 */
public class BellavoAuthApi {
    private final static String API_KEY = "YOUR_API_KEY";
    private final static String API_URL = "https://api.spotservice.example/";

    private CustomerApiInterface customerApiInterface;
    private CallHandler callHandler;

    private static BellavoAuthApi mInstance;

    //region init

    public static BellavoAuthApi getInstance() {
        if (mInstance == null) {
            mInstance = new BellavoAuthApi();
        }
        return mInstance;
    }

    public BellavoAuthApi() {
        // The login answer holds the user and its system in the included part.
        Deserializer.registerResourceClass("users", User.class);
        Deserializer.registerResourceClass("systems", System.class);

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .addInterceptor(new HTTPHeaderInterceptor(API_KEY, null))
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(java.lang.System.getProperty("bellavo.api.url", API_URL))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        customerApiInterface = retrofit.create(CustomerApiInterface.class);
        callHandler = new CallHandler(new Morpheus());
    }

    //endregion

    /**
     * Posts the credentials; a wrong user or password answers an error with status 401.
     *
     * @param user          user name.
     * @param password      password of the user.
     * @param loginCallback called with the user and the session token, or the error-list.
     */
    public void loginUser(String user, String password, LoginCallback<User, List<Error>> loginCallback) {
        JsonObject attributes = new JsonObject();
        attributes.addProperty("username", user);
        attributes.addProperty("password", password);
        JsonObject data = new JsonObject();
        data.addProperty("type", "logins");
        data.add("attributes", attributes);
        JsonObject document = new JsonObject();
        document.add("data", data);

        Call<ResponseBody> call = customerApiInterface.login(document.toString());
        callHandler.enqueLoginCall(call, loginCallback);
    }
}
