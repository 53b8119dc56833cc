package com.bellavo.android.xamoomserviceapp;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

import backendstub.BackendServer;

import com.bellavo.android.xamoomcustomerapi.BellavoAuthApi;
import com.bellavo.android.xamoomcustomerapi.BellavoCustomerApi;
import com.bellavo.android.xamoomcustomerapi.LoginCallback;
import com.bellavo.android.xamoomcustomerapi.mapping.User;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import at.rags.morpheus.Error;

/**
 * Test setup shared by the tests: the backend stand-in on 127.0.0.1 with fresh data for each test
 * (on one port for the whole run, since the API singletons keep the URL they were built with), the
 * app's URL settings pointed at it, and a wait that runs the main looper until a condition holds.
 */
public final class TestSupport {
  private static BackendServer backend;

  private TestSupport() {}

  public static BackendServer startBackend() throws IOException {
    int port = 0;
    if (backend != null) {
      port = backend.getPort();
      backend.stop();
    }
    backend = BackendServer.start(port, "stubs/backend-data.json");
    System.setProperty("bellavo.api.url", backend.getUrl());
    System.setProperty("bellavo.content.api.url", backend.getUrl());
    BellavoCustomerApi.destroyInstance();
    Global.getInstance().setSystem(null);
    return backend;
  }

  /** Runs the main looper until the condition holds; fails after ten seconds. */
  public static void waitUntil(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("condition not met in time");
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Logs the test user in through the API and sets the session as the login screen does. */
  public static User login() {
    final Object[] answer = new Object[2];
    BellavoAuthApi.getInstance().loginUser("tech", "secret", new LoginCallback<User, List<Error>>() {
      @Override
      public void finished(User result, String sessionToken) {
        answer[0] = result;
        answer[1] = sessionToken;
      }

      @Override
      public void error(List<Error> error) {
        answer[0] = error;
      }
    });
    waitUntil(() -> answer[0] != null);
    User user = (User) answer[0];
    BellavoCustomerApi.getInstance().setSessionToken((String) answer[1]);
    Global.getInstance().setSystem(user.getSystem());
    return user;
  }
}
