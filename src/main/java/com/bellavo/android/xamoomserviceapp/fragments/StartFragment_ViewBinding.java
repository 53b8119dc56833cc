/*
 * Looks up StartFragment's three card views in the inflated layout and stores them in its fields,
 * then on unbind clears those fields and the kept target. findRequiredViewAsType fails if an id is
 * missing or its view is not a CardView, so the layout must hold all three.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellavo.android.xamoomserviceapp.R;

public class StartFragment_ViewBinding implements Unbinder {
  private StartFragment target;

  @UiThread
  public StartFragment_ViewBinding(StartFragment target, View source) {
    this.target = target;

    target.mNewCard = Utils.findRequiredViewAsType(source, R.id.new_marker_card_view, "field 'mNewCard'", CardView.class);
    target.mReplaceCard = Utils.findRequiredViewAsType(source, R.id.replace_marker_card_view, "field 'mReplaceCard'", CardView.class);
    target.mHelpManual = Utils.findRequiredViewAsType(source, R.id.help_manual_card_view, "field 'mHelpManual'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartFragment target = this.target;
    // Because target is set to null on the first call, calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNewCard = null;
    target.mReplaceCard = null;
    target.mHelpManual = null;
  }
}
