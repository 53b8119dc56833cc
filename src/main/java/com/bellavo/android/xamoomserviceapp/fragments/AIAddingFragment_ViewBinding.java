/*
 * Connects AIAddingFragment's three view fields to views in the inflated layout, found by id, and
 * later clears them again.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellavo.android.xamoomserviceapp.R;

public class AIAddingFragment_ViewBinding implements Unbinder {
  private AIAddingFragment target;

  @UiThread
  public AIAddingFragment_ViewBinding(AIAddingFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type, and uses the quoted field name in
    // the message.
    target.mAddNFCCard = Utils.findRequiredViewAsType(source, R.id.add_nfc_card_view,
        "field 'mAddNFCCard'", CardView.class);
    target.mAddBeaconCard = Utils.findRequiredViewAsType(source, R.id.add_beacon_card_view,
        "field 'mAddBeaconCard'", CardView.class);
    target.mAssignButton = Utils.findRequiredViewAsType(source, R.id.assign_button,
        "field 'mAssignButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AIAddingFragment target = this.target;
    // A second unbind is an error, not a no-op, so callers must call it only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first means a failure below cannot leave the binding half released but
    // still usable.
    this.target = null;

    target.mAddNFCCard = null;
    target.mAddBeaconCard = null;
    target.mAssignButton = null;
  }
}
