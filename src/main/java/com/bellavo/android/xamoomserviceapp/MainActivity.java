package com.bellavo.android.xamoomserviceapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import at.rags.morpheus.Error;

import com.bellavo.android.xamoomcustomerapi.APICallback;
import com.bellavo.android.xamoomcustomerapi.BellavoCustomerApi;
import com.bellavo.android.xamoomcustomerapi.mapping.System;
import com.bellavo.android.xamoomcustomerapi.mapping.User;
import com.bellavo.android.xamoomserviceapp.fragments.LoginFragment;
import com.bellavo.android.xamoomserviceapp.fragments.StartFragment;

import java.util.List;

/**
 * Launcher activity: shows the login screen and, once the user's system is loaded, the start
 * screen.
 */
public class MainActivity extends AppCompatActivity implements LoginFragment.OnLoginListener {
  public static final String TAG = "BellavoServiceApp";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
  }

  /**
   * Shows the login screen until a login in this process has loaded the system, and whenever the
   * "session" flag is false (after a logout, or when ReplaceMarkerActivity found the session
   * expired).
   */
  @Override
  protected void onResume() {
    super.onResume();

    boolean session = getSharedPreferences(getPackageName(), MODE_PRIVATE)
        .getBoolean("session", false);
    Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
    if ((Global.getInstance().getSystem() == null || !session)
        && !(current instanceof LoginFragment)) {
      showLogin();
    }
  }

  /**
   * Replaces the current screen with the login screen.
   */
  public void showLogin() {
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.main_frame_layout, LoginFragment.newInstance())
        .commit();
  }

  private void showStart() {
    // The system arrives from a network callback, possibly after the state was saved.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.main_frame_layout, StartFragment.newInstance())
        .commitAllowingStateLoss();
  }

  /**
   * Loads the system of the logged-in user and keeps it in Global before the start screen opens.
   * On failure the login screen stays.
   */
  @Override
  public void loginSuccess(User user) {
    BellavoCustomerApi.getInstance().getSystem(user.getSystem().getId(),
        new APICallback<System, List<Error>>() {
          @Override
          public void finished(System result) {
            Global.getInstance().setSystem(result);
            showStart();
          }

          @Override
          public void error(List<Error> errors) {
            Log.e(TAG, "Failed loading the system of the user.");
            Toast.makeText(MainActivity.this, R.string.failed_loading_system, Toast.LENGTH_SHORT).show();
          }
        });
  }
}
