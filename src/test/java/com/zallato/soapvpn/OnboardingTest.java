/*
 * Drives the onboarding screens under Robolectric against the server returned by
 * TestSupport.server(). The tests click real views, then check toasts, field errors, the next
 * started activity and the server's accounts, devices, tokens and mails maps. setUp grants
 * GET_ACCOUNTS and READ_PHONE_STATE and sets the device id before each test, so the screens need
 * no permission answer and device() finds the entry keyed by TestSupport.DEVICE_ID. The register
 * and login helpers fill and submit the forms without waiting, and account and device seed the
 * server under its lock. Requests finish on other threads, so server state is read inside
 * synchronized(server), after TestSupport.waitFor or assertOpens.
 */
package com.zallato.soapvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zallato.soapvpn.helper.SQLiteHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Intro slides, welcome, registration (with the Firebase token), login, password recovery, terms. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * A second account that already owns this device in the move tests, so the server reports the
     * device as in use.
     */
    private static final String OTHER = "other@example.com";
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        // With both permissions granted the forms submit without waiting on a request; the
        // cancelled-dialog test denies them again to get a request to answer.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
        // device(String) stores, and device() reads, the server's device under
        // TestSupport.DEVICE_ID, the same id set here for the app.
        TestSupport.setDeviceId(app);
    }

    @Test
    public void introSlidesLeadToWelcomeOnceAndThenToRegistration() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The pager is read through a static field of IntroActivity, so it belongs to the most
        // recently created intro.
        ViewPager pager = IntroActivity.viewPager;
        intro.findViewById(R.id.btn_next1).performClick();
        intro.findViewById(R.id.txtCheck1).performClick();
        assertOpens(intro, Term_Condition.class);
        // btn_next2 is clicked three times: with no box checked, with only cb_1 checked and with
        // both; only the last moves the pager from page 1 to page 2.
        intro.findViewById(R.id.btn_next2).performClick();
        assertEquals("Please agree Terms and Conditions", ShadowToast.getTextOfLatestToast());
        ((CheckBox) intro.findViewById(R.id.cb_1)).setChecked(true);
        // The reset clears the earlier toast, so the next assertion proves a new refusal rather
        // than the old one.
        ShadowToast.reset();
        intro.findViewById(R.id.btn_next2).performClick();
        assertEquals("Please agree Terms and Conditions", ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager.getCurrentItem());
        ((CheckBox) intro.findViewById(R.id.cb_2)).setChecked(true);
        intro.findViewById(R.id.btn_next2).performClick();
        assertEquals(2, pager.getCurrentItem());

        intro.findViewById(R.id.btn_next3).performClick();
        // btn_next3 asks for both permissions at once, and the pager stays on page 2 until the
        // result arrives.
        String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE), List.of(asked));
        assertEquals(2, pager.getCurrentItem());
        // Both answers are -1, PackageManager.PERMISSION_DENIED, yet the pager still moves to page
        // 3, so the slides do not need a grant.
        intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode, asked, new int[]{-1, -1});
        assertEquals(3, pager.getCurrentItem());
        intro.findViewById(R.id.btn_next4).performClick();
        assertEquals(4, pager.getCurrentItem());
        intro.findViewById(R.id.btn_next5).performClick();
        assertOpens(intro, WelcomeScreen.class);
        assertTrue(intro.isFinishing());
        // Finishing the slides writes FirstTimeStartFlag false into the "IntroSliderApp"
        // preferences; that is why the second IntroActivity below skips the slides.
        assertFalse(app.getSharedPreferences("IntroSliderApp", 0).getBoolean("FirstTimeStartFlag", true));

        // With the flag already false, a fresh IntroActivity goes straight to RegistrationScreen
        // and finishes itself.
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertOpens(again, RegistrationScreen.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void welcomeAndTheFormLinksOpenTheirScreens() {
        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        welcome.findViewById(R.id.welcome_log_in).performClick();
        assertOpens(welcome, LoginScreen.class);
        welcome.findViewById(R.id.welcome_sign_up).performClick();
        assertOpens(welcome, RegistrationScreen.class);

        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        login.findViewById(R.id.login_newuser).performClick();
        assertOpens(login, RegistrationScreen.class);
        login.findViewById(R.id.login_forgotpassword).performClick();
        assertOpens(login, PasswordRecoverScreen.class);

        RegistrationScreen registration = Robolectric.buildActivity(RegistrationScreen.class).setup().get();
        registration.findViewById(R.id.registration_already_account).performClick();
        assertOpens(registration, LoginScreen.class);
        registration.findViewById(R.id.registration_tnc).performClick();
        assertOpens(registration, Term_Condition.class);
    }

    @Test
    public void newUserRegistersAndSendsTheFirebaseToken() {
        RegistrationScreen screen = register(TestSupport.EMAIL);
        assertOpens(screen, MainActivity.class);
        assertEquals(app.getString(R.string.str_login_succes), ShadowToast.getTextOfLatestToast());
        // The Firebase token reaches the server after MainActivity has opened, so the test waits
        // for it before locking the server.
        TestSupport.waitFor("the Firebase token", () -> device() != null && device().firebaseToken != null);
        synchronized (server) {
            assertTrue(server.accounts.containsKey(TestSupport.EMAIL));
            assertEquals(TestSupport.EMAIL, device().email);
            assertEquals(FirebaseInstanceId.getInstance().getToken(), device().firebaseToken);
            // The user_token kept in the local SQLiteHandler store maps to this email on the
            // server, so the local session holds the token the server issued.
            assertEquals(TestSupport.EMAIL, server.userTokens.get(new SQLiteHandler(app).getUserDetails().get("user_token")));
        }
    }

    @Test
    public void registrationChecksTheFormAndRefusesATakenEmail() throws Exception {
        RegistrationScreen screen = Robolectric.buildActivity(RegistrationScreen.class).setup().get();
        ((EditText) screen.findViewById(R.id.registration_email)).setText("not-an-email");
        assertEquals(app.getString(R.string.entr_email), error(screen, R.id.registration_email_hint));
        ((EditText) screen.findViewById(R.id.registration_password)).setText("1234567");
        assertEquals(app.getString(R.string.pass_character), error(screen, R.id.registration_password_hint));
        ((EditText) screen.findViewById(R.id.registration_password)).setText("12345678");
        assertNull(error(screen, R.id.registration_password_hint));
        ((EditText) screen.findViewById(R.id.registration_conpassword)).setText("123456789012345678901234567890123");
        assertEquals(app.getString(R.string.pass_character), error(screen, R.id.registration_conpassword_hint));
        ((EditText) screen.findViewById(R.id.registration_conpassword)).setText("");
        assertEquals(app.getString(R.string.pass_notempty), error(screen, R.id.registration_conpassword_hint));
        screen.findViewById(R.id.registration_btn).performClick();
        // The fixed pause gives a stray request time to reach the server before the test asserts
        // that none was sent.
        Thread.sleep(300);
        assertTrue(sent().isEmpty());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The email is already an account on the server, so the same registration is refused with
        // error_email and no screen opens.
        account(TestSupport.EMAIL);
        RegistrationScreen taken = register(TestSupport.EMAIL);
        TestSupport.waitFor("the refusal", () -> app.getString(R.string.error_email).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(taken).getNextStartedActivity());
    }

    @Test
    public void registrationMovesADeviceInUseWhenTheUserSaysYes() {
        account(OTHER);
        // The device is owned by OTHER, so registering TestSupport.EMAIL brings up the
        // device-in-use dialog.
        device(OTHER);
        RegistrationScreen screen = register(TestSupport.EMAIL);
        yesToDialog();
        assertOpens(screen, MainActivity.class);
        synchronized (server) {
            assertTrue(server.accounts.containsKey(TestSupport.EMAIL));
            assertEquals(TestSupport.EMAIL, device().email);
        }
        // After "yes", the last device/register request carries force=1, which moves the device to
        // the new account.
        assertTrue(last("device/register").contains("force=1"));
    }

    @Test
    public void existingAccountLogsIn() {
        account(TestSupport.EMAIL);
        device(TestSupport.EMAIL);
        LoginScreen screen = login(TestSupport.EMAIL);
        assertOpens(screen, MainActivity.class);
        assertEquals(app.getString(R.string.str_login_succes), ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            assertEquals(TestSupport.EMAIL, server.userTokens.get(new SQLiteHandler(app).getUserDetails().get("user_token")));
        }
        // "dev-token" is the token device(String) gave the device on the server; the app stores it
        // as device_token.
        assertEquals("dev-token", new SQLiteHandler(app).getUserDetails().get("device_token"));
    }

    @Test
    public void loginFallsBackToDeviceRegistrationOn409And417() throws Exception {
        // 409: the device belongs to another account; registration asks to move it, "yes" forces it.
        account(TestSupport.EMAIL);
        account(OTHER);
        device(OTHER);
        LoginScreen screen = login(TestSupport.EMAIL);
        yesToDialog();
        assertOpens(screen, MainActivity.class);
        assertTrue(sent().stream().anyMatch(r -> r.contains("user/login")));
        synchronized (server) {
            assertEquals(TestSupport.EMAIL, device().email);
        }

        // 417: the device is dropped on the server between the device login and the user login.
        server.reset();
        account(TestSupport.EMAIL);
        device(TestSupport.EMAIL);
        screen = login(TestSupport.EMAIL);
        // Polls for up to 500 × 20 ms, 10 s, until device/login has been sent, then drops every
        // device, so the user login that follows finds none.
        for (int i = 0; i < 500 && sent().stream().noneMatch(r -> r.contains("device/login")); i++) {
            Thread.sleep(20);
        }
        synchronized (server) {
            server.devices.clear();
        }
        assertOpens(screen, MainActivity.class);
        assertTrue(last("device/register").contains("force=1"));
        synchronized (server) {
            assertEquals(TestSupport.EMAIL, device().email);
        }
    }

    @Test
    public void loginOfAnUnknownAccountOrNoEmailFails() {
        // A blank email is refused on the device: the error toast shows and no request is sent.
        LoginScreen screen = login(" ");
        assertEquals(app.getString(R.string.str_login_error), ShadowToast.getTextOfLatestToast());
        assertTrue(sent().isEmpty());
        ShadowToast.reset();

        // An email with no account on the server gets the same error toast, but only after the
        // server answers, hence the wait.
        screen = login(TestSupport.EMAIL);
        TestSupport.waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.str_login_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void loginTakesACancelledPermissionDialogAsDenied() {
        shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // A dialog the user cancels answers with no results.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // An empty grantResults array is what a cancelled dialog returns, and the screen treats it
        // as a denial.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The storage request asks for WRITE_EXTERNAL_STORAGE alone and handles an empty answer
        // the same way.
        screen.requestStoragePermison();
        asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordRecoverySendsTheMail() {
        account(TestSupport.EMAIL);
        PasswordRecoverScreen screen = Robolectric.buildActivity(PasswordRecoverScreen.class).setup().get();
        screen.findViewById(R.id.password_send_email).performClick();
        assertEquals("Please enter email!", ShadowToast.getTextOfLatestToast());
        EditText email = screen.findViewById(R.id.password_recover_email);
        email.setText("nobody@example.com");
        screen.findViewById(R.id.password_send_email).performClick();
        TestSupport.waitFor("the refusal", () -> "We can't find a user with that email address".equals(ShadowToast.getTextOfLatestToast()));
        // A trailing space is added, yet the mail's "to" equals TestSupport.EMAIL, so the address
        // is trimmed before it is sent.
        email.setText(TestSupport.EMAIL + " ");
        screen.findViewById(R.id.password_send_email).performClick();
        TestSupport.waitFor("the answer", () -> "We have emailed your password reset link".equals(ShadowToast.getTextOfLatestToast()));
        // On success the email field is emptied.
        assertEquals("", email.getText().toString());
        synchronized (server) {
            // Only one mail exists, so the earlier refused address sent none.
            assertEquals(1, server.mails.size());
            assertEquals(TestSupport.EMAIL, server.mails.get(0).get("to"));
        }
        screen.findViewById(R.id.password_remember_text).performClick();
        assertOpens(screen, LoginScreen.class);
    }

    @Test
    public void termsPageLoadsThePolicyAndKeepsLinksInside() {
        Term_Condition screen = Robolectric.buildActivity(Term_Condition.class).setup().get();
        WebView web = screen.findViewById(R.id.termandcondition);
        assertEquals("http://policy.example/privacy-policy.html", shadowOf(web).getLastLoadedUrl());
        // The client returns true and loads the link in the same WebView, so links on the terms
        // page stay inside the app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://policy.example/terms.html"));
        assertEquals("http://policy.example/terms.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Enters the same 9-character password in both password fields, so only the email decides the
     * outcome, then returns the screen so the caller can check what it starts.
     */
    private RegistrationScreen register(String email) {
        RegistrationScreen screen = Robolectric.buildActivity(RegistrationScreen.class).setup().get();
        ((EditText) screen.findViewById(R.id.registration_email)).setText(email);
        ((EditText) screen.findViewById(R.id.registration_password)).setText("secret123");
        ((EditText) screen.findViewById(R.id.registration_conpassword)).setText("secret123");
        screen.findViewById(R.id.registration_btn).performClick();
        return screen;
    }

    private LoginScreen login(String email) {
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) screen.findViewById(R.id.login_email)).setText(email);
        ((EditText) screen.findViewById(R.id.login_password)).setText("secret123");
        screen.findViewById(R.id.login_signin).performClick();
        return screen;
    }

    /**
     * Waits with peekNextStartedActivity, which leaves the intent in place, then takes it with
     * getNextStartedActivity. Each call uses up one intent, so consecutive calls on one activity
     * see its launches in order.
     */
    private static void assertOpens(Activity from, Class<?> screen) {
        TestSupport.waitFor(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private static void yesToDialog() {
        // Waits until the latest dialog is an AlertDialog, checks its device-in-use message and
        // presses the positive button.
        TestSupport.waitFor("the device-in-use dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This device is in use by another account. Do you want to move it to this account?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static CharSequence error(Activity screen, int hint) {
        return ((TextInputLayout) screen.findViewById(hint)).getError();
    }

    private void account(String email) {
        StandInServer.Account a = new StandInServer.Account();
        a.email = email;
        // The personal code is the email's first four characters, so emails passed here need at
        // least four characters or substring throws.
        a.personalCode = email.substring(0, 4);
        synchronized (server) {
            server.accounts.put(email, a);
        }
    }

    private void device(String email) {
        StandInServer.Device d = new StandInServer.Device();
        d.id = TestSupport.DEVICE_ID;
        d.token = "dev-token";
        d.email = email;
        synchronized (server) {
            server.devices.put(d.id, d);
        }
    }

    /**
     * Returns null when the server has no device under TestSupport.DEVICE_ID, which the Firebase
     * wait in the registration test relies on.
     */
    private StandInServer.Device device() {
        synchronized (server) {
            return server.devices.get(TestSupport.DEVICE_ID);
        }
    }

    private List<String> sent() {
        return TestSupport.sent(server);
    }

    /**
     * Scans the request log from the end, so the newest match wins. The spaces around the path
     * keep a longer path that begins with it from matching. It returns "" when nothing matches, so
     * a following contains("force=1") simply fails.
     */
    private String last(String path) {
        List<String> all = sent();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).contains(" " + path + " ")) {
                return all.get(i);
            }
        }
        return "";
    }
}
