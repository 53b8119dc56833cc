/*
 * Callback shapes for a single result and for a cursor-paged result.
 */
package com.bellavo.android.xamoomserviceapp.utils;

public interface ApiCallback {

  interface ObjectCallback<T> {
    void finish(T result);
  }

  interface ListCallback<T> {
    void finish(T object, String cursor, Boolean more);
  }
}
