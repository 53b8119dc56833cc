/*
 * Offers two cards. The with-QR card opens a QR reader, and the other card reports
 * selectedWithoutQR to the host. On M and later, opening the reader needs CAMERA: if it is
 * missing, the fragment requests it, first through an explanation dialog when the system asks for
 * a rationale. A grant sets gotCameraPermission, and onResume turns that flag into a new call to
 * openQRReader. Both choices reach the host through OnQRChoiceListener and are skipped after
 * onDetach.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellavo.android.xamoomserviceapp.MainActivity;
import com.bellavo.android.xamoomserviceapp.R;
import com.bellavo.android.xamoomserviceapp.utils.AnalyticsUtil;

public class QRChoiceFragment extends Fragment {
  /**
   * Request code for the CAMERA request; onRequestPermissionsResult acts only on this code and
   * passes others to the superclass.
   */
  private static final int REQUEST_CAMERA = 100;
  private static final String TAG = "QRChoiceFragment";
  @BindView(R.id.without_qr_card_view) CardView mWithoutQRCard;
  @BindView(R.id.with_qr_card_view) CardView mWithQRCard;

  private OnQRChoiceListener mListener;
  /**
   * Set by a granted camera request; read and cleared in onResume.
   */
  private boolean gotCameraPermission = false;

  public interface OnQRChoiceListener {
    void switchToQRReader();

    void selectedWithoutQR();
  }

  public static QRChoiceFragment newInstance() {
    return new QRChoiceFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_qrchoice, container, false);
    ButterKnife.bind(this, view);

    mWithQRCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openQRReader();
      }
    });
    mWithoutQRCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openAIAdding();
      }
    });

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // The grant callback only sets the flag; the reader is opened here, after the permission
    // dialog has closed and the fragment has resumed. The flag is cleared, so coming back from
    // the reader shows this screen again.
    if (gotCameraPermission) {
      gotCameraPermission = false;
      openQRReader();
    }

    AnalyticsUtil.getInstance(getContext()).sendScreenName("QR-Choice Screen");
  }

  /**
   * On M and later without CAMERA, this only starts the permission request and returns, and the
   * reader opens later through onResume. With the permission, or below M where it is granted at
   * install, it asks the host to switch to the reader if one is attached.
   */
  public void openQRReader() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (getContext().checkSelfPermission(Manifest.permission.CAMERA) !=
          PackageManager.PERMISSION_GRANTED) {
        // we dont have permission

        Log.v(MainActivity.TAG, "No camera permission granted");
        requestCameraPermission();
      } else {
        if (mListener != null) {
          mListener.switchToQRReader();
        }
      }
    } else {
      if (mListener != null) {
        mListener.switchToQRReader();
      }
    }
  }

  /**
   * Goes straight to the host; this path needs no permission.
   */
  public void openAIAdding() {
    if (mListener != null) {
      mListener.selectedWithoutQR();
    }
  }

  /**
   * The host must implement OnQRChoiceListener; otherwise the cast fails and is rethrown with the
   * activity's name.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mListener = (QRChoiceFragment.OnQRChoiceListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnQRChoiceListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  /**
   * shouldShowRequestPermissionRationale is true after the user has denied the request before
   * without choosing never to ask again. In that case a dialog explains the need and requests only
   * on OK; otherwise the system request appears directly. Cancel leaves the screen as it is.
   */
  private void requestCameraPermission() {

    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
        Manifest.permission.CAMERA)) {
      Log.i(MainActivity.TAG,
          "Displaying camera permission rationale to provide additional context.");

      AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
      alert.setTitle(R.string.permission);
      alert.setMessage(R.string.camera_permission_description);
      alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
      });
      alert.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          // Canceled.
        }
      });
      alert.create().show();
    } else {
      Log.i(MainActivity.TAG,
          "Displaying camera permission rationale to provide additional context.");

      requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CAMERA: {
        // Only the first result is read, since one permission is requested. A denial, or an
        // interrupted request with no results, leaves the fragment unchanged.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // permission was granted, yay!
          Log.v(MainActivity.TAG, "Granted camera permission");
          gotCameraPermission = true;
        } else {
          // permission denied, boo!
          Log.v(MainActivity.TAG, "Camera permission denied Denied");
        }
        break;
      }
      default:
        // Request codes other than REQUEST_CAMERA go to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
