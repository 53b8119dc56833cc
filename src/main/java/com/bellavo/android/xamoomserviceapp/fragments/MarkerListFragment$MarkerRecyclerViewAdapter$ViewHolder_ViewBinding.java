/*
 * Assigns the row holder's mMarkerName from the marker_name view of its row and sets it back to
 * null in unbind. The lookup fails if that view is missing or is not a TextView.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellavo.android.xamoomserviceapp.R;

public class MarkerListFragment$MarkerRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MarkerListFragment.MarkerRecyclerViewAdapter.ViewHolder target;

  @UiThread
  public MarkerListFragment$MarkerRecyclerViewAdapter$ViewHolder_ViewBinding(MarkerListFragment.MarkerRecyclerViewAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mMarkerName = Utils.findRequiredViewAsType(source, R.id.marker_name, "field 'mMarkerName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarkerListFragment.MarkerRecyclerViewAdapter.ViewHolder target = this.target;
    // After the first unbind target is null, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMarkerName = null;
  }
}
