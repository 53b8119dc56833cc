/*
 * Fills StepsFragment's StepsViewer and description TextView from the inflated layout, and clears
 * both again on unbind. setupStepsView uses mStepsViewer right after ButterKnife.bind, so these
 * fields must be set by that point. A missing id or a view of the wrong type makes the lookup
 * fail.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellavo.android.stepsviewer.StepsViewer;
import com.bellavo.android.xamoomserviceapp.R;

public class StepsFragment_ViewBinding implements Unbinder {
  private StepsFragment target;

  @UiThread
  public StepsFragment_ViewBinding(StepsFragment target, View source) {
    this.target = target;

    target.mStepsViewer = Utils.findRequiredViewAsType(source, R.id.steps_viewer, "field 'mStepsViewer'", StepsViewer.class);
    target.mStepDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.description_textView, "field 'mStepDescriptionTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepsFragment target = this.target;
    // A repeated unbind throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStepsViewer = null;
    target.mStepDescriptionTextView = null;
  }
}
