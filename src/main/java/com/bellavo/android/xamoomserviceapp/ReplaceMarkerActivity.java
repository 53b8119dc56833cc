/*
 * Walks the user through replacing a spot's marker. The user picks a spot, then one of its markers
 * (skipped when the spot has exactly one), then gets a replacement marker by scanning its QR or
 * requesting a fresh one, optionally prepares its NFC tag or beacon, and finally the old marker is
 * detached and the new one attached. Each screen is a fragment in one container, and its listener
 * callbacks land here and swap in the next fragment on the back stack. Server requests go through
 * BellavoCustomerApi, with mLoading refusing a second request while one runs and a loading
 * fragment covering the screen meanwhile. mAllowPreviousStep couples back presses to the step
 * indicator, while the spot, both markers and the NFC origin survive recreation through the saved
 * state bundle.
 */
package com.bellavo.android.xamoomserviceapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.bellavo.android.xamoomcustomerapi.APICallback;
import com.bellavo.android.xamoomcustomerapi.APIListCallback;
import com.bellavo.android.xamoomcustomerapi.BellavoCustomerApi;
import com.bellavo.android.xamoomcustomerapi.mapping.Marker;
import com.bellavo.android.xamoomcustomerapi.mapping.Spot;
import com.bellavo.android.xamoomserviceapp.fragments.AIAddingFragment;
import com.bellavo.android.xamoomserviceapp.fragments.AddBeaconFragment;
import com.bellavo.android.xamoomserviceapp.fragments.AddNFCFragment;
import com.bellavo.android.xamoomserviceapp.fragments.ApiOriginSelectionFragment;
import com.bellavo.android.xamoomserviceapp.fragments.LoadingFragment;
import com.bellavo.android.xamoomserviceapp.fragments.MarkerListFragment;
import com.bellavo.android.xamoomserviceapp.fragments.QRChoiceFragment;
import com.bellavo.android.xamoomserviceapp.fragments.QRReaderFragment;
import com.bellavo.android.xamoomserviceapp.fragments.SpotListFragment;
import com.bellavo.android.xamoomserviceapp.fragments.StepsFragment;
import com.bellavo.android.xamoomserviceapp.utils.AnalyticsUtil;
import com.bellavo.android.xamoomserviceapp.utils.NfcUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import at.rags.morpheus.Error;

/**
 * Implements the listener of every fragment it shows, so each screen reports back here; the
 * protected hooks let a subclass change the first screen, the finish button text, the success
 * message and the assignment step.
 */
public class ReplaceMarkerActivity extends AppCompatActivity implements
        SpotListFragment.OnSpotListListener,
        MarkerListFragment.OnMarkerListListener,
        AIAddingFragment.OnAISelectListener,
        AddNFCFragment.OnNFCAddedListener,
        QRChoiceFragment.OnQRChoiceListener,
        QRReaderFragment.OnQRReaderListener,
        AddBeaconFragment.OnBeaconAddedListener,
        ApiOriginSelectionFragment.OnApiOriginSelected {
  private static final String TAG = "ReplaceMarkerActivity";
  /**
   * Bundle keys for the saved state; they only need to differ from each other.
   */
  private static final String NEW_MARKER_KEY = "1";
  private static final String OLD_MARKER_KEY = "2";
  private static final String SPOT_KEY = "3";
  private static final String ORIGIN_KEY = "4";

  /**
   * Passed to every NFC write and changed only through changeNFCReadOnly; it is not saved with the
   * instance state, so recreation resets it to true.
   */
  private boolean mNFCReadOnly = true;
  /**
   * NFC origin chosen on the origin selection screen; NFC writes are refused while it is null.
   */
  private String origin;

  protected StepsFragment mStepsFragment;
  private SpotListFragment mSpotListFragment;
  private QRChoiceFragment mQRChoiceFragment;

  private LoadingFragment mLoadingFragment;
  /**
   * When false, the next back press leaves the step indicator where it is and then resets this to
   * true, so it suppresses exactly one step back.
   */
  protected boolean mAllowPreviousStep = true;
  /**
   * True while a request chain runs; request starters return early while it is set, and each
   * success or failure path clears it.
   */
  protected boolean mLoading = false;

  protected Spot mSpot;
  /**
   * Marker currently on the spot, detached at the end.
   */
  private Marker mOldMarker;
  /**
   * Replacement marker from a QR scan or a fresh request; its NFC and beacon data feed the AI
   * screens.
   */
  private Marker mNewMarker;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_replace_marker);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    setupActionBar();

    // Only a fresh start builds the fragments; after recreation the fragment manager restores them
    // itself, so only the steps fragment reference is looked up again.
    if (savedInstanceState == null) {
      mStepsFragment = StepsFragment.newInstance(3);

      Fragment firstFragment = createFirstFragment();

      getSupportFragmentManager().beginTransaction()
              .replace(R.id.steps_frame_layout, mStepsFragment)
              .replace(R.id.replace_marker_frame_layout, firstFragment)
              .commit();

      // Cleared on a fresh start so the first back press does not move the indicator.
      mAllowPreviousStep = false;
      setupStepDescriptions();
    } else {
      mStepsFragment = (StepsFragment) getSupportFragmentManager()
              .findFragmentById(R.id.steps_frame_layout);
    }
  }

  /**
   * Creates the fragment the flow starts with.
   */
  protected Fragment createFirstFragment() {
    // Kept in a field only on a fresh start; after recreation it stays null.
    mSpotListFragment = SpotListFragment.newInstance();
    return mSpotListFragment;
  }

  /**
   * Sets up the action bar for this activity.
   */
  public void setupActionBar() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle("Replace Marker");
    }
  }

  /**
   * Sets up the step description.
   */
  public void setupStepDescriptions() {
    // Four descriptions indexed 0 to 3: selectedMarker advances to 1, switchToAIAdding to 2 and
    // finishAIAdding to 3.
    ArrayList<String> list = new ArrayList<>();
    list.add(getString(R.string.select_spot_marker));
    list.add(getString(R.string.get_a_marker));
    list.add(getString(R.string.add_other_ai));
    list.add(getString(R.string.finish));
    mStepsFragment.setStepDescriptions(list);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Read back in onRestoreInstanceState, which runs after onCreate, so these fields are still
    // unset while onCreate executes.
    outState.putParcelable(NEW_MARKER_KEY, mNewMarker);
    outState.putParcelable(OLD_MARKER_KEY, mOldMarker);
    outState.putParcelable(SPOT_KEY, mSpot);
    outState.putString(ORIGIN_KEY, origin);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    mNewMarker = savedInstanceState.getParcelable(NEW_MARKER_KEY);
    mOldMarker = savedInstanceState.getParcelable(OLD_MARKER_KEY);
    mSpot = savedInstanceState.getParcelable(SPOT_KEY);

    origin = savedInstanceState.getString(ORIGIN_KEY);
  }


  /**
   * Handles back press to load the previous state.
   */
  @Override
  public void onBackPressed() {
    // super pops the fragment back stack first, or finishes the activity when it is empty, so the
    // checks below see the screen now shown. Example: back from the AI screen reached via the QR
    // reader, at step 2 with the flag true, steps to 1; the reader is now on top, so the flag
    // turns false and the next back press to the QR choice keeps step 1.
    super.onBackPressed();

    // At step 0 there is nothing to step back to, for example when leaving the marker list for the
    // spot list.
    if (mStepsFragment.mStepsViewer.getCurrentStep() == 0) {
      mAllowPreviousStep = false;
    }

    if (mAllowPreviousStep) {
      mStepsFragment.previousStep();
    } else {
      mAllowPreviousStep = true;
    }

    // The reader belongs to the same step as the QR choice, so leaving it must not step back.
    if (getSupportFragmentManager().findFragmentById(R.id.replace_marker_frame_layout)
            .getClass() == QRReaderFragment.class) {
      mAllowPreviousStep = false;
    }
  }

  protected void showLoading() {
    // Added on top of the current screen instead of replacing it and kept off the back stack, so
    // removing it in hideLoading shows the same screen again. Only the latest instance is kept, so
    // each showLoading needs one matching hideLoading.
    mLoadingFragment = LoadingFragment.newInstance();
    getSupportFragmentManager().beginTransaction()
            .add(R.id.replace_marker_frame_layout, mLoadingFragment).commit();
  }

  /**
   * Called from request callbacks, which may come after the state was saved.
   */
  private void hideLoading() {
    getSupportFragmentManager().beginTransaction()
            .remove(mLoadingFragment).commitAllowingStateLoss();
  }

  /*

    LOADING METHODS

   */

  /**
   * get rid of the old marker by set his spot to null
   */
  private void deassignExistingMarker() {
    mLoading = true;
    showLoading();
    // Marks the old marker's spot relationship as null, so the update sends it without a spot.
    mOldMarker.addRelationshipToNull("spot");
    // The new marker is only assigned after this update succeeds, through deassignedMarker.
    BellavoCustomerApi.getInstance()
            .updateMarker(mOldMarker, new APICallback<Marker, List<Error>>() {
              @Override
              public void finished(Marker result) {
                deassignedMarker();
              }

              @Override
              public void error(List<Error> errorModel) {
                failedDeassigningMarker(errorModel);
              }
            });
  }

  /**
   * assign the new marker
   */
  private void deassignedMarker() {
    Log.i(MainActivity.TAG, "Successfully deassigned marker (" + mOldMarker.getQr() + ")");

    // assign marker to spot
    assignMarker();
  }

  /**
   * inform the user about the error
   */
  private void failedDeassigningMarker(List<Error> errorModel) {
    Log.e(MainActivity.TAG, "Error deassigning marker. " + errorModel);

    mLoading = false;
    hideLoading();

    // A 401 in the first error means the session ended: unauthorized clears the stored session
    // flag and closes the screen. An empty list falls through to the generic message.
    if (errorModel.size() > 0 && Integer.valueOf(errorModel.get(0).getStatus()) == 401) {
      Toast.makeText(getApplicationContext(), R.string.session_invalid,
              Toast.LENGTH_SHORT).show();
      unauthorized();
    } else {
      Toast.makeText(ReplaceMarkerActivity.this, getString(R.string.error_deassing_marker),
              Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * assign the marker to the new spot
   */
  protected void assignMarker() {
    // Links the new marker to the chosen spot and flags it produced before sending it; mLoading
    // stays true from deassignExistingMarker until this request ends.
    mNewMarker.setSpot(mSpot);
    mNewMarker.setProduced(true);

    BellavoCustomerApi.getInstance()
            .updateMarker(mNewMarker, new APICallback<Marker, List<Error>>() {
              @Override
              public void finished(Marker result) {
                assignedMarker();
              }

              @Override
              public void error(List<Error> errorModel) {
                failedAssigningMarker(errorModel);
              }
            });

  }

  /**
   * assigning was successfully and inform the user about it
   */
  private void assignedMarker() {
    Log.i(MainActivity.TAG, "Successfully assigned marker (" + mNewMarker.getQr() +
            ") to spot (" + mSpot.getName() + ").");

    AnalyticsUtil.getInstance(getApplicationContext())
            .sendAction("Assign",
                    "Successfully assigned marker " + mNewMarker.getQr() + " to spot " + mSpot.getId());

    Toast.makeText(ReplaceMarkerActivity.this, getString(getSuccessMessageId()),
            Toast.LENGTH_SHORT).show();

    mLoading = false;
    hideLoading();

    // Closes the replacement flow once the server confirmed both updates.
    finish();
  }

  /**
   * The message shown once the marker is assigned.
   */
  protected int getSuccessMessageId() {
    return R.string.success_replacing_marker;
  }

  /**
   * assign error, inform the user about it
   */
  private void failedAssigningMarker(List<Error> errorModel) {
    // An empty error list skips logging and messages, and the loading state is still cleared
    // below. This runs after the old marker's spot was already cleared, so only the assignment
    // failed.
    if (errorModel.size() > 0) {
      Log.e(MainActivity.TAG, "Error assigning marker. " + errorModel.get(0).getDetail());
      AnalyticsUtil.getInstance(getApplicationContext())
              .sendAction("Assign",
                      "Failed assigning marker " + mNewMarker.getQr() + " to spot " + mSpot.getId());

      if (Integer.valueOf(errorModel.get(0).getStatus()) == 401) {
        Toast.makeText(getApplicationContext(), R.string.session_invalid,
                Toast.LENGTH_SHORT).show();
        unauthorized();
      } else if (errorModel.size() > 0 && Integer.valueOf(errorModel.get(0).getStatus()) == 404) {
        Toast.makeText(getApplicationContext(), R.string.marker_not_found,
                Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(ReplaceMarkerActivity.this, getString(R.string.error_assign_marker),
                Toast.LENGTH_SHORT).show();
      }
    }

    mLoading = false;
    hideLoading();
  }

  /*

    RETRIEVE MARKERS METHODS

   */

  /**
   * Attempts to get a Marker with a given qr from the bellavo backend.
   * @param qr QR of the Marker
   */
  private void getMarker(String qr, final QRReaderFragment.APIResultCallback callback) {
    // A scan while a request runs is ignored, and the scanner is not restarted in that case.
    if (mLoading) {
      return;
    }
    mLoading = true;
    showLoading();

    BellavoCustomerApi.getInstance()
            .getMarker(qr, new APICallback<Marker, List<Error>>() {
              @Override
              public void finished(Marker result) {
                loadedMarker(result);
              }

              @Override
              public void error(List<Error> errorModel) {
                failedLoadingMarker(errorModel);
                // Only a failed lookup restarts the scanner; a found marker moves on to the AI
                // screen instead.
                callback.restartScanner();
              }
            });
  }

  /**
   * Get a brand new marker.
   */
  private void getNewMarker() {
    if (mLoading) {
      return;
    }
    showLoading();
    mLoading = true;

    BellavoCustomerApi.getInstance()
            .getNewMarker(new APIListCallback<List<Marker>, List<Error>>() {

              @Override
              public void finished(List<Marker> result, String cursor, Boolean hasMore) {
                // Only the first returned marker is used, and the cursor and hasMore are ignored.
                // An empty list ends loading with a notice and stays on the QR choice screen.
                if (result.size() == 0) {
                  mLoading = false;
                  hideLoading();
                  Toast.makeText(getApplicationContext(),
                          R.string.no_markers_available, Toast.LENGTH_SHORT).show();
                  return;
                }

                loadedMarker(result.get(0));
              }

              @Override
              public void error(List<Error> errorModel) {
                failedLoadingMarker(errorModel);
              }
            });
  }

  /**
   * Stores the loaded marker and continues with the AI adding
   */
  private void loadedMarker(Marker result) {
    Log.v(MainActivity.TAG, "Got new marker, QR: " + result.getQr());

    // Overwrites any marker from an earlier scan or request, for example after going back to the
    // QR choice.
    mNewMarker = result;

    mLoading = false;
    hideLoading();
    switchToAIAdding();
  }

  /**
   * inform the user about the error
   */
  private void failedLoadingMarker(List<Error> errorModel) {
    if (errorModel.size() > 0) {
      AnalyticsUtil.getInstance(getApplicationContext()).sendAction("error", errorModel.get(0).getDetail());
      Log.e(MainActivity.TAG, "Error getting new marker: " + errorModel.get(0).getDetail());
    }

    mLoading = false;
    hideLoading();

    if (errorModel.size() > 0 && Integer.valueOf(errorModel.get(0).getStatus()) == 401) {
      Toast.makeText(getApplicationContext(), R.string.session_invalid,
              Toast.LENGTH_SHORT).show();
      unauthorized();
    } else {
      Toast.makeText(ReplaceMarkerActivity.this, getString(R.string.failed_gen_marker),
              Toast.LENGTH_SHORT).show();
    }
  }

  /*

    INTENT METHODS

   */

  @Override
  protected void onNewIntent(Intent intent) {
    // Only tag discovery intents are handled; other intents delivered here are ignored.
    if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
      handleNfcIntent(intent);
    }
  }

  /**
   * Handles the NFC Intent
   */
  private void handleNfcIntent(Intent intent) {
    // The origin comes from didSelectOrigin; without it the tag is not written.
    if (origin == null) {
      AnalyticsUtil.getInstance(getApplicationContext()).sendAction("NFC", "No origin selected");
      Toast.makeText(getApplicationContext(), getString(R.string.nfc_no_origin), Toast.LENGTH_SHORT).show();
      return;
    }

    Tag nfcTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

    // Writes using the new marker's NFC value and the chosen origin, passing mNFCReadOnly along;
    // the callbacks only report the outcome and do not change the flow.
    NfcUtil.writeNfcToUrl(nfcTag,
            origin, mNewMarker.getNfc(),
            mNFCReadOnly, getApplicationContext(), new NfcUtil.OnNfcWrite() {
              @Override
              public void success() {
                AnalyticsUtil.getInstance(ReplaceMarkerActivity.this.getApplicationContext()).sendAction("NFC", "Successfully written NFC");
                Toast.makeText(getApplicationContext(), getString(R.string.success), Toast.LENGTH_SHORT).show();
              }

              @Override
              public void failed() {
                AnalyticsUtil.getInstance(ReplaceMarkerActivity.this.getApplicationContext()).sendAction("NFC", "Failed writing NFC");
                Toast.makeText(getApplicationContext(), getString(R.string.failed), Toast.LENGTH_SHORT).show();
              }
            });
  }

  /*

    SWITCH TO NEW FRAGMENT METHODS

   */

  /**
   * User start into the AI Adding Fragment
   */
  public void switchToAIAdding() {
    // Reached from loadedMarker, which runs from a request callback that may come after state was
    // saved, hence commitAllowingStateLoss below.
    AIAddingFragment fragment =
            AIAddingFragment.newInstance(getString(getFinishButtonTextId()));

    getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_out_to_right, R.anim.slide_in_from_left)
            .replace(R.id.replace_marker_frame_layout, fragment)
            .addToBackStack(null)
            .commitAllowingStateLoss();

    // The step indicator advances only when the AI adding screen opens from a loaded marker, which
    // makes it step index 2 of the four descriptions; back from it must step the indicator back.
    mAllowPreviousStep = true;
    mStepsFragment.nextStep();
  }

  /**
   * The text of the finish button on the AI adding screen.
   */
  protected int getFinishButtonTextId() {
    return R.string.finish;
  }

  @Override
  public void selectedSpot(Spot spot) {
    // A tap while markers are loading is ignored, so only one spot download runs.
    if (mLoading) {
      return;
    }
    mLoading = true;
    mSpot = spot;
    showLoading();
    // A null cursor and a null list start a fresh paged download. mLoading stays true across all
    // pages until queriedMarkers or failedQueryingMarkers clears it.
    downloadAllMarkers(mSpot.getId(), null, null);
  }

  /**
   * Fetches recursive all markers of the given spotid
   * @param spotId spot id of the markers
   * @param cursor cursor to fetch with
   * @param allMarkers if the allMarkers param null is we initialize a new one otherwise we
   *                   expand it
   */
  private void downloadAllMarkers(final String spotId,
                                  String cursor,
                                  @Nullable List<Marker> allMarkers) {
    // The first call creates the list, and each later page appends to the same list. Example: 250
    // markers at 100 per page take three requests returning 100, 100 and 50 before queriedMarkers
    // gets all 250.
    final List<Marker> finalAllMarkers = allMarkers == null ? new ArrayList<Marker>() : allMarkers;

    // Page size is 100, and the cursor from each response selects the next page.
    BellavoCustomerApi.getInstance().queryMarkersBySpot(spotId,
            100,
            cursor, new APIListCallback<List<Marker>, List<Error>>() {
              @Override
              public void finished(List<Marker> result, String cursor, Boolean hasMore) {
                finalAllMarkers.addAll(result);
                if (hasMore) {
                  downloadAllMarkers(spotId, cursor, finalAllMarkers);
                } else {
                  queriedMarkers(finalAllMarkers);
                }
              }

              @Override
              public void error(List<Error> errorModel) {
                // A failure on any page drops the markers already collected.
                failedQueryingMarkers(errorModel);
              }
            });
  }

  /**
   * If there is only one marker, we proceed otherwise we send the user onto the list
   * fragment, where he has to decide
   */
  private void queriedMarkers(List<Marker> allMarkers) {
    mLoading = false;
    hideLoading();

    if (allMarkers == null) {
      Log.e(MainActivity.TAG, "MarkerList.items is null.");
      Toast.makeText(ReplaceMarkerActivity.this,
              getString(R.string.spot_has_no_markers), Toast.LENGTH_SHORT).show();
      return;
    }

    Log.i(MainActivity.TAG, "queryMarkerFromSpot finished: " + allMarkers.size());
    // Exactly one marker skips the list; zero or several open the marker list, where an empty list
    // leaves nothing to pick.
    if (allMarkers.size() == 1) {
      selectedMarker(allMarkers.get(0));
      mAllowPreviousStep = true;
    } else {
      MarkerListFragment fragment = MarkerListFragment.newInstance();
      getSupportFragmentManager()
              .beginTransaction()
              .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                      R.anim.slide_out_to_right, R.anim.slide_in_from_left)
              .replace(R.id.replace_marker_frame_layout, fragment)
              .addToBackStack(null)
              .commitAllowingStateLoss();

      // The commit only schedules the transaction, so the markers are handed over before the
      // fragment is shown.
      fragment.setMarkers(allMarkers);
    }
  }

  /**
   * inform the user about the error.
   */
  private void failedQueryingMarkers(List<Error> errorModel) {
    Log.e(MainActivity.TAG, "Error queryMarkerFromSpot.");
    if (errorModel.size() > 0) {
      AnalyticsUtil.getInstance(getApplicationContext())
              .sendAction("Query Marker", "Error: " + errorModel.get(0).getDetail());
    }

    hideLoading();
    mLoading = false;

    if (errorModel.size() > 0 && Integer.valueOf(errorModel.get(0).getStatus()) == 401) {
      Toast.makeText(getApplicationContext(), R.string.session_invalid,
              Toast.LENGTH_SHORT).show();
      unauthorized();
    } else {
      Toast.makeText(ReplaceMarkerActivity.this,
              getString(R.string.failed_loading_markers), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void unauthorized() {
    // Marks the stored session invalid in the app's private preferences and closes this screen;
    // the error handlers call this on a 401.
    SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    prefs.edit().putBoolean("session", false).apply();

    finish();
  }

  /**
   * After selecting a marker, the user starts into the QR choice fragment
   * the user is now able to select between QR or without QR
   */
  @Override
  public void selectedMarker(Marker marker) {
    // Called from the marker list or directly from queriedMarkers for a single marker; it moves
    // the indicator from step 0 to 1.
    mOldMarker = marker;

    mQRChoiceFragment = QRChoiceFragment.newInstance();

    getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_out_to_right, R.anim.slide_in_from_left)
            .replace(R.id.replace_marker_frame_layout, mQRChoiceFragment)
            .addToBackStack(null)
            .commitAllowingStateLoss();

    mAllowPreviousStep = true;
    mStepsFragment.nextStep();
  }

  /* AI Adding Methods */

  @Override
  public void openAddNFC() {
    // The NFC and beacon screens sit inside the AI step, so back from them keeps the indicator in
    // place.
    mAllowPreviousStep = false;
    getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_out_to_right, R.anim.slide_in_from_left)
            .replace(R.id.replace_marker_frame_layout, AddNFCFragment.newInstance(""))
            .addToBackStack(null)
            .commit();
  }

  @Override
  public void openAddBeacon() {
    mAllowPreviousStep = false;
    getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_out_to_right, R.anim.slide_in_from_left)
            .replace(R.id.replace_marker_frame_layout, AddBeaconFragment
                    .newInstance(mNewMarker.getiBeaconUUID(),
                            Objects.toString(mNewMarker.getiBeaconMajor(), ""),
                            Objects.toString(mNewMarker.getiBeaconMinor(), ""),
                            mNewMarker.getEddystoneUrl()))
            .addToBackStack(null)
            .commit();
  }

  @Override
  public void finishAIAdding() {
    // A tap while the replacement is still running is dropped.
    if (mLoading) {
      return;
    }
    // Advances the indicator to the last step before the server updates run.
    mStepsFragment.nextStep();
    deassignExistingMarker();
  }

  /* NFC */

  @Override
  public void NFCFinish() {
    // Both NFCFinish and BeaconFinish pop back to the AI adding screen without touching the step
    // indicator, so the next back press moves it again.
    mAllowPreviousStep = true;
    getSupportFragmentManager().popBackStack();
  }

  @Override
  public void changeNFCReadOnly(boolean readOnly) {
    // Read at the next NFC write in handleNfcIntent.
    mNFCReadOnly = readOnly;
  }

  /* Beacon */

  @Override
  public void BeaconFinish() {
    mAllowPreviousStep = true;
    getSupportFragmentManager().popBackStack();
  }

  /* QR Choice */

  /**
   * Opens the QR reader to scan the QR code of a marker
   */
  @Override
  public void switchToQRReader() {
    // The reader is part of the QR choice step, so back from it must not move the indicator.
    mAllowPreviousStep = false;

    getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                    R.anim.slide_out_to_right, R.anim.slide_in_from_left)
            .replace(R.id.replace_marker_frame_layout, QRReaderFragment.newInstance())
            .addToBackStack(null)
            .commit();
  }

  @Override
  public void selectedWithoutQR() {
    // Requests a fresh marker instead of scanning one; on success it also ends in loadedMarker.
    getNewMarker();
  }

  /* QR READER */

  @Override
  public void scannedQR(String url, final QRReaderFragment.APIResultCallback callback) {
    Uri qrUri = Uri.parse(url);
    try {
      // The marker's QR is the URL path without its leading slash, so a path of "/abc" gives
      // "abc". A missing or empty path throws, which lands in the catch, shows a notice and
      // restarts the scanner.
      String qr = qrUri.getPath().substring(1);
      getMarker(qr, callback);
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), R.string.no_bellavo_qr_message,
              Toast.LENGTH_LONG).show();
      callback.restartScanner();
    }
  }

  @Override
  public void didSelectOrigin(String origin) {
    // Stored even when no beacon screen is shown, for later NFC writes.
    this.origin = origin;

    AddBeaconFragment frag;
    try {
      // If another fragment is shown the cast throws and the origin only stays stored; an empty
      // container also returns.
      frag = (AddBeaconFragment) getSupportFragmentManager().findFragmentById(R.id.replace_marker_frame_layout);
      if (frag == null) {
        return;
      }
    } catch (Exception e) {
      return;
    }

    frag.setOrigin(origin);
  }
}
