package com.bellavo.android.xamoomcustomerapi;

/**
 * Answer of a call that returns one page of a list: the page with the cursor of the next page and
 * whether there is one, or the error.
 */
public interface APIListCallback<T, E> {
    void finished(T result, String cursor, Boolean hasMore);

    void error(E error);
}
