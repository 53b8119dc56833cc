/*
 * Exercises the customer and auth API singletons against the backend started by TestSupport,
 * reading every asynchronous answer through one recording callback class. The first test logs in
 * through the auth API by hand. The others log in with TestSupport.login, because customer calls
 * made without a session token are answered with 401. Answer.await blocks through
 * TestSupport.waitUntil until finished or error has set done; the test then reads result, cursor,
 * hasMore or the first error's status. The update test changes stored marker data, so the marker
 * helper re-reads it from the backend to see what was kept.
 */
package com.bellavo.android.xamoomcustomerapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.rags.morpheus.Error;
import com.bellavo.android.xamoomcustomerapi.mapping.Marker;
import com.bellavo.android.xamoomcustomerapi.mapping.Spot;
import com.bellavo.android.xamoomcustomerapi.mapping.User;
import com.bellavo.android.xamoomserviceapp.TestSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import okhttp3.OkHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Customer and auth API calls against the backend stand-in: login, markers, spots, updates, 401/404. */
@RunWith(RobolectricTestRunner.class)
public class CustomerApiTest {

  /** Records the answer of any of the API callbacks; the login token goes into cursor. */
  static class Answer<T> implements APICallback<T, List<Error>>,
      APIListCallback<T, List<Error>>, LoginCallback<T, List<Error>> {
    /**
     * Holds what finished delivered; stays null when error was called instead.
     */
    T result;
    /**
     * Paging cursor from list calls, or the session token from the two-argument login form; null
     * for single-object answers.
     */
    String cursor;
    /**
     * Boxed so that an answer without paging leaves it null rather than false.
     */
    Boolean hasMore;
    List<Error> errors;
    /**
     * Set by both finished and error, so await returns on either outcome.
     */
    boolean done;

    /**
     * Single-object answers carry no cursor or paging flag, so both stay null.
     */
    public void finished(T result) {
      finished(result, null, null);
    }

    /**
     * Login callback form: the token is stored in cursor, where the first test picks it up to set
     * the session token.
     */
    public void finished(T result, String token) {
      finished(result, token, null);
    }

    public void finished(T result, String cursor, Boolean hasMore) {
      this.result = result;
      this.cursor = cursor;
      this.hasMore = hasMore;
      done = true;
    }

    /**
     * Leaves result null; status then reads the code of the first error.
     */
    public void error(List<Error> errors) {
      this.errors = errors;
      done = true;
    }

    /**
     * Returns this so a call can be chained as answer.await().result.
     */
    Answer<T> await() {
      TestSupport.waitUntil(() -> done);
      return this;
    }

    /**
     * Only meaningful after error was called; if the call succeeded, errors is null and this
     * throws a NullPointerException.
     */
    String status() {
      return errors.get(0).getStatus();
    }
  }

  private BellavoCustomerApi api;

  @Before
  public void setUp() throws Exception {
    TestSupport.startBackend();
    api = BellavoCustomerApi.getInstance();
  }

  /**
   * Accepts a QR code or a marker id, since the tests pass both, and blocks until the answer
   * arrives; the result is null if the call failed.
   */
  private Marker marker(String code) {
    Answer<Marker> answer = new Answer<>();
    api.getMarker(code, answer);
    return answer.await().result;
  }

  @Test
  public void loginGivesTheTokenCustomerCallsNeed() {
    // At this point no token has been set in this test, so the customer call must be refused with
    // 401.
    Answer<Marker> noToken = new Answer<>();
    api.getMarker("qr-0001", noToken);
    assertEquals("401", noToken.await().status());

    Answer<User> bad = new Answer<>();
    BellavoAuthApi.getInstance().loginUser("tech", "wrong", bad);
    assertEquals("401", bad.await().status());

    Answer<User> good = new Answer<>();
    BellavoAuthApi.getInstance().loginUser("tech", "secret", good);
    assertEquals("tech", good.await().result.getName());
    assertEquals("https://webclient.example/", good.result.getSystem().getWebclientUrl());
    // The token delivered in cursor becomes the session token for the marker call below.
    api.setSessionToken(good.cursor);
    StringBuffer log = new StringBuffer();
    // Collects the message of each record sent to the logger named after OkHttpClient, one per
    // line, so the request log can be searched afterwards.
    Handler okHttpLog = new Handler() {
      @Override
      public void publish(LogRecord record) {
        log.append(record.getMessage()).append('\n');
      }

      @Override
      public void flush() {}

      @Override
      public void close() {}
    };
    Logger.getLogger(OkHttpClient.class.getName()).addHandler(okHttpLog);
    try {
      assertEquals("marker-1", marker("qr-0001").getId());
    } finally {
      // Removed in finally so the handler does not stay attached to the shared logger when the
      // assertion fails.
      Logger.getLogger(OkHttpClient.class.getName()).removeHandler(okHttpLog);
    }
    // The request is logged, its token and API key are not.
    assertTrue(log.toString(), log.toString().contains("--> GET"));
    // Neither the session token nor the key text may appear anywhere in the captured request log.
    assertFalse(log.toString().contains(good.cursor));
    assertFalse(log.toString().contains("YOUR_API_KEY"));
  }

  @Test
  public void markerByQrWithItsSpotOrA404() {
    TestSupport.login();
    assertEquals("Stephansdom Entrance", marker("qr-0001").getSpot().getName());
    Answer<Marker> unknown = new Answer<>();
    api.getMarker("qr-9999", unknown);
    assertEquals("404", unknown.await().status());
  }

  @Test
  public void markersOfASpotComeOverPages() {
    TestSupport.login();
    Answer<List<Marker>> first = new Answer<>();
    // A page size of 2 with no cursor asks for the first page; two rows here plus one on the next
    // page means spot-many holds three markers.
    api.queryMarkersBySpot("spot-many", 2, null, first);
    assertEquals(2, first.await().result.size());
    assertTrue(first.hasMore);
    Answer<List<Marker>> second = new Answer<>();
    // The cursor from the first answer continues the listing; the last page reports hasMore false
    // and a null cursor.
    api.queryMarkersBySpot("spot-many", 2, first.cursor, second);
    assertEquals("marker-4", second.await().result.get(0).getId());
    assertEquals(1, second.result.size());
    assertFalse(second.hasMore);
    assertNull(second.cursor);
  }

  @Test
  public void spotsByDistanceWithinRadiusAndByName() {
    TestSupport.login();
    Answer<List<Spot>> near = new Answer<>();
    // The list is compared exactly, so spots outside the 700 radius must be left out and the rest
    // must come in the backend's distance order.
    api.getClosestSpots(48.2082, 16.3738, 700, true, 20, null, near);
    List<String> ids = new ArrayList<>();
    for (Spot spot : near.await().result) {
      ids.add(spot.getId());
    }
    assertEquals(List.of("spot-single", "spot-many", "spot-albertina", "spot-hofburg",
        "spot-oper"), ids);

    Answer<List<Spot>> named = new Answer<>();
    // An upper-case query still finds exactly one spot, so the name match ignores case.
    api.querySpotsFulltext("RABEN", 20, null, named);
    assertEquals(1, named.await().result.size());
    assertEquals("spot-many", named.result.get(0).getId());
  }

  @Test
  public void updateMarkerMovesItOffAndOntoSpots() {
    TestSupport.login();
    Marker marker = marker("marker-2");
    // A null spot relationship makes the update unassign the marker from its spot.
    marker.addRelationshipToNull("spot");
    Answer<Marker> off = new Answer<>();
    api.updateMarker(marker, off);
    assertNotNull(off.await().result);
    // Read back from the backend to confirm the change was stored, not just accepted.
    assertNull(marker("marker-2").getSpot());

    // Fetched again so the second update starts from the stored state rather than the object
    // changed above.
    marker = marker("marker-2");
    // Only the id is set; the stored spot's full name appears on the re-read, so the update links
    // the spot by id.
    Spot spot = new Spot();
    spot.setId("spot-single");
    marker.setSpot(spot);
    Answer<Marker> on = new Answer<>();
    api.updateMarker(marker, on);
    on.await();
    assertEquals("Stephansdom Entrance", marker("marker-2").getSpot().getName());
  }
}
