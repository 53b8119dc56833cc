/*
 * Binds ContentFragment's toolbar field to the view with the toolbar id, if one exists, and clears
 * it on unbind.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellavo.android.xamoomserviceapp.R;

public final class ContentFragment_ViewBinding implements Unbinder {
  private ContentFragment target;

  @UiThread
  public ContentFragment_ViewBinding(ContentFragment target, View source) {
    this.target = target;

    // Optional lookup: when the layout has no toolbar id, the field is set to null and nothing is
    // thrown, so ContentFragment must handle a null toolbar.
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  /**
   * The class is final, so unlike the other bindings this unbind carries no CallSuper requirement.
   */
  @Override
  public void unbind() {
    ContentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
