/*
 * Binds QRReaderFragment's decoder field to the view with id qrdecoder_view, checking its type,
 * and unbind clears that field again.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.bellavo.android.xamoomserviceapp.R;

public class QRReaderFragment_ViewBinding implements Unbinder {
  private QRReaderFragment target;

  @UiThread
  public QRReaderFragment_ViewBinding(QRReaderFragment target, View source) {
    this.target = target;

    target.mDecoderView = Utils.findRequiredViewAsType(source, R.id.qrdecoder_view, "field 'mDecoderView'", QRCodeReaderView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRReaderFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDecoderView = null;
  }
}
