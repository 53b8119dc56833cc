/*
 * Lets the user write data to an NFC tag while this fragment is in the foreground. The view holds
 * a read-only switch that starts checked and reports every change, including the initial one, to
 * the host through OnNFCAddedListener. Foreground dispatch of discovered tags to the host activity
 * is enabled in onResume and disabled in onPause, using an adapter and PendingIntent prepared in
 * onCreateView. An ApiOriginSelectionFragment child is added in onCreate so the user can pick a
 * base URL.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.bellavo.android.xamoomserviceapp.MainActivity;
import com.bellavo.android.xamoomserviceapp.R;

/**
 * Lets the user write parameters to a NFC tag.
 */
public class AddNFCFragment extends Fragment {

  //region Views
  private SwitchCompat mNFCSwitch;
  //endregion

  //region Variables
  private static final String NFC_SUFFIX_PARAMETER = "nfcSuffixParamter";

  /**
   * Tracks whether tag dispatch is currently enabled: true between onResume and onPause.
   */
  boolean mWriteMode = false;
  private static final String TAG = "AddNFCFragment";

  private NfcAdapter mNfcAdapter;
  /**
   * Created once per view and reused by every enableTagWriteMode call.
   */
  private PendingIntent mNfcPendingIntent;

  private String mNFCSuffix;

  private OnNFCAddedListener mListener;
  //endregion

  //region Lifecycle
  /**
   * Required empty constructor.
   */
  public AddNFCFragment() {}

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment AddNFCFragment.
   */
  public static AddNFCFragment newInstance(String nfcSuffix) {
    AddNFCFragment fragment = new AddNFCFragment();
    Bundle args = new Bundle();
    args.putString(NFC_SUFFIX_PARAMETER, nfcSuffix);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // Remains null when the fragment is created without arguments.
      mNFCSuffix = getArguments().getString(NFC_SUFFIX_PARAMETER);
    }

    // Add the ApiOriginSelectionFragment inside of the fragment
    ApiOriginSelectionFragment apiOriginSelectionFragment = ApiOriginSelectionFragment.newInstance();
    // The child is added only in onCreate, so it is not added again when the view is rebuilt from
    // the back stack, and only on a first creation, since a recreated fragment gets it restored.
    if (savedInstanceState == null) {
      getChildFragmentManager().beginTransaction().add(R.id.nfc_api_origin_framelayout,
          apiOriginSelectionFragment).commit();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate this Fragment's layout
    View view = inflater.inflate(R.layout.fragment_addnfc, container, false);

    // Setup read only switch
    mNFCSwitch = (SwitchCompat) view.findViewById(R.id.switch_nfc_readonly);
    // The switch defaults to checked, so tags are written read-only unless the user turns it off.
    mNFCSwitch.setChecked(true); // Make default as readOnly = true
    // Reports the default to the host straight away, so the host's flag matches the switch even if
    // the user never touches it; this requires onAttach to have set mListener.
    mListener.changeNFCReadOnly(true);
    mNFCSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Unlike the other fragments there is no null check, which relies on callbacks arriving
        // only while attached.
        mListener.changeNFCReadOnly(isChecked);
      }
    });

    // Enable NFC-Writing
    setupNFCWriting();

    return view;
  }
  //endregion

  //region NFC Setup
  @Override
  public void onResume() {
    super.onResume();
    // Android allows foreground dispatch only while the activity is resumed, so it is enabled here
    // and mirrored in onPause.
    enableTagWriteMode();
  }

  @Override
  public void onPause() {
    super.onPause();
    disableTagWriteMode();
  }

  private void setupNFCWriting() {
    // Must run before onResume, since enableTagWriteMode and disableTagWriteMode use this adapter.
    // It is null on a device without NFC, and then no tags are dispatched.
    mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());

    // Points at the host activity's own class with FLAG_ACTIVITY_SINGLE_TOP, so a discovered tag
    // is delivered to the running instance instead of a new one.
    mNfcPendingIntent = PendingIntent.getActivity(getActivity(), 0,
        new Intent(getActivity(), getActivity().getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
  }

  private void enableTagWriteMode() {
    Log.i(MainActivity.TAG, "enableTagWriteMode");
    mWriteMode = true;
    IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
    IntentFilter[] wtIntentFilters = new IntentFilter[]{tagDetected};
    // Only ACTION_TAG_DISCOVERED is filtered, and the null tech list means no tag-technology
    // filtering.
    if (mNfcAdapter != null) {
      mNfcAdapter.enableForegroundDispatch(getActivity(), mNfcPendingIntent, wtIntentFilters, null);
    }
  }

  private void disableTagWriteMode() {
    Log.i(MainActivity.TAG, "disableTagWriteMode");
    mWriteMode = false;
    // Has to run before the activity leaves the foreground, which onPause ensures.
    if (mNfcAdapter != null) {
      mNfcAdapter.disableForegroundDispatch(getActivity());
    }
  }
  //endregion

  //region AI Adding
  /**
   * Stop AddNFCFragment and open AIAdding fragment.
   */
  public void openAIAdding() {
    if (mListener != null) {
      // Leaving this screen is left to the host, which receives NFCFinish.
      mListener.NFCFinish();
    }
  }
  //endregion

  //region Attaching / Detaching
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mListener = (OnNFCAddedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnNFCAddedListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }
  //endregion

  /**
   * Listener to pass interaction inside of the AddNFCFragment to the container its attached to.
   */
  public interface OnNFCAddedListener {
    /**
     * Called when the readOnly attribute switch value is changed.
     * @param readOnly whether or not the NFC tag should be writable or not.
     */
    void changeNFCReadOnly(boolean readOnly);

    /**
     * Called when the NFC writing has been finished.
     */
    void NFCFinish();
  }
}
