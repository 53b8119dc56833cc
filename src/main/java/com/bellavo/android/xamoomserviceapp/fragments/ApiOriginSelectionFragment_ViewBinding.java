/*
 * Finds ApiOriginSelectionFragment's spinner in the inflated view by id and assigns it, then sets
 * it to null again on unbind.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellavo.android.xamoomserviceapp.R;

public class ApiOriginSelectionFragment_ViewBinding implements Unbinder {
  private ApiOriginSelectionFragment target;

  @UiThread
  public ApiOriginSelectionFragment_ViewBinding(ApiOriginSelectionFragment target, View source) {
    this.target = target;

    // Throws when the view is missing or is not a Spinner, so the layout must include
    // api_origin_spinner.
    target.originSpinner = Utils.findRequiredViewAsType(source, R.id.api_origin_spinner,
        "field 'originSpinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApiOriginSelectionFragment target = this.target;
    // Releasing twice is reported as an error, not ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.originSpinner = null;
  }
}
