package com.bellavo.android.xamoomserviceapp;

import com.bellavo.android.xamoomcustomerapi.mapping.System;

/**
 * Holds the system of the logged-in user for the whole process. MainActivity sets it after the
 * login, and the screens read it from there.
 */
public class Global {
  private static Global mInstance = null;
  private System mSystem;

  public static Global getInstance() {
    if (mInstance == null) {
      mInstance = new Global();
    }

    return mInstance;
  }

  /**
   * Null until a login in this process has loaded the user's system.
   */
  public System getSystem() {
    return mSystem;
  }

  public void setSystem(System system) {
    mSystem = system;
  }
}
