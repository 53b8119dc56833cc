/*
 * Looks up AddBeaconFragment's four fields in the inflated view and sets them, then releases
 * them on unbind.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellavo.android.xamoomserviceapp.R;

public class AddBeaconFragment_ViewBinding implements Unbinder {
  private AddBeaconFragment target;

  @UiThread
  public AddBeaconFragment_ViewBinding(AddBeaconFragment target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view is not an EditText, naming the field in
    // the message.
    target.mFirstIdEditText = Utils.findRequiredViewAsType(source, R.id.first_id_edit_text,
        "field 'mFirstIdEditText'", EditText.class);
    target.mSecondIdEditText = Utils.findRequiredViewAsType(source, R.id.second_id_edit_text,
        "field 'mSecondIdEditText'", EditText.class);
    target.mThirdIdEditText = Utils.findRequiredViewAsType(source, R.id.third_id_edit_text,
        "field 'mThirdIdEditText'", EditText.class);
    target.mEddystoneUrlEditText = Utils.findRequiredViewAsType(source, R.id.eddystone_url_edit_text,
        "field 'mEddystoneUrlEditText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddBeaconFragment target = this.target;
    // Calling unbind twice throws, so the owner has to release each binding exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFirstIdEditText = null;
    target.mSecondIdEditText = null;
    target.mThirdIdEditText = null;
    target.mEddystoneUrlEditText = null;
  }
}
