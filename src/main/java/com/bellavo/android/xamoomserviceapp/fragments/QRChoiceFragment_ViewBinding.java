/*
 * Connects a QRChoiceFragment to its inflated view. The constructor looks up the two card views by
 * id and stores them in the fragment's fields, checking each against CardView. unbind clears those
 * fields again.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bellavo.android.xamoomserviceapp.R;

public class QRChoiceFragment_ViewBinding implements Unbinder {
  private QRChoiceFragment target;

  @UiThread
  public QRChoiceFragment_ViewBinding(QRChoiceFragment target, View source) {
    this.target = target;

    target.mWithQRCard = Utils.findRequiredViewAsType(source, R.id.with_qr_card_view, "field 'mWithQRCard'", CardView.class);
    target.mWithoutQRCard = Utils.findRequiredViewAsType(source, R.id.without_qr_card_view, "field 'mWithoutQRCard'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRChoiceFragment target = this.target;
    // A binding can be cleared once: the first call nulls target, so a second call throws. Nulling
    // the fields leaves the fragment holding no views once its view is gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWithQRCard = null;
    target.mWithoutQRCard = null;
  }
}
