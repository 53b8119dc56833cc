package com.bellavo.android.xamoomserviceapp.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellavo.android.xamoomcustomerapi.BellavoCustomerApi;
import com.bellavo.android.xamoomserviceapp.HelpManualActivity;
import com.bellavo.android.xamoomserviceapp.MainActivity;
import com.bellavo.android.xamoomserviceapp.NewMarkerActivity;
import com.bellavo.android.xamoomserviceapp.R;
import com.bellavo.android.xamoomserviceapp.ReplaceMarkerActivity;
import com.bellavo.android.xamoomserviceapp.managers.CustomerAccountManager;
import com.bellavo.android.xamoomserviceapp.utils.AnalyticsUtil;

public class StartFragment extends Fragment {
  @BindView(R.id.new_marker_card_view)
  CardView mNewCard;
  @BindView(R.id.replace_marker_card_view)
  CardView mReplaceCard;
  @BindView(R.id.help_manual_card_view)
  CardView mHelpManual;

  public static StartFragment newInstance() {
    return new StartFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so onCreateOptionsMenu is called and the logout entry appears in the toolbar.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_start, container, false);
    // Binding must happen before the listeners below, since the card fields stay null until
    // ButterKnife fills them from the inflated view.
    ButterKnife.bind(this, view);

    mNewCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openQRChoice();
      }
    });

    mReplaceCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openSpotList();
      }
    });

    mHelpManual.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openManual();
      }
    });

    // Runs on every view creation, so the NFC dialog can reappear after rotation or when returning
    // from the back stack.
    checkNFC();

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    //analytics
    AnalyticsUtil.getInstance(getContext()).sendScreenName("Start Screen");
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_start_fragment, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Returning true marks the item as handled, so the selection is not passed on.
      case R.id.action_logout:
        logout();
          return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Ends the session: clears the session flag, the API instance with its token and the saved
   * account, then shows the login screen.
   */
  private void logout() {
    getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE)
        .edit().putBoolean("session", false).apply();
    BellavoCustomerApi.destroyInstance();
    new CustomerAccountManager(getActivity()).removeSavedAccount();
    ((MainActivity) getActivity()).showLogin();
  }

  /**
   * Check the NFC status of the user. If the NFC is not
   * activated then show an dialog where you can switch
   * to settings and activate it directly.
   */
  private void checkNFC() {
    // getActivity() is assumed non-null; this is only called from onCreateView while the fragment
    // is attached.
    NfcManager manager = (NfcManager) getActivity().getSystemService(Context.NFC_SERVICE);
    NfcAdapter adapter = manager.getDefaultAdapter();
    // A null adapter means the device has no NFC hardware; only a present but disabled adapter
    // triggers the dialog.
    if (adapter != null) {
      if (!adapter.isEnabled()) {
        Log.i(MainActivity.TAG, "NFC is not activated");
        openNFCDialog();
      }
    } else {
      Log.i(MainActivity.TAG, "User has no NFC");
    }
  }

  /**
   * Open alert dialog where user has to choose either
   * to go to settings and activate the NFC or cancel
   * the dialog.
   */
  private void openNFCDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle("Activate NFC");
    builder.setMessage("Please activate the NFC on your phone by clicking \"Activate\"");
    builder.setPositiveButton(R.string.activate_text, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The request code 0 is not read anywhere in this fragment; NFC state is not rechecked on
        // return.
        startActivityForResult(new Intent(Settings.ACTION_NFC_SETTINGS), 0);
      }
    }).setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Cancel only dismisses the dialog; the start screen stays usable without NFC.
        dialog.cancel();
      }
    });
    builder.create().show();
  }

  /**
   * Open activity for creating a new marker.
   */
  private void openQRChoice() {
    Intent intent = new Intent(getActivity(), NewMarkerActivity.class);
    // Started through the host activity rather than the fragment, so any result would go to the
    // activity.
    getActivity().startActivity(intent);
  }

  /**
   * Open activity for replacing an existing marker.
   */
  private void openSpotList() {
    Intent intent = new Intent(getActivity(), ReplaceMarkerActivity.class);
    getActivity().startActivity(intent);
  }

  /**
   * Opens the help manual screen.
   */
  private void openManual() {
    Intent intent = new Intent(getActivity(), HelpManualActivity.class);
    getActivity().startActivity(intent);
  }
}
