/*
 * Assigns MarkerListFragment's mRecyclerView from the marker_list view, failing if it is missing
 * or not a RecyclerView, and sets it back to null in unbind. After the first unbind target is
 * null, so a second call throws IllegalStateException.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellavo.android.xamoomserviceapp.R;

public class MarkerListFragment_ViewBinding implements Unbinder {
  private MarkerListFragment target;

  @UiThread
  public MarkerListFragment_ViewBinding(MarkerListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.marker_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MarkerListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
