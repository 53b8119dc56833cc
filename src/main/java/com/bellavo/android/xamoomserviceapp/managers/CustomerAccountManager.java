/*
 * Wraps the platform AccountManager to store an account of the app's account type, with the auth
 * token as its password, and to find and remove it. getSavedAccount returns the first account of
 * that type, or null if there is none. Both removal methods rely on it. Removal either returns a
 * result directly or reports it later through a callback, depending on the SDK level.
 */
package com.bellavo.android.xamoomserviceapp.managers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bellavo.android.xamoomserviceapp.MainActivity;
import com.bellavo.android.xamoomserviceapp.R;

public class CustomerAccountManager {
  private AccountManager mAccountManager;
  private Context mContext;

  public CustomerAccountManager(Activity activity) {
    mAccountManager = AccountManager.get(activity);
    mContext = activity.getApplicationContext();
  }

  public void saveAccountInformation(String accountName, String authToken) {
    if (mAccountManager != null) {
      Account account = new Account(accountName, mContext.getString(R.string.account_type));
      // A false return, for example when the account already exists, is only logged, so the caller
      // cannot tell that saving failed.
      boolean accountSave = mAccountManager.addAccountExplicitly(account, authToken, null);
      if (accountSave) {
        Log.v(MainActivity.TAG, "Account " + accountName + " saved");
      } else {
        Log.e(MainActivity.TAG, "Error saving account: " + accountName);
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
  public void removeSavedAccount() {
    // Devices up to and including LOLLIPOP_MR1 take the callback path. Only newer devices reach
    // removeAccountExplicitly.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
      removeSavedAccountPreLollipop();
      return;
    }

    Account account = getSavedAccount();
    // With no saved account, nothing is removed and nothing is logged.
    if (account == null) return;
    if (mAccountManager.removeAccountExplicitly(account)) {
      Log.v(MainActivity.TAG, "Saved account successfully removed.");
    } else {
      Log.v(MainActivity.TAG, "Removing saved account failed.");
    }
  }

  public void removeSavedAccountPreLollipop() {
    Log.v(MainActivity.TAG, "Pre Lollipop remove account");
    Account account = getSavedAccount();
    if (account == null) return;

    // The result arrives later, on the main thread because the handler is null. A caller that
    // carries on straight away, as logout does, may run before the account is gone.
    mAccountManager.removeAccount(account, new AccountManagerCallback<Boolean>() {
      @Override
      public void run(AccountManagerFuture<Boolean> future) {
        try {
          boolean result = future.getResult();
          if (result) {
            Log.v(MainActivity.TAG, "Saved account successfully removed.");
          } else {
            Log.v(MainActivity.TAG, "Removing saved account failed.");
          }
        } catch (Exception e) {
          // Any failure while reading the result is only logged.
          Log.e(MainActivity.TAG, "Error fetching remove account result", e);
        }
      }
    }, null);
  }

  public Account getSavedAccount() {
    Account[] accounts = mAccountManager.getAccountsByType(mContext.getString(R.string.account_type));
    if (accounts.length == 0) {
      Log.v(MainActivity.TAG, "No saved account found.");
      return null;
    }
    // If several accounts of the type exist, only the first is used and the others are ignored.
    return accounts[0];
  }

  public AccountManager getAccountManager() {
    return mAccountManager;
  }
}
