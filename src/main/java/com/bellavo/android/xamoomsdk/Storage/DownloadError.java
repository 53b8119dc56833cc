package com.bellavo.android.xamoomsdk.Storage;

/**
 * The error a DownloadTask reports: a code (0 bad HTTP status, 1 cancelled, 2 exception), a
 * message, the HTTP status or -1, the response body if one was read, and the exception if any.
 */
public class DownloadError {
    private int code;
    private String message;
    private int statusCode;
    private String responseBody;
    private Exception exception;

    public DownloadError(int code, String message, int statusCode, String responseBody,
                         Exception exception) {
        this.code = code;
        this.message = message;
        this.statusCode = statusCode;
        this.responseBody = responseBody;
        this.exception = exception;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public Exception getException() {
        return exception;
    }
}
