/*
 * Runs MainActivity under Robolectric against the backend from TestSupport, covering login, the
 * start screen and automatic login from a saved account. The current screen is read from the
 * fragment in main_frame_layout. Analytics are read from Robolectric's log lines tagged GAv4, and
 * saved logins from the AccountManager accounts of the app's account type. Global and the session
 * preference outlive a single activity within a test. restartProcess therefore resets both before
 * each new activity, so it starts as it would in a fresh process.
 */
package com.bellavo.android.xamoomserviceapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bellavo.android.xamoomserviceapp.fragments.LoginFragment;
import com.bellavo.android.xamoomserviceapp.fragments.StartFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login, remembered login, start screen with its cards, NFC dialog, logout and analytics. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private Context context;
  private AccountManager accounts;
  /**
   * Account type from resources; saved logins are counted by it.
   */
  private String type;

  @Before
  public void setUp() throws Exception {
    TestSupport.startBackend();
    context = RuntimeEnvironment.getApplication();
    accounts = AccountManager.get(context);
    type = context.getString(R.string.account_type);
    // Asked for when "save login" is checked; granted, the login is saved.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
  }

  @Test
  public void loginMarksEmptyFieldsRejectsWrongPasswordAndOpensStart() {
    MainActivity activity = start();
    assertTrue(screen(activity) instanceof LoginFragment);
    EditText user = activity.findViewById(R.id.user_edit_text);
    EditText password = activity.findViewById(R.id.passwort_edit_text);
    String notEmpty = context.getString(R.string.login_error_not_empty);
    // Moving focus off an empty field marks it: focusing password marks user, and focusing user
    // again marks password.
    user.requestFocus();
    password.requestFocus();
    assertEquals(notEmpty, String.valueOf(user.getError()));
    user.requestFocus();
    assertEquals(notEmpty, String.valueOf(password.getError()));

    // After a wrong password, the field becoming enabled again marks the end of the request.
    login(activity, "wrong", false);
    TestSupport.waitUntil(() -> password.isEnabled());
    assertEquals(context.getString(R.string.login_fail_401), ShadowToast.getTextOfLatestToast());
    // A refused login clears the password field.
    assertEquals("", password.getText().toString());
    assertTrue(screen(activity) instanceof LoginFragment);

    login(activity, "secret", false);
    TestSupport.waitUntil(() -> screen(activity) instanceof StartFragment);
    assertNotNull(Global.getInstance().getSystem());
    // Without the save box checked, no account is stored.
    assertEquals(0, accounts.getAccountsByType(type).length);
    // The successful login is matched by the event label that appears in the analytics log.
    assertTrue(gaLog().contains("&ea=successfull login"));

    // A login answered after the user left the screen is dropped.
    restartProcess();
    // setup() takes the new activity through create, start, resume and visible.
    ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
    login(left.get(), "secret", false);
    // The activity is destroyed before the login answer comes back.
    left.pause().stop().destroy();
    // split yields one more piece per occurrence; with one earlier "... successfull login\n..."
    // the count is 2, so a count above it shows the late answer was logged.
    int logins = gaLog().split("successfull login").length;
    TestSupport.waitUntil(() -> gaLog().split("successfull login").length > logins);
    // The late answer was processed, but no system was stored because its screen was gone.
    assertNull(Global.getInstance().getSystem());
  }

  @Test
  public void startScreenAsksForNfcOpensCardsAndLogsOut() {
    // NFC is reported present but turned off, so the start screen asks to enable it.
    shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(false);
    MainActivity activity = start();
    login(activity, "secret", true);
    TestSupport.waitUntil(() -> screen(activity) instanceof StartFragment);

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals(context.getString(R.string.activate_text),
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    dialog.dismiss();
    assertTrue(gaLog().contains("screen=Start Screen"));

    int[] cards = {R.id.new_marker_card_view, R.id.replace_marker_card_view,
        R.id.help_manual_card_view};
    Class<?>[] screens = {NewMarkerActivity.class, ReplaceMarkerActivity.class,
        HelpManualActivity.class};
    // getNextStartedActivity consumes the recorded intent, so each pass sees only the activity its
    // card started.
    for (int i = 0; i < cards.length; i++) {
      activity.findViewById(cards[i]).performClick();
      assertEquals(screens[i].getName(),
          shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // Checking save after login stored exactly one account.
    assertEquals(1, accounts.getAccountsByType(type).length);
    assertTrue(shadowOf(activity).clickMenuItem(R.id.action_logout));
    TestSupport.waitUntil(() -> screen(activity) instanceof LoginFragment);
    assertEquals(0, accounts.getAccountsByType(type).length);
    // Logout must write the session flag as false; the default of true makes an absent key fail
    // the check.
    assertFalse(activity.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
        .getBoolean("session", true));
  }

  @Test
  public void savedLoginLogsInByItselfUntilItFails() {
    // This login saves the account that the later starts reuse.
    MainActivity first = start();
    login(first, "secret", true);
    TestSupport.waitUntil(() -> screen(first) instanceof StartFragment);
    Account[] saved = accounts.getAccountsByType(type);
    assertEquals(1, saved.length);
    assertEquals("tech", saved[0].name);

    // After the reset, the new activity reaches the start screen with nothing typed, using the
    // saved account.
    restartProcess();
    MainActivity second = start();
    TestSupport.waitUntil(() -> screen(second) instanceof StartFragment);

    // Changing the stored password makes the next automatic login fail with 401.
    accounts.setPassword(saved[0], "changed");
    restartProcess();
    MainActivity third = start();
    // The failing saved login removes the account, and the 401 message is shown.
    TestSupport.waitUntil(() -> accounts.getAccountsByType(type).length == 0);
    assertEquals(context.getString(R.string.login_fail_401), ShadowToast.getTextOfLatestToast());
    assertTrue(screen(third) instanceof LoginFragment);
    assertNull(Global.getInstance().getSystem());
  }

  /**
   * Builds the activity through setup and waits once with an always-true condition before
   * returning it.
   */
  private static MainActivity start() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    TestSupport.waitUntil(() -> true);
    return activity;
  }

  /** What a new process has: no system in Global, the session flag false. */
  private void restartProcess() {
    // commit is synchronous, so the flag is written before the next activity reads it.
    Global.getInstance().setSystem(null);
    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
        .edit().putBoolean("session", false).commit();
  }

  /**
   * Enters user tech, the given password and the save choice, then taps login; the answer comes
   * later, so callers wait on its effect.
   */
  private static void login(MainActivity activity, String password, boolean save) {
    ((EditText) activity.findViewById(R.id.user_edit_text)).setText("tech");
    ((EditText) activity.findViewById(R.id.passwort_edit_text)).setText(password);
    ((CheckBox) activity.findViewById(R.id.save_login_checkbox)).setChecked(save);
    activity.findViewById(R.id.login_button).performClick();
  }

  private static Fragment screen(MainActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame_layout);
  }

  /**
   * Joins all GAv4 log messages, one per line, for substring checks.
   */
  private static String gaLog() {
    StringBuilder text = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
      text.append(item.msg).append('\n');
    }
    return text.toString();
  }
}
