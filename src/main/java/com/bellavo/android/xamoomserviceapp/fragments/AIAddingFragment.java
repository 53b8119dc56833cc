/*
 * Presents the choice between adding an NFC tag or a beacon and offers a finish action. The finish
 * label comes in through the arguments bundle and is shown on both the assign button and the
 * options-menu item. Each tap is forwarded to the host activity through OnAISelectListener, which
 * onAttach takes from the activity and onDetach clears. Every callback checks for null, so taps
 * that arrive while the fragment is detached do nothing.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellavo.android.xamoomserviceapp.R;
import com.bellavo.android.xamoomserviceapp.utils.AnalyticsUtil;

/**
 * Shows possible options to scan where the parameters should be added to.
 * - possible options: nfc, beacons
 */
public class AIAddingFragment extends Fragment {

  //region Views
  @BindView(R.id.add_nfc_card_view) CardView mAddNFCCard;
  @BindView(R.id.add_beacon_card_view) CardView mAddBeaconCard;
  @BindView(R.id.assign_button) Button mAssignButton;
  //endregion

  //region Variables
  /** Key value in the arguments bundle **/
  public final static String FINISH_BUTTON_TEXT = "100";

  /**
   * Remains null when the fragment was created without arguments, and is then passed as-is to both
   * the button and the menu title.
   */
  private String mFinishButtonText;

  /**
   * The host activity cast in onAttach; it is null after onDetach, which is why every handler
   * checks it first.
   */
  private OnAISelectListener mListener;
  //endregion

  //region Lifecycle
  /**
   * Required empty constructor.
   */
  public AIAddingFragment() {}

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param finishButtonText String which is set on the finish button inside of the
   *                         AIAddingFragment
   * @return A new instance of fragment AIAddingFragment.
   */
  public static AIAddingFragment newInstance(String finishButtonText) {
    AIAddingFragment fragment = new AIAddingFragment();
    Bundle args = new Bundle();
    // Passing the label through arguments, not a field, lets it survive the fragment being
    // recreated by the framework, which uses the empty constructor.
    args.putString(FINISH_BUTTON_TEXT, finishButtonText);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this, onCreateOptionsMenu is never called and the finish menu item never appears.
    setHasOptionsMenu(true);
    if (getArguments() != null) {
      mFinishButtonText = getArguments().getString(FINISH_BUTTON_TEXT);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_aiadding, container, false);

    // Bind this view with ButterKnife
    ButterKnife.bind(this, view);

    // The handlers are set on each onCreateView, so a view rebuilt after a back-stack return is
    // wired up again.
    mAddNFCCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mListener != null) {
          mListener.openAddNFC();
        }
      }
    });

    mAddBeaconCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mListener != null) {
          mListener.openAddBeacon();
        }
      }
    });

    // Depends on onCreate having run first, which the fragment lifecycle guarantees.
    mAssignButton.setText(mFinishButtonText);
    mAssignButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mListener != null) {
          mListener.finishAIAdding();
        }
      }
    });

    return view;
  }
  //endregion

  //region Screen Analytics
  @Override
  public void onResume() {
    super.onResume();
    // Reports the screen on every resume, so returning from the NFC or beacon screen counts as
    // another view.
    AnalyticsUtil.getInstance(getContext()).sendScreenName("AI-Adding Screen");
  }
  //endregion

  //region Options Menu
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_ai_adding_fragment, menu);

    // Change MenuItem titles
    MenuItem finishMenuItem = menu.findItem(R.id.action_finish);
    // Assumes the inflated menu contains action_finish; otherwise findItem returns null and this
    // call throws.
    finishMenuItem.setTitle(mFinishButtonText);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_finish) {
      if (mListener != null) {
        mListener.finishAIAdding();
      }
      // Returns true even when no listener is attached, so the event is consumed and not passed on
      // to other handlers.
      return true;
    }

    return super.onOptionsItemSelected(item);
  }
  //endregion

  //region Attaching / Detaching
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Fails fast with a clearer message when the host activity does not implement the callback
      // interface.
      mListener = (OnAISelectListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnAISelectListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }
  //endregion

  /**
   * Listener to pass interaction inside of the AIAddingFragment to the container its attached to.
   */
  public interface OnAISelectListener {
    /**
     * Called when the AIAddingFragment should be finished.
     */
    void finishAIAdding();

    /**
     * Called when the AIAddingFragment should switch to the add NFC fragment.
     */
    void openAddNFC();

    /**
     * Called when the AIAddingFragment should switch to the add Beacon fragment.
     */
    void openAddBeacon();
  }
}
