package com.bellavo.android.xamoomcustomerapi;

/**
 * Answer of a call that returns one resource: either the result or the error.
 */
public interface APICallback<T, E> {
    void finished(T result);

    void error(E error);
}
