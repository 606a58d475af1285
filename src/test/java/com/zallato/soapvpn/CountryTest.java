/*
 * Runs MainActivity, whose first page is FragmentCountry, under Robolectric against StandInServer
 * to check the VPN country list built from the profile zip, connecting and switching countries,
 * the daily traffic limit, the subscription purchase, the five-minute refresh with its 402 and 300
 * answers, and the direct traffic and reward calls. Tests steer the server by changing its fields,
 * some inside synchronized (server) blocks, then advance the paused main looper with idle and wait
 * with TestSupport.waitFor for answers that arrive from other threads. FragmentCountry and
 * MainActivity expose static views and fields, which the tests read directly.
 */
package com.zallato.soapvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zallato.soapvpn.Fragment.FragmentCountry;
import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.helper.SQLiteHandler;
import com.zallato.soapvpn.model.CountryListPojo;
import com.zallato.soapvpn.utils.Utils;
import com.zallato.soapvpn.utils.api.Server;
import com.zallato.soapvpn.utils.iap.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.TreeSet;

import de.blinkt.openvpn.DisconnectVPNActivity;
import de.blinkt.openvpn.core.VpnStatus;
import standin.StandInServer;

/** The VPN country screen (FragmentCountry in MainActivity) and the traffic and reward calls. */
@RunWith(RobolectricTestRunner.class)
public class CountryTest {

    private StandInServer server;
    private Application app;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        TestSupport.signIn(app);
        // counter is static and outlives one activity, so it is reset here, and before each later
        // start, to behave like a new process.
        FragmentCountry.counter = 0;
    }

    /** Starts MainActivity (the country screen first) and waits until the profiles are listed. */
    private void start(int rows) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.country_recycler);
        // Rows are ready only once the profiles are unpacked and the adapter built, which happens
        // after the network answers.
        waitRows(rows);
    }

    private void waitRows(int rows) {
        TestSupport.waitFor(rows + " countries", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // The extra idle lets the RecyclerView lay out its children so getChildAt works in tapRow.
        idle(Duration.ofMillis(50));
    }

    private void tapRow(int i) {
        // i is a child index among the laid-out rows, which equals the adapter position only while
        // the list is not scrolled.
        list.getChildAt(i).findViewById(R.id.recycler_view_item_select).performClick();
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private TreeSet<String> storedCodes() {
        // A TreeSet sorts the stored codes, so the comparison does not depend on database order.
        TreeSet<String> codes = new TreeSet<>();
        for (CountryListPojo c : new SQLiteHandler(app).getCountry()) codes.add(c.getCountryCode());
        return codes;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void broadcastTraffic(String mb) {
        // Delivers a usage figure in megabytes, as a string under data_val, to the receiver
        // registered for the "GCMDataReceiver" action.
        app.sendBroadcast(new Intent("GCMDataReceiver").putExtra("data_val", mb));
        idle(Duration.ofMillis(50));
    }

    @Test
    public void countryListComesFromTheProfileZip() {
        start(6);
        assertTrue(TestSupport.sent(server).toString().contains("api GET vpn/profiles.zip"));
        // Six stored nations are shown; France heads the list ahead of Germany even though DE
        // sorts before FR, so rows are not in code order.
        assertEquals("[DE, FR, IT, JP, NL, US]", storedCodes().toString());
        assertEquals("France", ((TextView) list.getChildAt(0).findViewById(R.id.country_list)).getText());
        assertEquals("Germany", ((TextView) list.getChildAt(1).findViewById(R.id.country_list)).getText());
    }

    @Test
    public void locationShowsTheServersCountryAndIp() {
        server.country = "Spain";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The location text follows the server's country field.
        TestSupport.waitFor("location", () -> FragmentCountry.getlocation.getText().toString().equals("Spain"));
        assertEquals("127.0.0.1", FragmentCountry.getip.getText().toString());
    }

    private void openPage(int item) {
        activity.navigationView.getMenu().performIdentifierAction(item, 0);
        idle(Duration.ofMillis(50));
    }

    private String notice() {
        // Notification id 2 carries the current-location text checked after each connect.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** A tap connects; a tap on another country asks first, then switches; the screen reopens "Encrypted". */
    @Test
    public void tapOnACountryConnectsAndAnotherSwitchesToIt() {
        start(6);
        // Child 1 is Germany, as countryListComesFromTheProfileZip shows; the tap connects at
        // once, with no prompt.
        tapRow(1);
        assertTrue(VpnStatus.isVPNActive());
        assertTrue(FragmentCountry.soap_on_off.isChecked());
        assertTrue(MainActivity.onoffswitch.isChecked());
        assertEquals("DE", Utils.getInstance(app).getString("pref_country_code"));
        assertEquals("Your current location is Germany", notice());

        // With a connection up, a tap on another row first asks through a dialog and only switches
        // once its positive button is pressed.
        tapRow(0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("You are switching to new location!", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("FR", Utils.getInstance(app).getString("pref_country_code"));
        assertEquals("Your current location is France", notice());

        // Leaving for the help page and coming back rebuilds the screen, which must read the
        // connected state again.
        openPage(R.id.nav_help);
        openPage(R.id.nav_country);
        assertEquals(app.getString(R.string.str_encrypt), FragmentCountry.secureandunsecure.getText().toString());
        assertTrue(FragmentCountry.soap_on_off.isChecked());
    }

    @Test
    public void toggleDisconnects() {
        // Marking the VPN active before start makes the screen open connected, with the switch on.
        VpnStatus.setVPNActive(true);
        start(6);
        assertTrue(MainActivity.onoffswitch.isChecked());
        FragmentCountry.soap_on_off.performClick();
        Intent disconnect = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DisconnectVPNActivity.class.getName(), disconnect.getComponent().getClassName());
        // Building the disconnect activity performs the disconnect itself, leaving VpnStatus
        // inactive.
        Robolectric.buildActivity(DisconnectVPNActivity.class, disconnect).setup();
        assertFalse(VpnStatus.isVPNActive());
        shadowOf(activity).receiveResult(disconnect, Activity.RESULT_OK, null);
        // Right after the result the switch is still on; the UI only follows after the 500 ms idle
        // below.
        assertTrue(MainActivity.onoffswitch.isChecked());
        idle(Duration.ofMillis(500));
        assertFalse(MainActivity.onoffswitch.isChecked());
        assertFalse(FragmentCountry.soap_on_off.isChecked());
        assertEquals(app.getString(R.string.str_uncrypt), FragmentCountry.secureandunsecure.getText().toString());
        RecyclerView.Adapter<?> rows = list.getAdapter();
        // Two more seconds give any reload a chance to swap the adapter; it must stay the same
        // instance.
        idle(Duration.ofSeconds(2));
        assertSame(rows, list.getAdapter()); // the check after the disconnect is not repeated
    }

    /** Turning off after a switch keeps the country last tapped for the next start. */
    @Test
    public void toggleOffKeepsTheCountryLastTapped() {
        start(6);
        tapRow(1);
        idle(Duration.ofMillis(50));
        tapRow(0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        FragmentCountry.soap_on_off.performClick();
        // The profile name follows the pattern soapvpn_<code>.ovpn, here FR from the last
        // confirmed switch.
        assertEquals("soapvpn_FR.ovpn", FragmentCountry.vpnname);
    }

    /**
     * The daily limit is 100 MB plus the invitation bonus as a number (issue 8); the cut-off turns
     * both switches off, and leaving the screen afterwards does not crash; a later start refuses while
     * the backend answers 402 and connects again once it counts usage under the limit.
     */
    @Test
    public void usageLimitCountsTheBonus() {
        // The bonus is stored as text, "50", and added as a number: the limit is 100 + 50 = 150
        // MB.
        Utils.getInstance(app).setString("pref_bonus_code", "50");
        StandInServer.Account account = server.accounts.get(TestSupport.EMAIL);
        VpnStatus.setVPNActive(true);
        start(6);
        // 140 MB stays under 150, so the connection is kept and nothing is started.
        broadcastTraffic("140");
        assertTrue(VpnStatus.isVPNActive());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // 160 MB exceeds 150: the VPN goes down and the disconnect activity is started for a
        // result.
        broadcastTraffic("160");
        assertFalse(VpnStatus.isVPNActive());
        Intent disconnect = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DisconnectVPNActivity.class.getName(), disconnect.getComponent().getClassName());
        Robolectric.buildActivity(DisconnectVPNActivity.class, disconnect).setup();
        shadowOf(activity).receiveResult(disconnect, Activity.RESULT_OK, null);
        idle(Duration.ofMillis(500));
        assertFalse(MainActivity.onoffswitch.isChecked());
        assertFalse(FragmentCountry.soap_on_off.isChecked());
        // While over the limit, a tap on a row toasts limit_exceeded instead of connecting.
        tapRow(0);
        assertEquals(app.getString(R.string.limit_exceeded), ShadowToast.getTextOfLatestToast());
        assertFalse(VpnStatus.isVPNActive());
        openPage(R.id.nav_help);
        // Leaving the page and running a second of queued work must not throw after the cut-off.
        idle(Duration.ofSeconds(1));

        synchronized (server) {
            // Changed under the server's monitor, like the other writes to its fields while it may
            // be answering.
            account.usedMb = 160;
        }
        FragmentCountry.counter = 0; // a later start is a new process
        start(6);
        // A restart with 160 MB used gets 402 from the server, which hides the list; the switch
        // then refuses too.
        TestSupport.waitFor("402", () -> list.getVisibility() == View.GONE);
        ShadowToast.reset();
        FragmentCountry.soap_on_off.performClick();
        assertEquals(app.getString(R.string.limit_exceeded), ShadowToast.getTextOfLatestToast());
        assertFalse(VpnStatus.isVPNActive());

        synchronized (server) {
            account.usedMb = 0;
        }
        FragmentCountry.counter = 0;
        // At 0 MB used, a new start lists the rows and a tap connects again.
        start(6);
        tapRow(1);
        assertTrue(VpnStatus.isVPNActive());
        assertEquals("DE", Utils.getInstance(app).getString("pref_country_code"));
    }

    @Test
    public void subscriptionOnlyWhenPaid() {
        start(6);
        TextView unlimited = activity.findViewById(R.id.txtClickUnlimited);
        unlimited.performClick();
        idle(Duration.ofMillis(50));
        // Without a paid answer from billing, the tap only toasts and nothing is posted to the
        // server.
        assertEquals("Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.payments.isEmpty());
        assertEquals(app.getString(R.string.str_clic_unlimited), unlimited.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relUsage).getVisibility());

        // answerPaidForTest sets the order id the next purchase returns; it is sent as
        // transaction_id with ispaid "1".
        IabHelper.answerPaidForTest("GPA.test-order");
        unlimited.performClick();
        TestSupport.waitFor("unlimited", () -> text(R.id.totalmbshow).equals("/UNLIMITED"));
        Map<String, Object> payment = server.payments.get(0);
        assertEquals("GPA.test-order", payment.get("transaction_id"));
        assertEquals("1", payment.get("ispaid"));
        assertTrue(Utils.getInstance(app).getBoolean("pref_subcrbtion"));
        assertEquals(app.getString(R.string.str_unlimited), unlimited.getText().toString());
        // A subscription stores pref_subcrbtion, shows UNLIMITED and hides the usage row.
        assertEquals(View.GONE, activity.findViewById(R.id.relUsage).getVisibility());
    }

    /** 402 at the five-minute refresh: over the limit without subscription; the refresh after it runs again. */
    @Test
    public void overTheLimitHidesTheList() {
        start(6);
        assertEquals("0.0 MB", text(R.id.totalusage));
        // setUp sets no bonus, so 120 MB exceeds the plain 100 MB limit.
        server.accounts.get(TestSupport.EMAIL).usedMb = 120;
        // Advancing the main looper by five minutes fires the periodic refresh that asks the
        // server again.
        idle(Duration.ofMinutes(5));
        TestSupport.waitFor("402", () -> list.getVisibility() == View.GONE);
        // Over the limit, the usage shows the limit, 100 MB, not the 120 MB used.
        assertEquals("100 MB", text(R.id.totalusage));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.country_vpn_days_left).getVisibility());
        synchronized (server) {
            server.accounts.get(TestSupport.EMAIL).usedMb = 0;
        }
        idle(Duration.ofMinutes(5));
        // A refresh still runs after the 402, and with usage back at 0 the text returns to "0.0
        // MB".
        TestSupport.waitFor("the next refresh", () -> text(R.id.totalusage).equals("0.0 MB"));
    }

    /** 300: the device has moved to another account. */
    @Test
    public void answer300ShowsTheDefaultUsage() {
        // The device record now points at another account; the usage then shows the default 100
        // MB.
        server.devices.get(TestSupport.DEVICE_ID).email = "other@example.com";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor("300", () -> text(R.id.totalusage).equals("100 MB"));
    }

    @Test
    public void nationDroppedByTheServerDisappears() {
        start(6);
        server.nations.remove("JP");
        // A new vpnTimestamp tells the refresh that the profiles changed, so the zip is fetched
        // again without JP.
        server.vpnTimestamp = "1700000001";
        idle(Duration.ofMinutes(5));
        waitRows(5);
        assertEquals("[DE, FR, IT, NL, US]", storedCodes().toString());
    }

    /** A profile download that fails is not repeated at once; the next refresh fetches the profiles. */
    @Test
    public void failedProfileDownloadWaitsForTheNextRefresh() throws Exception {
        start(6);
        synchronized (server) {
            server.nations.remove("JP");
            server.vpnTimestamp = "1700000001";
            server.zipUrl = "http://127.0.0.1:1/vpn/profiles.zip"; // nothing listens there
        }
        idle(Duration.ofMinutes(5));
        // The first failure is logged once the refresh tries the unreachable zipUrl.
        TestSupport.waitFor("a failed download", () -> failedDownloads() > 0);
        // About 200 ms of both real time and looper time pass; the count staying at 1 shows there
        // is no immediate retry.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            idle(Duration.ofMillis(20));
        }
        assertEquals(1, failedDownloads());
        synchronized (server) {
            // Clearing zipUrl lets the next refresh download the profiles from the server, giving
            // five rows.
            server.zipUrl = null;
        }
        idle(Duration.ofMinutes(5));
        waitRows(5);
    }

    private long failedDownloads() {
        // Each failed download logs one line under the FragmentCountry tag with this prefix.
        return ShadowLog.getLogsForTag("FragmentCountry").stream().filter(l -> l.msg.startsWith("downloadzip -> onFailure")).count();
    }

    /** Rows rebuilt before a profile is unpacked (no folder yet, then an empty one) list none until the zip comes. */
    @Test
    public void rowRebuildWithoutProfiles() {
        // extra_type_row "2" asks the screen to rebuild its rows from the unpacked profiles.
        Intent rebuild = new Intent("GCMDataReceiver").putExtra("extra_type_row", "2");
        synchronized (server) { // the stand-in answers once the rows were rebuilt
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The first rebuild runs with no soapvpn folder under filesDir; mkdirs returning true
            // proves the folder did not exist.
            app.sendBroadcast(rebuild);
            idle(Duration.ofMillis(50));
            assertTrue(new File(app.getFilesDir(), "soapvpn").mkdirs());
            // The second rebuild runs with the folder present but empty; neither may fail.
            app.sendBroadcast(rebuild);
            idle(Duration.ofMillis(50));
        }
        list = activity.findViewById(R.id.country_recycler);
        // After the block releases the server, the zip arrives and all six rows are listed.
        waitRows(6);
    }

    @Test
    public void postTrafficUpdateStoresTheTimestamp() {
        // The direct call returns true while under the limit and stores the answer's vpn_timestamp
        // locally.
        assertTrue(Server.MainActivity.postTrafficUpdate(app));
        assertEquals("1700000000", new SQLiteHandler(app).getVpnTimestamp());
        server.accounts.get(TestSupport.EMAIL).usedMb = 200;
        // At 200 MB the call returns false and a toast is posted to the main looper, which shows
        // once it is idled.
        assertFalse(Server.MainActivity.postTrafficUpdate(app));
        idle(Duration.ofMillis(50));
        assertEquals("Traffic limit exceeded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardIsReported() throws Exception {
        // execute runs the call synchronously on the test thread; the status goes from "0" to "1"
        // once a video reward is reported.
        assertEquals("0", ApiUrl.callHasReward(app, "video").execute().body().getStatus());
        assertTrue(ApiUrl.callReward(app, "video").execute().isSuccessful());
        assertEquals("1", ApiUrl.callHasReward(app, "video").execute().body().getStatus());
    }
}
