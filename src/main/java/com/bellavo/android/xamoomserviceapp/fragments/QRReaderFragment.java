/*
 * Runs a camera QR scanner and hands accepted reads to the hosting activity. The preview runs from
 * onResume to onPause. The hasScanned flag lets one read through at a time until resetQRReader
 * clears it. A read goes to the activity's OnQRReaderListener together with an APIResultCallback.
 * When the activity calls restartScanner, the code is recorded as failed and reading reopens, so
 * later reads of that code are dropped until the failed list is emptied on pause.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.app.Activity;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.bellavo.android.xamoomserviceapp.R;
import com.bellavo.android.xamoomserviceapp.utils.AnalyticsUtil;

import java.util.ArrayList;

/**
 * View for QR-Reader.
 */
public class QRReaderFragment extends Fragment
    implements QRCodeReaderView.OnQRCodeReadListener {
  /**
   * Assigned by ButterKnife.bind in onCreateView; the read listener and the camera calls in
   * onResume and onPause depend on it.
   */
  @BindView(R.id.qrdecoder_view) QRCodeReaderView mDecoderView;
  /**
   * Set by the first accepted read and cleared only by resetQRReader; while it is true, every
   * further read is dropped.
   */
  private boolean hasScanned = false;
  private OnQRReaderListener mListener;
  /**
   * Codes the activity rejected through restartScanner. It is created on the first failure, so
   * null means none yet.
   */
  private ArrayList<String> mFailedUrls;

  public static QRReaderFragment newInstance() {
    return new QRReaderFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_qrreader, container, false);
    // Binds mDecoderView, which has to happen before the listener registration below.
    ButterKnife.bind(this, view);

    mDecoderView.setOnQRCodeReadListener(this);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // Clears hasScanned before the preview starts, so a read left pending at pause doesn't keep
    // the scanner closed now.
    resetQRReader();
    mDecoderView.getCameraManager().startPreview();
    AnalyticsUtil.getInstance(getContext()).sendScreenName("QR-Reader Screen");
  }

  @Override
  public void onPause() {
    super.onPause();
    // Emptying the list lets rejected codes be tried again when the screen comes back.
    if (mFailedUrls != null) {
      mFailedUrls.clear();
    }
    mDecoderView.getCameraManager().stopPreview();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host without the interface fails here with a ClassCastException naming the activity.
      mListener = (OnQRReaderListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnQRReaderListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Null after detach, so onQRCodeRead drops reads instead of calling a gone activity.
    mListener = null;
  }

  private boolean isUrlInFailedUrls(String url) {
    if (mFailedUrls == null) {
      return false;
    }

    for (int i=0; i<mFailedUrls.size(); i++) {
      if (mFailedUrls.get(i).equals(url)) {
        return true;
      }
    }
    return false;
  }

  private void addFailedUrl(String url) {
    if (mFailedUrls == null) {
      mFailedUrls = new ArrayList<>();
    }

    mFailedUrls.add(url);
  }

  @Override
  public void onQRCodeRead(final String url, PointF[] points) {
    // The reader can report the same code repeatedly; only the first read after a reset goes on.
    if (!hasScanned) {
      hasScanned = true;
      Log.v("bellavo", "QR scanned: " + url);
      // With no listener or a code already rejected, the read is dropped and reading reopens at
      // once, with no tone.
      if (mListener != null && !isUrlInFailedUrls(url)) {
        // Plays a short notification-stream tone at full volume as audible confirmation of an
        // accepted scan.
        final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
            ToneGenerator.MAX_VOLUME);
        tg.startTone(ToneGenerator.TONE_PROP_ACK);
        // Released once the tone has played, so its audio track is freed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            tg.release();
          }
        }, 1000);
        // hasScanned stays true until the activity calls restartScanner or the fragment resumes,
        // so after a successful hand-off the scanner stays closed.
        mListener.scannedQR(url, new APIResultCallback() {
          @Override
          public void restartScanner() {
            // Recording the code before reopening means a repeat read of the same code takes the
            // else branch above.
            addFailedUrl(url);
            resetQRReader();
          }
        });
      } else {
        resetQRReader();
      }
    }
  }

  @Override
  public void QRCodeNotFoundOnCamImage() {
    //not used;
  }

  @Override
  public void cameraNotFound() {
    //not used;
  }

  /**
   * Public so the host can reopen reading; it only clears the flag and leaves the failed list
   * alone.
   */
  public void resetQRReader() {
    hasScanned = false;
  }

  public interface OnQRReaderListener {
    void scannedQR(String qr, APIResultCallback callback);
  }

  /**
   * An inner class, so each instance belongs to a fragment; the anonymous subclass in onQRCodeRead
   * reaches that fragment's flag and failed list.
   */
  public abstract class APIResultCallback {
    public abstract void restartScanner();
  }
}
