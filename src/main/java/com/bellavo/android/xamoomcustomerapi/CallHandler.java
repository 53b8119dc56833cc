package com.bellavo.android.xamoomcustomerapi;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import at.rags.morpheus.Error;
import at.rags.morpheus.JsonApiObject;
import at.rags.morpheus.Morpheus;
import at.rags.morpheus.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Enqueues calls, parses their JSON:API answers with Morpheus and hands the resources or the
 * errors to the callbacks, always on the main thread.
 */
public class CallHandler {
    private static final String TAG = "CallHandler";

    private Morpheus morpheus;
    private Handler mainHandler;

    /**
     * Receives a parsed document without errors, or the errors of a failed call.
     */
    private interface DocumentListener {
        void parsed(JsonApiObject jsonApiObject);

        void failed(List<Error> errors);
    }

    public CallHandler(Morpheus morpheus) {
        this.morpheus = morpheus;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Answers the single resource of the document.
     */
    public <T extends Resource> void enqueCall(Call<ResponseBody> call, final APICallback<T, List<Error>> callback) {
        enqueue(call, new DocumentListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void parsed(JsonApiObject jsonApiObject) {
                callback.finished((T) jsonApiObject.getResource());
            }

            @Override
            public void failed(List<Error> errors) {
                callback.error(errors);
            }
        });
    }

    /**
     * Answers the resources of the document with the "cursor" and "has-more" values of its meta.
     */
    public <T extends Resource> void enqueListCall(Call<ResponseBody> call, final APIListCallback<List<T>, List<Error>> callback) {
        enqueue(call, new DocumentListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void parsed(JsonApiObject jsonApiObject) {
                List<T> result = new ArrayList<T>();
                if (jsonApiObject.getResources() != null) {
                    for (Resource resource : jsonApiObject.getResources()) {
                        result.add((T) resource);
                    }
                }
                Object cursor = getMeta(jsonApiObject, "cursor");
                Boolean hasMore = Boolean.TRUE.equals(getMeta(jsonApiObject, "has-more"));
                callback.finished(result, cursor == null ? null : cursor.toString(), hasMore);
            }

            @Override
            public void failed(List<Error> errors) {
                callback.error(errors);
            }
        });
    }

    /**
     * Answers the single resource of the document with the session token from its meta.
     */
    public <T extends Resource> void enqueLoginCall(Call<ResponseBody> call, final LoginCallback<T, List<Error>> callback) {
        enqueue(call, new DocumentListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void parsed(JsonApiObject jsonApiObject) {
                Object token = getMeta(jsonApiObject, "token");
                callback.finished((T) jsonApiObject.getResource(), token == null ? null : token.toString());
            }

            @Override
            public void failed(List<Error> errors) {
                callback.error(errors);
            }
        });
    }

    //region helpers

    /**
     * Parses the body (or the error body) on the calling thread and posts the answer to the main
     * thread. A failure without JSON:API errors gets one error with the HTTP code as status, or
     * "0" when no answer arrived.
     */
    private void enqueue(Call<ResponseBody> call, final DocumentListener listener) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String status = String.valueOf(response.code());
                JsonApiObject jsonApiObject;
                try {
                    ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
                    jsonApiObject = morpheus.parse(body == null ? "" : body.string());
                } catch (Exception e) {
                    Log.w(TAG, "Cannot parse the answer of " + call.request().url(), e);
                    post(listener, null, singleError(status, e.toString()));
                    return;
                }

                List<Error> errors = jsonApiObject.getErrors();
                if (errors != null && !errors.isEmpty()) {
                    post(listener, null, errors);
                } else if (!response.isSuccessful()) {
                    post(listener, null, singleError(status, response.message()));
                } else {
                    post(listener, jsonApiObject, null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                post(listener, null, singleError("0", t.toString()));
            }
        });
    }

    private void post(final DocumentListener listener, final JsonApiObject jsonApiObject, final List<Error> errors) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errors != null) {
                    listener.failed(errors);
                } else {
                    listener.parsed(jsonApiObject);
                }
            }
        });
    }

    private static Object getMeta(JsonApiObject jsonApiObject, String key) {
        Map<String, Object> meta = jsonApiObject.getMeta();
        return meta == null ? null : meta.get(key);
    }

    private static List<Error> singleError(String status, String detail) {
        Error error = new Error();
        error.setStatus(status);
        error.setDetail(detail);

        List<Error> errors = new ArrayList<Error>();
        errors.add(error);
        return errors;
    }

    //endregion
}
