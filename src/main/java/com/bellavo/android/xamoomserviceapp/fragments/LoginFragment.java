/*
 * Shows a login form, sends the entered name and password to BellavoAuthApi, and on success stores
 * the session token, sets a session flag in shared preferences and passes the User to the host
 * activity through OnLoginListener. checkCredentials is the single path for every login, used by
 * both the button and the automatic login with an account saved by CustomerAccountManager.
 * mIsLoading blocks a second request while one runs, and startProgress and stopProgress lock and
 * unlock the form around it. On M and later, checking the save-login box can lead to a
 * GET_ACCOUNTS permission request, and the account is stored only after a successful login with
 * the box checked.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import at.rags.morpheus.Error;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dd.processbutton.iml.ActionProcessButton;
import com.bellavo.android.xamoomcustomerapi.LoginCallback;
import com.bellavo.android.xamoomcustomerapi.BellavoAuthApi;
import com.bellavo.android.xamoomcustomerapi.BellavoCustomerApi;
import com.bellavo.android.xamoomcustomerapi.mapping.User;
import com.bellavo.android.xamoomserviceapp.MainActivity;
import com.bellavo.android.xamoomserviceapp.R;
import com.bellavo.android.xamoomserviceapp.managers.CustomerAccountManager;
import com.bellavo.android.xamoomserviceapp.utils.AnalyticsUtil;

import java.util.List;

public class LoginFragment extends Fragment {

  /**
   * Request code for the GET_ACCOUNTS request; onRequestPermissionsResult handles only this code
   * itself and passes any other to the superclass.
   */
  private static final int REQUEST_ACCOUNT = 100;
  /**
   * The five views below are assigned by ButterKnife.bind in onCreateView from the fragment_login
   * layout, so they are null until then.
   */
  @BindView(R.id.save_login_checkbox) CheckBox mSaveLoginCheckBox;
  @BindView(R.id.login_button) ActionProcessButton mLoginButton;
  @BindView(R.id.login_root_view) View mRootView;
  @BindView(R.id.user_edit_text) EditText mUserEditText;
  @BindView(R.id.passwort_edit_text) EditText mPasswordEditText;

  /**
   * Host activity, set in onAttach and nulled in onDetach; loggedInUser checks it before calling
   * loginSuccess.
   */
  private OnLoginListener mListener;
  private CustomerAccountManager mAccountManager;
  /**
   * Set when the form was filled from a saved account; failedLoginUser removes the saved account
   * whenever this is true.
   */
  private boolean isSavedAccount = false;
  /**
   * True from startProgress until a login callback arrives; checkCredentials returns at once while
   * it is set, so repeated clicks start only one request.
   */
  private boolean mIsLoading = false;

  /**
   * Implemented by the host activity; loginSuccess gets the User only after the session token and
   * the session flag have been stored.
   */
  public interface OnLoginListener {
    void loginSuccess(User user);
  }

  public static LoginFragment newInstance() {
    return new LoginFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_login, container, false);
    ButterKnife.bind(this, view);

    // Both setup calls use the bound views, so they must follow ButterKnife.bind.
    setupEditTextErrors();
    setupLoginButton();
    // Created here because the saved-account lookup below needs it.
    mAccountManager = new CustomerAccountManager(getActivity());

    mSaveLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the box does nothing; only checking it can lead to the permission dialog.
        if (isChecked) {
          // Runtime permissions apply from M on; below it nothing is asked here.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
              // we dont have permission

              Log.v(MainActivity.TAG, "No account permission granted");
              // Shows the explanation dialog; the permission is requested only if the user taps OK
              // there.
              showAccountPermissionDescription();
            }
          }
        }
      }
    });

    // A saved account fills the form and logs in by itself; failedLoginUser removes it if that
    // login fails.
    Account account = mAccountManager.getSavedAccount();
    if (account != null) {
      mUserEditText.setText(account.name);
      mPasswordEditText.setText(mAccountManager.getAccountManager().getPassword(account));
      isSavedAccount = true;
      // Goes through the same guard and progress handling as a button click, so the form is locked
      // while this login runs.
      checkCredentials(mUserEditText.getText().toString(), mPasswordEditText.getText().toString());
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    AnalyticsUtil.getInstance(getContext()).sendScreenName("Login Screen");
  }

  private void setupLoginButton() {
    // In ENDLESS mode, setProgress(1) in startProgress and setProgress(0) in stopProgress switch
    // the button between its busy and normal look.
    mLoginButton.setMode(ActionProcessButton.Mode.ENDLESS);
    mLoginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Hides the soft keyboard from the clicked view's window before the request starts.
        if (v != null) {
          InputMethodManager imm =
              (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        checkCredentials(mUserEditText.getText().toString(), mPasswordEditText.getText().toString());
      }
    });
  }

  private void setupEditTextErrors() {
    mUserEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        // A field left empty when focus leaves it gets an inline error; the error is only shown
        // and does not stop checkCredentials.
        if (hasFocus == false) {
          if (mUserEditText.getText().toString().equalsIgnoreCase("")) {
            mUserEditText.setError(getString(R.string.login_error_not_empty));
          }
        }
      }
    });

    mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus == false) {
          if (mPasswordEditText.getText().toString().equalsIgnoreCase("")) {
            mPasswordEditText.setError(getString(R.string.login_error_not_empty));
          }
        }
      }
    });
  }

  /**
   * Disables every input, the checkbox included, so the name and password that loggedInUser saves
   * are the ones that were sent.
   */
  private void startProgress() {
    mIsLoading = true;
    mLoginButton.setProgress(1);
    mUserEditText.setEnabled(false);
    mPasswordEditText.setEnabled(false);
    mSaveLoginCheckBox.setEnabled(false);
    mLoginButton.setEnabled(false);
  }

  /**
   * Undoes startProgress; failedLoginUser always ends with it, loggedInUser only while the
   * fragment is added.
   */
  private void stopProgress() {
    mIsLoading = false;
    mLoginButton.setProgress(0);
    mUserEditText.setEnabled(true);
    mPasswordEditText.setEnabled(true);
    mSaveLoginCheckBox.setEnabled(true);
    mLoginButton.setEnabled(true);
  }

  /**
   * Returns if a request is running, otherwise locks the form and lets BellavoAuthApi report
   * either finished with the User and session token or error with a list of errors.
   */
  private void checkCredentials(String user, String password) {
    if (mIsLoading) {
      return;
    }

    startProgress();

    BellavoAuthApi.getInstance().loginUser(user, password, new LoginCallback<User, List<Error>>() {
      @Override
      public void finished(User result, String sessionToken) {
        loggedInUser(result, sessionToken);
      }

      @Override
      public void error(List<Error> errors) {
        failedLoginUser(errors);
      }
    });
  }

  /**
   * Account, token and session flag are stored and the form unlocked before the host is told, so
   * all of them are in place when loginSuccess runs.
   */
  private void loggedInUser(User result, String sessionToken) {
    AnalyticsUtil.getInstance(getContext()).sendAction("login", "successfull login");

    // Cleared before the isAdded check, so the guard in checkCredentials is released even if the
    // fragment has left.
    mIsLoading = false;

    // After onDetach there is no activity to save the account and the session with, and no host
    // to forward the login to.
    if (!isAdded()) {
      return;
    }

    if (mSaveLoginCheckBox.isChecked()) {
      // From M on the account is saved only when GET_ACCOUNTS is granted; below M it is saved
      // without a check.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS) ==
            PackageManager.PERMISSION_GRANTED) {
          // Reads the fields again; they were disabled during the request, so they still hold the
          // credentials that just worked.
          mAccountManager.saveAccountInformation(
              mUserEditText.getText().toString(), mPasswordEditText.getText().toString());
        }
      } else {
        mAccountManager.saveAccountInformation(
            mUserEditText.getText().toString(), mPasswordEditText.getText().toString());
      }
    }

    // Hands the token from this login to the BellavoCustomerApi singleton, which outlives this
    // fragment.
    BellavoCustomerApi.getInstance().setSessionToken(sessionToken);
    // Sets the session flag in shared preferences.
    resetSession();

    stopProgress();

    // Null after onDetach; the stored token and flag stay in place either way.
    if (mListener != null) {
      mListener.loginSuccess(result);
    }
  }

  /**
   * Only the first error's status is read: a first error with status 401 clears the password field
   * and shows login_fail_401, any other status shows login_fail_dialog_message, and an empty list
   * shows nothing. Whatever the errors, a saved account is dropped and the form unlocked.
   */
  private void failedLoginUser(List<Error> errors) {
    mIsLoading = false;

    // After onDetach there is no context for the toasts.
    if (errors.size() > 0 && isAdded()) {
      // Logs the detail of the first error only.
      Log.e(MainActivity.TAG, "BellavoCustomerApi Error: " + errors.get(0).getDetail());
      if (Integer.valueOf(errors.get(0).getStatus()) == 401) {
        mPasswordEditText.setText("");

        Toast.makeText(getContext(), R.string.login_fail_401, Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(getContext(), R.string.login_fail_dialog_message, Toast.LENGTH_LONG).show();
      }
    }

    if (isSavedAccount) {
      Log.e(MainActivity.TAG, "Failed to login with a saved account.");

      // Keeps the next onCreateView from logging in again with the same failing credentials.
      mAccountManager.removeSavedAccount();
    }

    // Runs even when no error was reported, so the form is unlocked in every failure case.
    stopProgress();
  }

  /**
   * Cancel just closes the dialog; the checkbox stays checked whichever button is pressed.
   */
  private void showAccountPermissionDescription() {
    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    alert.setTitle(R.string.permission);
    alert.setMessage(R.string.account_permission_description);
    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        requestPermissions(new String[] {Manifest.permission.GET_ACCOUNTS}, REQUEST_ACCOUNT);
      }
    });
    alert.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        // Canceled.
      }
    });
    alert.create().show();
  }

  /**
   * Either shows the explanation dialog or requests GET_ACCOUNTS directly, depending on what
   * shouldShowRequestPermissionRationale returns.
   */
  private void getAccountPermission() {
    Log.v(MainActivity.TAG, "Requesting account permission");
    if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
        Manifest.permission.ACCESS_FINE_LOCATION)) {
      Log.i(MainActivity.TAG,
          "Displaying account permission rationale to provide additional context.");

      showAccountPermissionDescription();
    } else {
      Log.i(MainActivity.TAG,
          "Displaying account permission rationale to provide additional context.");

      requestPermissions(new String[] {Manifest.permission.GET_ACCOUNTS}, REQUEST_ACCOUNT);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ACCOUNT: {
        // Only the first result is read, since a single permission is requested. A denial, or an
        // interrupted request with no results, shows a toast; the checkbox stays checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // permission was granted, yay!

          Log.v(MainActivity.TAG, "Granted account permission");
        } else {
          // permission denied, boo!

          Log.v(MainActivity.TAG, "Account permission denied");
          Toast.makeText(getActivity(), R.string.cannot_save_without_text,
              Toast.LENGTH_SHORT).show();
        }
        break;
      }
      default:
        // Request codes other than REQUEST_ACCOUNT go to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * The host must implement OnLoginListener; otherwise the cast fails and is rethrown with the
   * activity's name, so the fragment cannot attach.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mListener = (OnLoginListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnLoginListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  /**
   * Stores true under "session" in the private preferences file named after the package; apply
   * writes it without blocking the calling thread.
   */
  private void resetSession() {
    SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(),
        Context.MODE_PRIVATE);
    prefs.edit().putBoolean("session", true).apply();
  }
}
