/*
 * Bound service that hands an account authenticator to the system's account framework through
 * onBind. Each operation logs its own name. The removal check falls through to the base class, and
 * every other operation returns null, so nothing here adds, edits or authenticates an account.
 */
package com.bellavo.android.xamoomserviceapp.utils;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bellavo.android.xamoomserviceapp.MainActivity;

public class DummyAuthenticatationService extends Service {

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // Each bind builds a new Authenticator with this service as its context, and getIBinder gives
    // the system the binder it talks to.
    return new Authenticator(this).getIBinder();
  }

  /**
   * As a non-static inner class, each instance keeps a reference to its enclosing service.
   */
  public class Authenticator extends AbstractAccountAuthenticator {

    public Authenticator(Context context) {
      super(context);
    }

    @NonNull
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account)
        throws NetworkErrorException {

      Log.v(MainActivity.TAG, "getAccountRemovalAllowed");
      // Defers to AbstractAccountAuthenticator, whose default result allows the account to be
      // removed.
      return super.getAccountRemovalAllowed(response, account);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
      Log.v(MainActivity.TAG, "editProperties");
      // Returns null instead of a result bundle, and every remaining override below does the same.
      return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options)
        throws NetworkErrorException {
      Log.v(MainActivity.TAG, "addAccount");
      return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                     Bundle options) throws NetworkErrorException {
      Log.v(MainActivity.TAG, "confirmCredentials");
      return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) throws NetworkErrorException {
      Log.v(MainActivity.TAG, "getAuthToken");
      return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
      Log.v(MainActivity.TAG, "getAuthTokenLabel");
      return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) throws NetworkErrorException {
      Log.v(MainActivity.TAG, "updateCredentials");
      return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                              String[] features) throws NetworkErrorException {
      Log.v(MainActivity.TAG, "hasFeatures");
      return null;
    }
  }
}
