package com.bellavo.android.xamoomcustomerapi;

/**
 * Answer of a login: the logged in user with the session token for later calls, or the error.
 */
public interface LoginCallback<T, E> {
    void finished(T result, String sessionToken);

    void error(E error);
}
