/*
 * Walks NewMarkerActivity through placing a marker that has no QR code: choose without-QR, move on
 * to the spot list, then pick the nearest spot. It checks the step indicator after each move,
 * including each step back. The spot list fills only after a simulated GPS location arrives. After
 * the activity finishes, the test reads marker-10 from the backend to see the assignment and the
 * produced flag stored. tap and back wait for a view to appear or vanish, because the screen
 * changes after the click returns.
 */
package com.bellavo.android.xamoomserviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.bellavo.android.xamoomcustomerapi.APICallback;
import com.bellavo.android.xamoomcustomerapi.BellavoCustomerApi;
import com.bellavo.android.xamoomcustomerapi.mapping.Marker;
import com.bellavo.android.stepsviewer.StepsViewer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import at.rags.morpheus.Error;

/** NewMarkerActivity takes a marker without QR, steps on to the spot list and assigns it. */
@RunWith(RobolectricTestRunner.class)
public class NewMarkerActivityTest {
  @Before
  public void setUp() throws Exception {
    TestSupport.startBackend();
    // Customer calls need a session token.
    TestSupport.login();
    // Location permissions let the spot list request the device location.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  @Test
  public void placesMarkerWithoutQrOnChosenSpot() {
    NewMarkerActivity activity = Robolectric.buildActivity(NewMarkerActivity.class).setup().get();
    // The step indicator is reached through the activity's steps fragment.
    StepsViewer steps = activity.mStepsFragment.mStepsViewer;
    assertEquals(0, steps.getCurrentStep());

    // Back from the add screen and from the spot list each take the step indicator back.
    tap(activity, R.id.without_qr_card_view, R.id.assign_button);
    // Choosing without-QR shows the assign button and moves to step 1.
    assertEquals(1, steps.getCurrentStep());
    back(activity, R.id.assign_button);
    assertEquals(0, steps.getCurrentStep());
    tap(activity, R.id.without_qr_card_view, R.id.assign_button);
    Button assign = activity.findViewById(R.id.assign_button);
    // The assign button offers to choose a spot for the marker.
    assertEquals(activity.getString(R.string.choose_spot), assign.getText().toString());
    assertEquals(1, steps.getCurrentStep());
    tap(activity, R.id.assign_button, R.id.spot_list);
    assertEquals(2, steps.getCurrentStep());
    back(activity, R.id.spot_list);
    assertEquals(1, steps.getCurrentStep());
    tap(activity, R.id.assign_button, R.id.spot_list);
    assertEquals(2, steps.getCurrentStep());

    // Same coordinates as the other tests, where Stephansdom Entrance comes first in the list.
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(48.2082);
    fix.setLongitude(16.3738);
    fix.setTime(System.currentTimeMillis());
    shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
    RecyclerView list = activity.findViewById(R.id.spot_list);
    // The list fills only after the simulated location is handled.
    TestSupport.waitUntil(() -> list.getChildCount() > 0);
    TextView name = list.getChildAt(0).findViewById(R.id.spot_name);
    assertEquals("Stephansdom Entrance", name.getText().toString());

    // A second tap while assigning is ignored.
    list.getChildAt(0).performClick();
    // The second click arrives while the first assignment is still running.
    list.getChildAt(0).performClick();
    TestSupport.waitUntil(activity::isFinishing);
    assertEquals(activity.getString(R.string.success_new_marker),
        ShadowToast.getTextOfLatestToast());
    // Only one toast was shown, so the second tap made no second assignment.
    assertEquals(1, ShadowToast.shownToastCount());
    // Finishing moves the indicator to its last step, 3.
    assertEquals(3, steps.getCurrentStep());

    Marker[] marker = new Marker[1];
    // error does nothing, so a failed read leaves marker[0] null and the wait below never ends on
    // it.
    BellavoCustomerApi.getInstance().getMarker("marker-10", new APICallback<Marker, List<Error>>() {
      @Override
      public void finished(Marker result) {
        marker[0] = result;
      }

      @Override
      public void error(List<Error> error) {}
    });
    TestSupport.waitUntil(() -> marker[0] != null);
    // The marker is now linked to the chosen spot and flagged as produced.
    assertEquals("spot-single", marker[0].getSpot().getId());
    assertTrue(marker[0].isProduced());
  }

  /**
   * Clicks id, then waits until shownId exists, which marks the next screen as shown.
   */
  private static void tap(NewMarkerActivity activity, int id, int shownId) {
    activity.findViewById(id).performClick();
    TestSupport.waitUntil(() -> activity.findViewById(shownId) != null);
  }

  /**
   * Presses back, then waits until goneId has left the hierarchy.
   */
  private static void back(NewMarkerActivity activity, int goneId) {
    activity.onBackPressed();
    TestSupport.waitUntil(() -> activity.findViewById(goneId) == null);
  }
}
