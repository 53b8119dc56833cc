/*
 * Assigns LoginFragment's five view fields by id from the inflated layout and sets them back to
 * null in unbind. The constructor fails if a view is missing, or, for the typed lookups, if it is
 * not of the expected class. Each instance serves one target and one unbind.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dd.processbutton.iml.ActionProcessButton;
import com.bellavo.android.xamoomserviceapp.R;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredView(source, R.id.login_root_view, "field 'mRootView'");
    target.mUserEditText = Utils.findRequiredViewAsType(source, R.id.user_edit_text, "field 'mUserEditText'", EditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.passwort_edit_text, "field 'mPasswordEditText'", EditText.class);
    target.mLoginButton = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'mLoginButton'", ActionProcessButton.class);
    target.mSaveLoginCheckBox = Utils.findRequiredViewAsType(source, R.id.save_login_checkbox, "field 'mSaveLoginCheckBox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // target is null once unbind has run, so a second call throws IllegalStateException instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mUserEditText = null;
    target.mPasswordEditText = null;
    target.mLoginButton = null;
    target.mSaveLoginCheckBox = null;
  }
}
