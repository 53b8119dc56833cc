/*
 * Runs DownloadTask on the test thread against an in-process HttpServer on a free loopback port,
 * recording which of its two callbacks fire. The server answers /file with a 5000-byte body and
 * any other path with a short 404 body. One test checks that success delivers the whole body
 * exactly once. The other checks that a 404 delivers only a failure carrying the status code.
 */
package com.bellavo.android.xamoomsdk.Storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DownloadTask against a local HTTP server: a whole body arrives, a 404 reports failed only. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
  /**
   * Filled with i cast to byte, so the values repeat every 256 bytes; a dropped or shifted chunk
   * would make the array comparison fail.
   */
  private final byte[] body = new byte[5000];
  private final List<ByteArrayOutputStream> completed = new ArrayList<>();
  private final List<DownloadError> failed = new ArrayList<>();
  private HttpServer server;

  @Before
  public void setUp() throws Exception {
    for (int i = 0; i < body.length; i++) {
      body[i] = (byte) i;
    }
    // Port 0 lets the system pick a free port; download reads it back through getAddress.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      boolean found = exchange.getRequestURI().getPath().equals("/file");
      byte[] answer = found ? body : "missing".getBytes();
      // Sends the exact body length, so the client receives a fixed-length response for both 200
      // and 404.
      exchange.sendResponseHeaders(found ? 200 : 404, answer.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(answer);
      }
    });
    server.start();
  }

  @After
  public void tearDown() {
    // Stops at once so each test's server releases its port.
    server.stop(0);
  }

  /**
   * doInBackground is called directly rather than through an executor, and the assertions right
   * after it rely on the callbacks having run during that call.
   */
  private void download(String path) throws Exception {
    URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    new DownloadTask(url, new DownloadTask.OnDownloadTaskCompleted() {
      @Override
      public void completed(ByteArrayOutputStream stream) {
        completed.add(stream);
      }

      @Override
      public void failed(DownloadError error) {
        failed.add(error);
      }
    }).doInBackground();
  }

  @Test
  public void bodyArrivesWhole() throws Exception {
    download("/file");
    assertTrue(failed.isEmpty());
    assertEquals(1, completed.size());
    assertArrayEquals(body, completed.get(0).toByteArray());
  }

  @Test
  public void notFoundReportsOnlyFailed() throws Exception {
    download("/missing");
    assertTrue(completed.isEmpty());
    assertEquals(1, failed.size());
    assertEquals(404, failed.get(0).getStatusCode());
  }
}
