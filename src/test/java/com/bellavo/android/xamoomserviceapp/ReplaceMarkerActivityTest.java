/*
 * Drives ReplaceMarkerActivity end to end under Robolectric against the backend from TestSupport.
 * The flow picks a spot from a distance-sorted list, picks or scans the old and new markers, adds
 * NFC and beacon identifiers, and finishes with the backend showing the swap. setUp logs in,
 * grants camera and location, reports NFC hardware and starts the activity. It then feeds one GPS
 * location and waits for the spot list to fill. The helpers read the current fragment from
 * replace_marker_frame_layout, wait until a given fragment class is on top and resumed, and check
 * the step number and description text together. scan builds camera preview frames and tagIntent
 * builds NFC tags, so QR decoding and tag writes run through the app's own handlers.
 */
package com.bellavo.android.xamoomserviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellavo.android.xamoomcustomerapi.APICallback;
import com.bellavo.android.xamoomcustomerapi.BellavoCustomerApi;
import com.bellavo.android.xamoomcustomerapi.mapping.Marker;
import com.bellavo.android.xamoomserviceapp.fragments.AIAddingFragment;
import com.bellavo.android.xamoomserviceapp.fragments.AddBeaconFragment;
import com.bellavo.android.xamoomserviceapp.fragments.AddNFCFragment;
import com.bellavo.android.xamoomserviceapp.fragments.MarkerListFragment;
import com.bellavo.android.xamoomserviceapp.fragments.QRChoiceFragment;
import com.bellavo.android.xamoomserviceapp.fragments.QRReaderFragment;
import com.bellavo.android.xamoomserviceapp.fragments.SpotListFragment;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import at.rags.morpheus.Error;

/** Replace-marker flow: spot, old marker, new marker, NFC tag, beacon ids, finish. */
@RunWith(RobolectricTestRunner.class)
public class ReplaceMarkerActivityTest {
  private ActivityController<ReplaceMarkerActivity> controller;
  /**
   * Reassigned after each recreate, as the controller then holds a new activity instance.
   */
  private ReplaceMarkerActivity activity;

  @Before
  public void setUp() throws Exception {
    TestSupport.startBackend();
    TestSupport.login();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    // Both the NFC hardware flag and the package feature are on, so the activity sets up NFC; one
    // test turns the hardware flag off.
    ShadowNfcAdapter.setNfcHardwareExists(true);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_NFC, true);
    controller = Robolectric.buildActivity(ReplaceMarkerActivity.class).setup();
    activity = controller.get();
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(48.2082);
    here.setLongitude(16.3738);
    // The spot list is loaded for this location, and the wait below ends once it has rows.
    shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(here);
    TestSupport.waitUntil(() -> list(R.id.spot_list).getAdapter().getItemCount() > 0);
  }

  @Test
  public void spotsNearestFirstAndSearchByNameWithHintAndSessionLoss() throws Exception {
    // Each distance must be whole metres and no smaller than the row above; for example, "120 m"
    // splits to 120.
    float last = 0;
    for (int i = 0; i < list(R.id.spot_list).getAdapter().getItemCount(); i++) {
      String distance = text(row(R.id.spot_list, i), R.id.spot_distance);
      assertTrue(distance, distance.matches("\\d+ m"));
      float metres = Float.parseFloat(distance.split(" ")[0]);
      assertTrue(metres >= last);
      last = metres;
    }
    assertEquals("Stephansdom Entrance", text(row(R.id.spot_list, 0), R.id.spot_name));

    SpotListFragment spots = (SpotListFragment) top();
    MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
        .findItem(R.id.action_search);
    // The search item is expanded first so its SearchView is active when the query is submitted.
    search.expandActionView();
    ((SearchView) search.getActionView()).setQuery("graben", true);
    // The progress bar hiding marks the end of the search request.
    TestSupport.waitUntil(() -> !visible(R.id.spot_list_progress_bar));
    assertEquals(1, list(R.id.spot_list).getAdapter().getItemCount());
    assertEquals("Graben Info Point", text(row(R.id.spot_list, 0), R.id.spot_name));

    // Calls the query listener directly; a query matching no spot must show the nothing-found
    // layout.
    spots.onQueryTextSubmit("no such spot");
    TestSupport.waitUntil(() -> !visible(R.id.spot_list_progress_bar));
    assertTrue(visible(R.id.spot_list_nothing_found_layout));

    // A search submitted while the nearby spots still load keeps its own results.
    ActivityController<ReplaceMarkerActivity> other =
        Robolectric.buildActivity(ReplaceMarkerActivity.class).create().start().resume();
    // A ten-second cap ends the poll even if nothing is ever posted to the main looper.
    long end = System.currentTimeMillis() + 10000;
    while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
      Thread.sleep(10); // until the nearby answer waits on the main thread
    }
    SpotListFragment searching = (SpotListFragment) other.get().getSupportFragmentManager()
        .findFragmentById(R.id.replace_marker_frame_layout);
    // Submitted before the queued nearby answer runs, so that answer must not replace the search
    // result.
    searching.onQueryTextSubmit("graben");
    View progress = other.get().findViewById(R.id.spot_list_progress_bar);
    TestSupport.waitUntil(() -> progress.getVisibility() != View.VISIBLE);
    RecyclerView found = other.get().findViewById(R.id.spot_list);
    // One row is the graben result, not the nearby list.
    assertEquals(1, found.getAdapter().getItemCount());

    // The session flag is set so the 401 handling has a value to clear.
    activity.getSharedPreferences(activity.getPackageName(), 0).edit().putBoolean("session", true)
        .commit();
    // A token the backend does not know makes the next call answer 401.
    BellavoCustomerApi.getInstance().setSessionToken("expired");
    spots.onQueryTextSubmit("graben");
    TestSupport.waitUntil(() -> !visible(R.id.spot_list_progress_bar));
    // A 401 shows the empty view, finishes the activity and writes session as false; the default
    // of true makes an absent key fail the check.
    assertTrue(visible(R.id.spot_list_nothing_found_layout));
    assertTrue(activity.isFinishing());
    assertFalse(activity.getSharedPreferences(activity.getPackageName(), 0)
        .getBoolean("session", true));

    // A 401 answered after its screen was closed has nobody left to tell.
    searching.onQueryTextSubmit("graben");
    // Destroyed while the request is running; no assertion follows, so the test needs only that
    // the late 401 is handled and its progress bar hidden.
    other.pause().stop().destroy();
    TestSupport.waitUntil(() -> progress.getVisibility() != View.VISIBLE);
  }

  @Test
  public void severalMarkersListedThenNewMarkerWithoutQrAndItsBeaconIds() {
    // This test runs as a device without NFC hardware.
    ShadowNfcAdapter.setNfcHardwareExists(false);
    assertStep(0, R.string.select_spot_marker);
    row(R.id.spot_list, 1).performClick(); // Graben Info Point, three markers
    await(MarkerListFragment.class);
    // Graben Info Point lists its three markers, with qr-0003 in the second row.
    assertEquals(3, list(R.id.marker_list).getAdapter().getItemCount());
    assertEquals("qr-0003", text(row(R.id.marker_list, 1), R.id.marker_name));
    row(R.id.marker_list, 0).performClick();
    await(QRChoiceFragment.class);
    assertStep(1, R.string.get_a_marker);
    // Back from the choice screen returns to the marker list and to step 0.
    activity.onBackPressed();
    await(MarkerListFragment.class);
    assertStep(0, R.string.select_spot_marker);
    row(R.id.marker_list, 0).performClick();
    await(QRChoiceFragment.class);

    // Without a QR code, the flow goes straight to the identifier screen at step 2.
    click(R.id.without_qr_card_view);
    await(AIAddingFragment.class);
    assertStep(2, R.string.add_other_ai);
    // The system's webclient URL is set by reflection so the Eddystone URL field below has a known
    // base.
    ReflectionHelpers.setField(Global.getInstance().getSystem(), "webclientUrl", "https://go.at/");
    click(R.id.add_beacon_card_view);
    await(AddBeaconFragment.class);
    // The three beacon id fields come filled for this marker.
    assertEquals("5f2dd896-b886-4549-ae01-e41acd7a354a", text(R.id.first_id_edit_text));
    assertEquals("54222", text(R.id.second_id_edit_text));
    assertEquals("1010", text(R.id.third_id_edit_text));
    Spinner origins = activity.findViewById(R.id.api_origin_spinner);
    // The URL field is filled asynchronously, hence the wait.
    TestSupport.waitUntil(() -> text(R.id.eddystone_url_edit_text).equals("https://go.at/m10"));
    // Position 1 of the origin selector is the xm_gl_url entry; choosing it switches the URL to
    // the bellavo_redirect_url base.
    assertEquals(activity.getString(R.string.xm_gl_url), origins.getItemAtPosition(1));
    origins.setSelection(1);
    TestSupport.waitUntil(() -> text(R.id.eddystone_url_edit_text)
        .equals(activity.getString(R.string.bellavo_redirect_url) + "m10"));

    // Tapping the URL field copies its text to the clipboard and confirms with a toast.
    click(R.id.eddystone_url_edit_text);
    assertEquals(activity.getString(R.string.bellavo_redirect_url) + "m10",
        activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText()
            .toString());
    assertEquals("Eddystone URL " + activity.getString(R.string.copied),
        ShadowToast.getTextOfLatestToast());
    activity.onBackPressed();
    await(AIAddingFragment.class);
    assertStep(2, R.string.add_other_ai);

    // On this device without NFC, a recreated NFC or beacon screen keeps one origin selector.
    int[] cards = {R.id.add_nfc_card_view, R.id.add_beacon_card_view};
    Class<?>[] screens = {AddNFCFragment.class, AddBeaconFragment.class};
    for (int i = 0; i < cards.length; i++) {
      click(cards[i]);
      await(screens[i]);
      // recreate destroys and rebuilds the activity, so the field is re-read and the restored
      // fragment awaited again.
      controller.recreate();
      activity = controller.get();
      await(screens[i]);
      // Exactly one child fragment means the restored screen did not gain a second origin
      // selector.
      assertEquals(1, top().getChildFragmentManager().getFragments().size());
      activity.onBackPressed();
      await(AIAddingFragment.class);
    }
  }

  @Test
  public void singleMarkerScannedReplacementWritesNfcAndFinishes() throws Exception {
    row(R.id.spot_list, 0).performClick(); // Stephansdom Entrance, one marker
    controller.pause().stop(); // the app goes to the background while the markers load
    // While the activity is stopped, the single-marker answer moves the flow straight to the
    // choice screen, without a marker list.
    TestSupport.waitUntil(() -> top() instanceof QRChoiceFragment);
    controller.start().resume();
    await(QRChoiceFragment.class);
    assertStep(1, R.string.get_a_marker);
    // Camera is denied first so tapping the QR card asks for it.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
    click(R.id.with_qr_card_view);
    ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
    // Robolectric only records the request, so the grant is given and the result delivered by
    // hand.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});
    controller.pause().resume(); // the permission dialog closes
    await(QRReaderFragment.class);
    // The backend does not know this code, so the toast comes only after its answer.
    scan("https://spotservice.example/unknown-code");
    TestSupport.waitUntil(() -> activity.getString(R.string.failed_gen_marker)
        .equals(ShadowToast.getTextOfLatestToast()));
    // This text is not a marker link, so it is rejected without a backend round trip and checked
    // at once.
    scan("mailto:someone@example.com");
    assertEquals(activity.getString(R.string.no_bellavo_qr_message),
        ShadowToast.getTextOfLatestToast());
    activity.onBackPressed();
    await(QRChoiceFragment.class);
    assertStep(1, R.string.get_a_marker);
    click(R.id.with_qr_card_view);
    await(QRReaderFragment.class);
    scan("https://spotservice.example/qr-0012"); // a marker without iBeacon values
    await(AIAddingFragment.class);
    assertStep(2, R.string.add_other_ai);
    // Back from the identifier screen returns to the reader at step 1, and a rescan comes forward
    // again.
    activity.onBackPressed();
    await(QRReaderFragment.class);
    assertStep(1, R.string.get_a_marker);
    scan("https://spotservice.example/qr-0012");
    await(AIAddingFragment.class);

    // Recreated on the identifier screen; the step and description must be restored.
    controller.recreate();
    activity = controller.get();
    await(AIAddingFragment.class);
    assertStep(2, R.string.add_other_ai);
    // Slots for the NDEF message written, the read-only flag and the format flag.
    Object[] written = new Object[3];
    // A tag arriving while no origin is chosen is refused with nfc_no_origin.
    controller.newIntent(tagIntent(written, TagTechnology.NDEF));
    assertEquals(activity.getString(R.string.nfc_no_origin), ShadowToast.getTextOfLatestToast());
    click(R.id.add_beacon_card_view);
    await(AddBeaconFragment.class);
    // The two fields are joined so a single check shows both are empty for this marker.
    assertEquals("", text(R.id.second_id_edit_text) + text(R.id.third_id_edit_text));
    activity.onBackPressed();
    await(AIAddingFragment.class);

    click(R.id.add_nfc_card_view);
    await(AddNFCFragment.class);
    ((Spinner) activity.findViewById(R.id.api_origin_spinner)).setSelection(1);
    // Waits once after the selection change before the next tag arrives.
    TestSupport.waitUntil(() -> true);
    controller.newIntent(tagIntent(written, TagTechnology.NDEF));
    assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    // The written record's URI is the chosen origin base followed by the marker's NFC code.
    assertEquals(activity.getString(R.string.xm_gl_url) + "nfc-0012",
        ((NdefMessage) written[0]).getRecords()[0].toUri().toString());
    // By default the tag is also made read-only.
    assertEquals(true, written[1]);
    Object[] blank = new Object[3];
    // A formatable blank tag receives the same message through format and is made read-only too.
    controller.newIntent(tagIntent(blank, TagTechnology.NDEF_FORMATABLE));
    assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
    assertEquals(written[0], blank[0]);
    assertEquals(true, blank[1]);
    click(R.id.switch_nfc_readonly);
    Object[] writable = new Object[3];
    controller.newIntent(tagIntent(writable, TagTechnology.NDEF));
    // With the read-only switch turned off, the tag is written but not locked.
    assertNull(writable[1]);
    // A tag with no technologies gives the failed toast.
    controller.newIntent(tagIntent(new Object[3]));
    assertEquals(activity.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
    activity.onBackPressed();
    await(AIAddingFragment.class);
    assertStep(2, R.string.add_other_ai);

    click(R.id.assign_button);
    // Assigning moves to the last step, 3, and the finish text shows while the swap is stored.
    assertEquals(3, activity.mStepsFragment.mStepsViewer.getCurrentStep());
    assertEquals(activity.getString(R.string.finish), text(R.id.description_textView));
    TestSupport.waitUntil(() -> activity.isFinishing());
    assertEquals(activity.getString(R.string.success_replacing_marker),
        ShadowToast.getTextOfLatestToast());
    // The old marker is off its spot; the new one now sits on spot-single and is produced.
    assertNull(marker("marker-1").getSpot());
    Marker placed = marker("marker-12");
    assertEquals("spot-single", placed.getSpot().getId());
    assertTrue(placed.isProduced());
  }

  private Fragment top() {
    return activity.getSupportFragmentManager().findFragmentById(R.id.replace_marker_frame_layout);
  }

  /**
   * The fragment must be both on top and resumed, so one still being added does not count.
   */
  private void await(Class<?> fragment) {
    TestSupport.waitUntil(() -> fragment.isInstance(top()) && top().isResumed());
  }

  /**
   * Checks the step number and the description text together.
   */
  private void assertStep(int step, int description) {
    assertEquals(step, activity.mStepsFragment.mStepsViewer.getCurrentStep());
    assertEquals(activity.getString(description), text(R.id.description_textView));
  }

  /**
   * Clicks the view, then waits once with an always-true condition.
   */
  private void click(int id) {
    activity.findViewById(id).performClick();
    TestSupport.waitUntil(() -> true);
  }

  private boolean visible(int id) {
    return activity.findViewById(id).getVisibility() == View.VISIBLE;
  }

  private String text(int id) {
    return text(activity.getWindow().getDecorView(), id);
  }

  /**
   * Static form used on bound rows, which are not in the activity's hierarchy.
   */
  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  private RecyclerView list(int id) {
    return activity.findViewById(id);
  }

  /** The row the list's adapter binds for that position. */
  @SuppressWarnings("unchecked")
  private View row(int listId, int position) {
    // Builds and binds a fresh holder instead of reading a laid-out child, so rows not on screen
    // can be reached; view type 0 fits adapters with a single type.
    RecyclerView.Adapter adapter = list(listId).getAdapter();
    RecyclerView.ViewHolder holder = adapter.createViewHolder(list(listId), 0);
    adapter.bindViewHolder(holder, position);
    return holder.itemView;
  }

  /** Shows the QR code to the camera the reader view opened, as one NV21 preview frame. */
  private void scan(String text) throws Exception {
    QRCodeReaderView reader = activity.findViewById(R.id.qrdecoder_view);
    // The camera the reader opened is taken from its camera manager's mCamera field by reflection.
    Camera camera = ReflectionHelpers.getField(reader.getCameraManager(), "mCamera");
    Camera.Size size = camera.getParameters().getPreviewSize();
    // The code is encoded at the preview size, so each matrix cell matches one luma byte of the
    // frame.
    BitMatrix code =
        new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
    // NV21 holds width*height luma bytes and then half as many chroma bytes; for example, 640x480
    // needs 307200 + 153600 = 460800 bytes.
    byte[] frame = new byte[size.width * size.height * 3 / 2];
    // 128 is neutral chroma; the luma part is overwritten below.
    Arrays.fill(frame, (byte) 128);
    for (int i = 0; i < size.width * size.height; i++) {
      // A dark module gives luma 0 and a light one 255; i % width is x and i / width is y.
      frame[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
    }
    // Delivers the frame to the reader's preview callback as if the camera produced it.
    shadowOf(camera).invokePreviewCallback(frame);
    TestSupport.waitUntil(() -> true);
  }

  /**
   * A discovered tag with these technologies (NDEF, formatable or none) whose service keeps the
   * message, the read-only call and the format, which a blank tag takes once.
   */
  private static Intent tagIntent(Object[] written, int... techs) {
    // A dynamic proxy answers every INfcTag call: writes, read-only and format calls are recorded
    // in written, and other calls get a default by return type.
    INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
        new Class<?>[] {INfcTag.class}, (proxy, method, args) -> {
          if (method.getName().equals("ndefWrite")) {
            // The second argument of ndefWrite is the NdefMessage the assertions read back.
            written[0] = args[1];
          } else if (method.getName().equals("ndefMakeReadOnly")) {
            written[1] = true;
          } else if (method.getName().equals("formatNdef")) {
            // A second format on the same slots fails with -1.
            if (written[2] != null) {
              return -1; // already formatted
            }
            written[2] = true;
          }
          Class<?> type = method.getReturnType();
          // int calls return 0 and boolean calls return true, so the status and capability checks
          // of Ndef pass.
          return type == int.class ? 0 : type == boolean.class ? (Object) true : null;
        });
    Bundle extras = new Bundle();
    // Maximum size and read-write card state are the NDEF extras the tag technology reads.
    extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 1000);
    extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
    Bundle[] techExtras = new Bundle[techs.length];
    // The same extras bundle serves each technology listed.
    Arrays.fill(techExtras, extras);
    Tag tag = new Tag(new byte[] {1}, techs, techExtras, 1, 0, service);
    // Robolectric's connect() does not do it
    tag.setConnectedTechnology(techs.length > 0 ? techs[0] : TagTechnology.NDEF);
    return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
  }

  /** The marker as the backend stand-in holds it now. */
  private static Marker marker(String id) {
    Marker[] answer = new Marker[1];
    BellavoCustomerApi.getInstance().getMarker(id, new APICallback<Marker, List<Error>>() {
      @Override
      public void finished(Marker result) {
        answer[0] = result;
      }

      @Override
      public void error(List<Error> error) {
        // error throws rather than leaving answer[0] null, so a failed read does not just wait.
        throw new AssertionError(error);
      }
    });
    TestSupport.waitUntil(() -> answer[0] != null);
    return answer[0];
  }
}
