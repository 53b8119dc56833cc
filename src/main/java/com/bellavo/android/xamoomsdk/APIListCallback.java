package com.bellavo.android.xamoomsdk;

/**
 * Callback for list requests. The cursor is "" when there is no next page, and hasMore tells
 * whether another page can be asked for with it.
 */
public interface APIListCallback<T, E> {
    void finished(T result, String cursor, boolean hasMore);
    void error(E error);
}
