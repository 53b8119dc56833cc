package com.bellavo.android.xamoomserviceapp;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.bellavo.android.xamoomcustomerapi.mapping.Spot;
import com.bellavo.android.xamoomserviceapp.fragments.QRChoiceFragment;
import com.bellavo.android.xamoomserviceapp.fragments.SpotListFragment;

import java.util.ArrayList;

/**
 * Places a new marker: get a marker (QR or a new unassigned one), add NFC and beacon, then choose
 * the spot it is assigned to. Shares the replace flow and differs only in the order of the steps
 * and in that no old marker is taken off.
 */
public class NewMarkerActivity extends ReplaceMarkerActivity {

  /**
   * The flow starts with the QR choice.
   */
  @Override
  protected Fragment createFirstFragment() {
    return QRChoiceFragment.newInstance();
  }

  /**
   * Sets up the action bar for this activity.
   */
  @Override
  public void setupActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(R.string.new_marker_title);
    }
  }

  /**
   * Sets up the step description.
   */
  @Override
  public void setupStepDescriptions() {
    ArrayList<String> list = new ArrayList<>();
    list.add(getString(R.string.get_a_marker));
    list.add(getString(R.string.add_other_ai));
    list.add(getString(R.string.select_spot_new_marker));
    list.add(getString(R.string.finish));
    mStepsFragment.setStepDescriptions(list);
  }

  @Override
  protected int getSuccessMessageId() {
    return R.string.success_new_marker;
  }

  @Override
  protected int getFinishButtonTextId() {
    return R.string.choose_spot;
  }

  /**
   * Opens the spot list to choose the spot for the new marker.
   */
  @Override
  public void finishAIAdding() {
    getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_out_to_right, R.anim.slide_in_from_left)
            .replace(R.id.replace_marker_frame_layout, SpotListFragment.newInstance())
            .addToBackStack(null)
            .commit();

    // Back from the spot list must step the indicator back, also after the NFC or beacon screen
    // was closed by its own button.
    mAllowPreviousStep = true;
    mStepsFragment.nextStep();
  }

  /**
   * Assigns the new marker to the chosen spot; no old marker is taken off.
   */
  @Override
  public void selectedSpot(Spot spot) {
    if (mLoading) {
      return;
    }
    mLoading = true;
    mSpot = spot;
    // Moves to the finish step before the network call, as the replace flow does.
    mStepsFragment.nextStep();
    showLoading();
    assignMarker();
  }
}
