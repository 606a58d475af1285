/*
 * Drives MainActivity under Robolectric against StandInServer to check the account pages reached
 * from the drawer: user information, the verification mail, account deletion, password change,
 * invitation codes and sharing. Each test signs in first, opens a page with open, acts on its
 * views, then waits through TestSupport.waitFor until the server's state or a toast shows the
 * result, since answers come back on other threads and reach the UI through the main looper. Tests
 * read and change the server's accounts map directly to set up or check outcomes.
 */
package com.zallato.soapvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallato.soapvpn.helper.SQLiteHandler;
import com.zallato.soapvpn.helper.SessionManager;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Account page, change password, earn traffic and the sharer screen, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    StandInServer server;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so the drawer and its first
        // page exist before any test opens another page.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens a page through the drawer's menu, as a tap on the item does. */
    static void open(MainActivity main, int item) {
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        // Page switches and their posted work only run when the paused main looper is advanced; 10
        // ms covers the tasks due right away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Asks while the stand-in is held, and leaves for the help page before it may answer; the
     * answer then reaches the page that was left.
     */
    static void leaveBeforeTheAnswer(MainActivity main, StandInServer server, String path, Runnable ask) throws InterruptedException {
        // The count taken before asking lets the wait below tell this request apart from earlier
        // ones to the same path.
        long before = asked(server, path);
        synchronized (server) {
            ask.run();
            open(main, R.id.nav_help);
        }
        // Returns once the server has logged one more request to the path than before, that is,
        // the one just made.
        TestSupport.waitFor(path, () -> asked(server, path) > before);
        Thread.sleep(300); // the answer comes back and is posted to the main looper
        // Running the queued tasks delivers the late answer to the page already left, so any crash
        // it causes surfaces inside the calling test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long asked(StandInServer server, String path) {
        // The path must stand between spaces, so a longer path that merely starts with it is not
        // counted.
        return TestSupport.sent(server).stream().filter(r -> r.contains(" " + path + " ")).count();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    StandInServer.Account account() {
        // Null once the account has been deleted or removed from the map.
        return server.accounts.get(TestSupport.EMAIL);
    }

    void openUser() {
        open(main, R.id.nav_user);
        // The email only appears after the user/information answer is shown, so this wait is the
        // sign that the page is filled.
        TestSupport.waitFor("user information", () -> TestSupport.EMAIL.equals(text(main, R.id.user_email)));
    }

    @Test
    public void userPageShowsTheAccountAndResendsTheVerificationMail() {
        account().verified = true;
        openUser();
        assertEquals("Account verified", text(main, R.id.user_status));
        assertEquals(View.GONE, main.findViewById(R.id.btnResend).getVisibility());

        // Reopening the page fetches the information again, so the changed verification flag and
        // subscription end are shown.
        account().verified = false;
        account().subscriptionEnd = LocalDate.now().plusDays(9);
        openUser();
        assertEquals("Account not verified", text(main, R.id.user_status));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnResend).getVisibility());
        // Both dates are compared in LocalDate's yyyy-MM-dd form; the registration is expected to
        // be today.
        assertEquals(LocalDate.now().toString(), text(main, R.id.user_registration_date));
        assertEquals(LocalDate.now().plusDays(9).toString(), text(main, R.id.user_sub_date));
        // The mail count before the click gives the index, mails, at which the resent mail must
        // appear.
        int mails = server.mails.size();
        main.findViewById(R.id.btnResend).performClick();
        TestSupport.waitFor("resend", () -> server.mails.size() == mails + 1);
        assertEquals("Verify your account", server.mails.get(mails).get("subject"));
        TestSupport.waitFor("toast", () -> "Verification email sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    MaterialDialog deleteDialog() {
        main.findViewById(R.id.user_delete_account).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.del_account), dialog.getTitleView().getText().toString());
        return dialog;
    }

    @Test
    public void answersArrivingAfterThePageIsLeftAreDropped() throws Exception {
        // Each of the three requests is made and its page left before the answer: the user
        // information, the invitation status behind the share button, and the confirmation behind
        // a redeemed code.
        leaveBeforeTheAnswer(main, server, "user/information", () -> open(main, R.id.nav_user));
        open(main, R.id.nav_earn);
        TestSupport.waitFor("empty list", () -> main.findViewById(R.id.txtNoItems).getVisibility() == View.VISIBLE);
        leaveBeforeTheAnswer(main, server, "invitations/status", () -> main.findViewById(R.id.btn_add_user).performClick());
        // The late invitations/status answer must not start the sharer screen for a page that is
        // gone.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The earn page is opened and filled again before each next request, so the button or code
        // dialog belongs to a live page.
        open(main, R.id.nav_earn);
        TestSupport.waitFor("empty list", () -> main.findViewById(R.id.txtNoItems).getVisibility() == View.VISIBLE);
        leaveBeforeTheAnswer(main, server, "invitations/confirm", () -> redeem("NOPE99"));
    }

    @Test
    public void deletingTheAccountRemovesItAndStartsTheRegistration() {
        // The token is read first so the log check at the end can look for it.
        String token = new SQLiteHandler(main).getUserDetails().get("user_token");
        openUser();
        deleteDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        // Cancel deletes nothing: after 100 ms of main-looper time the account still exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(server.accounts.containsKey(TestSupport.EMAIL));

        deleteDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Finishing MainActivity marks the end of the deletion flow, after which the server has no
        // account and no device left.
        TestSupport.waitFor("registration screen", () -> main.isFinishing());
        assertTrue(server.accounts.isEmpty());
        assertTrue(server.devices.isEmpty());
        assertEquals(RegistrationScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SessionManager(main).isLoggedIn());
        // The answer to the deletion is logged without the request's bearer token.
        assertTrue(ShadowLog.getLogsForTag("full ").stream().noneMatch(l -> l.msg.contains(token)));
    }

    @Test
    public void aRefusedDeletionKeepsTheAccount() {
        openUser();
        // The server no longer knows the account by the email the page shows: it answers 403.
        account().email = "moved@example.com";
        deleteDialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor("toast", () -> main.getString(R.string.unable_delete).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.accounts.containsKey(TestSupport.EMAIL));
        assertFalse(main.isFinishing());
        // Draining every started activity checks that none of them, in any order, is the
        // registration screen.
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            assertFalse(RegistrationScreen.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    ChangePassword changePassword() {
        openUser();
        main.findViewById(R.id.btnChangpwd).performClick();
        // The button starts ChangePassword through an intent; the test builds the screen itself
        // from that intent, as Robolectric does not launch it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangePassword.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChangePassword.class, intent).setup().get();
    }

    static void type(ChangePassword screen, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.change_password)).setText(password);
        ((EditText) screen.findViewById(R.id.change_conpassword)).setText(confirmation);
        // A click runs the validation at once; invalid input sets a field error and sends nothing,
        // as changePasswordRules checks.
        screen.findViewById(R.id.change_password_btn).performClick();
    }

    @Test
    public void changePasswordSetsTheNewPassword() {
        ChangePassword screen = changePassword();
        type(screen, "s3cret-pass", "s3cret-pass");
        // The server's stored password proves the request reached it with the new value.
        TestSupport.waitFor("password", () -> "s3cret-pass".equals(account().password));
        TestSupport.waitFor("answer", () -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changePasswordRules() {
        ChangePassword screen = changePassword();
        TextInputLayout first = screen.findViewById(R.id.change_password_hint);
        TextInputLayout second = screen.findViewById(R.id.change_conpassword_hint);
        // The lengths traced below put the allowed range at 8 to 32 characters: 7 and 33 are
        // refused with pass_character, 32 passes.
        type(screen, "", "abcdefgh");
        assertEquals(screen.getString(R.string.pass_notempty), String.valueOf(first.getError()));
        type(screen, "abcdefg", "abcdefg");
        assertEquals(screen.getString(R.string.pass_character), String.valueOf(first.getError()));
        // 26 letters plus 6 digits make max 32 characters long.
        String max = "abcdefghijklmnopqrstuvwxyz123456";
        type(screen, max + "7", max + "7");
        assertEquals(screen.getString(R.string.pass_character), String.valueOf(first.getError()));
        // A valid first field clears its error, and the mismatch is reported on the second field.
        type(screen, max, "abcdefgh");
        assertNull(first.getError());
        assertEquals(screen.getString(R.string.pass_missmatch), String.valueOf(second.getError()));
        // A 7-character confirmation gets the length message rather than the mismatch, so length
        // is checked first on the second field too.
        type(screen, max, "abcdefg");
        assertEquals(screen.getString(R.string.pass_character), String.valueOf(second.getError()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // None of the five submissions reached the server, and the account still has no password.
        assertFalse(TestSupport.sent(server).toString().contains("password/change"));
        assertNull(account().password);

        // The 32 characters pass; the server's error answer is toasted.
        server.userTokens.clear();
        // With userTokens cleared the server no longer accepts the session, so the 32-character
        // pair is sent and refused.
        type(screen, max, max);
        TestSupport.waitFor("error toast", () -> "Unauthenticated".equals(ShadowToast.getTextOfLatestToast()));
        // The passing length check left no error on the confirmation.
        assertNull(second.getError());
    }

    StandInServer.Account friend(String email, String code) {
        // Creates and registers an extra account that owns an invitation code, for the redeem
        // tests.
        StandInServer.Account a = new StandInServer.Account();
        a.email = email;
        a.personalCode = code;
        server.accounts.put(email, a);
        return a;
    }

    void redeem(String code) {
        main.findViewById(R.id.btnCode).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_invite_email)).setText(code);
        // The positive button sends the typed code; the dialog must be closed right after, before
        // any answer arrives.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertFalse(dialog.isShowing());
    }

    void waitToast(String text) {
        TestSupport.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void earnTrafficListsFriendsAndRedeemsACode() {
        friend("old@example.com", "OLD111");
        StandInServer.Account gone = friend("gone@example.com", "GONE11");
        account().friends.add("old@example.com");
        account().friends.add("gone@example.com");
        // Removing gone from the map while it stays in friends gives a linked friend the server no
        // longer has; it is still listed, as OFFLINE.
        server.accounts.remove(gone.email);
        StandInServer.Account other = friend("friend@example.com", "FRND22");

        open(main, R.id.nav_earn);
        // "2/2" counts both linked friends, including the removed one.
        TestSupport.waitFor("friends", () -> "2/2".equals(text(main, R.id.tv_earned_number)));
        ListView list = main.findViewById(R.id.lv_friends);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txtNoItems).getVisibility());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("gone@example.com", ((TextView) row.findViewById(R.id.tv_invited_email)).getText().toString());
        assertEquals("OFFLINE", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

        // The lower-case code is accepted for FRND22; both sides gain 50 MB and the friend links
        // back to this account.
        redeem("frnd22");
        waitToast("Code accepted: 50 MB more every day");
        assertEquals(50, account().bonus);
        assertEquals(50, other.bonus);
        assertTrue(other.friends.contains(TestSupport.EMAIL));
    }

    @Test
    public void redeemingAnInvalidOrAlreadyLinkedCodeIsRefused() {
        friend("friend@example.com", "FRND22");
        open(main, R.id.nav_earn);
        TestSupport.waitFor("empty list", () -> main.findViewById(R.id.txtNoItems).getVisibility() == View.VISIBLE);
        // With no friends the counter reads "0/0" and the empty-list text is shown.
        assertEquals("0/0", text(main, R.id.tv_earned_number));

        redeem("NOPE99");
        waitToast(main.getString(R.string.str_invalid_code));
        // Linking the friend directly makes the same valid code a duplicate, which is refused with
        // already_relation; no bonus is granted either time.
        account().friends.add("friend@example.com");
        redeem("FRND22");
        waitToast(main.getString(R.string.already_relation));
        assertEquals(0, account().bonus);
        assertEquals(0, server.accounts.get("friend@example.com").bonus);
    }

    @Test
    public void shareOpensTheSharerScreenWithTheInvitation() {
        open(main, R.id.nav_earn);
        main.findViewById(R.id.btn_add_user).performClick();
        // peek leaves the intent in the queue, so the following getNextStartedActivity can take
        // it.
        TestSupport.waitFor("sharer", () -> shadowOf(main).peekNextStartedActivity() != null
                && SharerScreen.class.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The expected invitation text is built from the account's personalCode.
        String message = "Get free VPN traffic with my invitation code " + account().personalCode;
        assertEquals(message, intent.getStringExtra("invite_msg"));

        SharerScreen sharer = Robolectric.buildActivity(SharerScreen.class, intent).setup().get();
        assertEquals(message, ((EditText) sharer.findViewById(R.id.edtCopyLink)).getText().toString());
        sharer.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) sharer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(message, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(sharer.getString(R.string.str_copied), ShadowToast.getTextOfLatestToast());
        // Each of the four share buttons opens a chooser around an ACTION_SEND intent carrying the
        // same text.
        for (int id : new int[]{R.id.share1, R.id.share2, R.id.share3, R.id.share4}) {
            sharer.findViewById(id).performClick();
            Intent chooser = shadowOf(sharer).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(message, send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
