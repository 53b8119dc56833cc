/*
 * Connects a SpotListFragment to its inflated layout. The constructor looks up the five bound
 * views by id, checks each against its expected type, and stores it in the matching fragment
 * field. A missing id or a view of another type makes the constructor throw, so the layout has to
 * contain all five. unbind reverses this by nulling each field and the target.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellavo.android.xamoomserviceapp.R;

public class SpotListFragment_ViewBinding implements Unbinder {
  private SpotListFragment target;

  @UiThread
  public SpotListFragment_ViewBinding(SpotListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.spot_list, "field 'mRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.spot_list_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mNoSpotsLayout = Utils.findRequiredViewAsType(source, R.id.spot_list_nothing_found_layout, "field 'mNoSpotsLayout'", LinearLayout.class);
    target.mNoSpotsTextView = Utils.findRequiredViewAsType(source, R.id.spot_list_nothing_found_text, "field 'mNoSpotsTextView'", TextView.class);
    target.mSearchButton = Utils.findRequiredViewAsType(source, R.id.search_button, "field 'mSearchButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpotListFragment target = this.target;
    // A binding can be cleared once; a second call finds target null and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mProgressBar = null;
    target.mNoSpotsLayout = null;
    target.mNoSpotsTextView = null;
    target.mSearchButton = null;
  }
}
