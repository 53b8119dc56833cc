/*
 * Downloads the body at a URL into an in-memory byte stream on a background thread, publishing
 * percent progress when the server sends a content length. The listener is called directly from
 * doInBackground, so completed and failed run on the background thread, not the UI thread.
 * Failures carry code 0 for a non-200 status, 1 for cancellation and 2 for any exception.
 */
package com.bellavo.android.xamoomsdk.Storage;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Integer, ByteArrayOutputStream> {

    private URL mURL;
    private OnDownloadTaskCompleted mListener;

    public interface OnDownloadTaskCompleted {
        void completed(ByteArrayOutputStream stream);
        void failed(DownloadError error);
    }

    public DownloadTask(URL url, OnDownloadTaskCompleted listener) {
        mURL = url;
        mListener = listener;
    }

    @Override
    protected ByteArrayOutputStream doInBackground(Void... params) {
        HttpURLConnection urlConnection = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            urlConnection = (HttpURLConnection) mURL.openConnection();
            urlConnection.connect();

            // HTTP status
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                if (mListener != null) {
                    mListener.failed(new DownloadError(0, "connectionFailedError",
                            urlConnection.getResponseCode(), null, null));
                }
                return null;
            }

            int fileLength = urlConnection.getContentLength();

            // reading response body.
            InputStream input = urlConnection.getInputStream();

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // Cancellation is checked once per chunk, so it takes effect only after the current
            // read returns.
            while ((count = input.read(data)) != -1) {
                // if task got cancelled.
                if (isCancelled()) {
                    input.close();
                    if (mListener != null) {
                        mListener.failed(new DownloadError(1, "connectionCanceledError",
                                -1, null, null));
                    }
                    return null;
                }
                total += count;
                // publishing the progress
                if (fileLength > 0) {
                    // For example, 2048 of 8192 bytes gives 25; total is a long so total * 100
                    // cannot overflow, and an unknown length (-1) skips progress.
                    publishProgress((int) (total * 100 / fileLength));
                }
                outputStream.write(data, 0, count);
            }
            input.close();
        } catch (Exception e) {
            if (mListener != null) {
                mListener.failed(new DownloadError(2, "ioException", -1, null, e));
            }
            return null;
        } finally {
            // Runs on every exit path, including the early returns above.
            if (urlConnection != null){
                urlConnection.disconnect();
            }
        }
        // Reached only when the whole body was read; every failure above has already returned.
        if (mListener != null) {
            mListener.completed(outputStream);
        }
        return outputStream;
    }

    @Override
    protected void onPostExecute(ByteArrayOutputStream byteArrayOutputStream) {
        super.onPostExecute(byteArrayOutputStream);
    }
}
