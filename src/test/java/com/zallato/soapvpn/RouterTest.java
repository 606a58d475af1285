/*
 * Tests the router pages behind the drawer's router item and the Router helper's response checks
 * and parsing. setUp clears the static Router.router and Router.routerInit, so one test's router
 * cannot carry into the next. Tests shape server.router, the router answering "lan" requests, and
 * server.routers, known only to the backend, then open the list and drive the VPN, security and
 * Wi-Fi pages. They check server state, toasts, the preferences read through Utils and the request
 * log, whose entries start with "lan" or "api", a method and a path. The last tests build
 * RouterSoapvpnModel and RouterInfoModel directly.
 */
package com.zallato.soapvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zallato.soapvpn.Fragment.FragmentWebView;
import com.zallato.soapvpn.Fragment.router.FragmentRouterAssociation;
import com.zallato.soapvpn.Fragment.router.FragmentRouterBackup;
import com.zallato.soapvpn.Fragment.router.FragmentRouterSecurity;
import com.zallato.soapvpn.Fragment.router.FragmentRouterVpn;
import com.zallato.soapvpn.Fragment.router.FragmentRouterWiFi;
import com.zallato.soapvpn.model.router.RouterInfoModel;
import com.zallato.soapvpn.model.router.RouterSoapvpnModel;
import com.zallato.soapvpn.utils.Utils;
import com.zallato.soapvpn.utils.api.Router;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    private static final String ROUTER_TOKEN = "routertoken0123456789";
    private StandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        Router.router = null;
        Router.routerInit = null;
        TestSupport.signIn(RuntimeEnvironment.getApplication());
    }

    /** A router already initialized, with this phone associated to it. */
    private void associated() {
        // init 0 marks the router as initialized; the initialization test starts from the default,
        // 1, and sees 0 afterwards.
        server.router.init = 0;
        server.router.adminEmail = TestSupport.EMAIL;
        server.router.adminPassword = "admin123";
        // The router's devices map goes from device id to the token issued to it, so this entry
        // associates the phone.
        server.router.devices.put(TestSupport.DEVICE_ID, ROUTER_TOKEN);
    }

    /** MainActivity once its country list is loaded, then the drawer's router item. */
    private void openRouters() {
        // Builds MainActivity on first use only, so tests that called start() earlier keep their
        // activity.
        if (activity == null) start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_router, 0);
        // Idling the main looper runs the fragment transaction the menu action posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity counts as ready once the country list has stored pref_country_code.
        TestSupport.waitFor("countries", () -> pref("pref_country_code") != null);
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void await(Class<?> screen) {
        TestSupport.waitFor(screen.getSimpleName(), () -> screen.isInstance(screen()));
    }

    private void click(int id) {
        view(id).performClick();
    }

    /** Clicks, then waits until the stand-in's router state shows the change, and the answer is shown. */
    private void clickAndWait(View v, String what, BooleanSupplier done) {
        // The request count before the click, together with the toast reset, makes the wait need a
        // new request and a new toast on top of the server change.
        int before = TestSupport.sent(server).size();
        ShadowToast.reset();
        v.performClick();
        TestSupport.waitFor(what, () -> done.getAsBoolean() && TestSupport.sent(server).size() > before
                && ShadowToast.getTextOfLatestToast() != null);
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private CharSequence error(int layout) {
        return ((TextInputLayout) view(layout)).getError();
    }

    /** The row of a list that shows this text, laid out as on screen. */
    private View row(int list, String text) {
        ListView l = (ListView) view(list);
        // ListView makes child rows only once laid out, so it is measured exactly at 480 × 2000
        // and laid out before its children are read.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 2000);
        for (int i = 0; i < l.getChildCount(); i++) {
            View r = l.getChildAt(i);
            // A row matches on its router, nation or host name, so one helper serves all three
            // lists.
            for (int id : new int[]{R.id.routerName, R.id.vpnNationName, R.id.hostName}) {
                TextView t = r.findViewById(id);
                if (t != null && text.equals(t.getText().toString())) return r;
            }
        }
        throw new AssertionError("no row " + text + " in " + l.getChildCount());
    }

    private boolean sent(String request) {
        // Matches on the start of a log entry, so "lan POST vpn" covers every vpn path. A trailing
        // space, as in "api GET router/SVR-000002 ", keeps longer paths such as ".../host" out.
        return TestSupport.sent(server).stream().anyMatch(r -> r.startsWith(request));
    }

    private String pref(String key) {
        return Utils.getInstance(activity).getString(key);
    }

    /** Whether the device log shows this text. */
    private static boolean logged(String text) {
        // Looks in both tag and message; String.valueOf turns a null message into "null" rather
        // than throwing.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.tag.contains(text) || String.valueOf(l.msg).contains(text));
    }

    /** The class and variation of an input field's type. */
    private int inputClass(int id) {
        // Masking keeps only the class and variation, so flags such as multi-line do not affect
        // the comparison; a password field gives TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD.
        return ((EditText) view(id)).getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
    }

    @Test
    public void routerListShowsTheLanRouterAndTheBackendOnesAndOpensTheTappedOne() {
        associated();
        // Two more routers, known only to the backend; it lists the LAN one too, which the app shows once.
        for (String n : new String[]{"2", "3"}) {
            // The backend routers are SVR-000002 "Remote-2" and SVR-000003 "Remote-3", both
            // already associated with this phone through ROUTER_TOKEN.
            StandInServer.RouterState r = new StandInServer.RouterState("SVR-00000" + n, "Remote-" + n);
            r.init = 0;
            r.devices.put(TestSupport.DEVICE_ID, ROUTER_TOKEN);
            synchronized (server) {
                server.routers.add(r);
            }
        }
        // The LAN router, SVR-000001 named SOAPVPN-0001, is labelled "(LAN)" and becomes active
        // with type "local".
        assertEquals("SVR-000001 local", openRouter("SOAPVPN-0001 (LAN)"));
        // The count is 3, not 4: the backend also lists the LAN router, but it is counted once.
        assertEquals(3, Utils.getInstance(activity).getInt("router_count"));
        assertTrue(sent("lan GET info"));
        // Back shows the list again, with its three rows.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ListView) view(R.id.routerListContainer)).getAdapter().getCount());
        assertEquals("SVR-000002 remote", openRouter("Remote-2"));
        // A backend router is read through the API by its identifier, not over the LAN.
        assertTrue(sent("api GET router/SVR-000002 "));
        assertEquals("SVR-000003 remote", openRouter("Remote-3"));
        assertTrue(sent("api GET router/SVR-000003 "));

        // No router on the LAN and none on the backend: the router page is shown instead.
        synchronized (server) {
            // With the LAN router off and no backend router associated, the list has nothing to
            // show.
            server.router.onLan = false;
            server.routers.forEach(r -> r.devices.clear());
        }
        openRouters();
        await(FragmentWebView.class);
        // The router page shown instead is a FragmentWebView with web_type "0".
        assertEquals("0", screen().getArguments().getString("web_type"));
    }

    /** Taps a row of the drawer's router list (three rows): its VPN page opens; the active router's identifier and type. */
    private String openRouter(String row) {
        openRouters();
        // The adapter is set only after the routers arrive, so the test waits for it before
        // counting rows.
        TestSupport.waitFor("router list", () -> ((ListView) view(R.id.routerListContainer)).getAdapter() != null);
        assertEquals(3, ((ListView) view(R.id.routerListContainer)).getAdapter().getCount());
        row(R.id.routerListContainer, row).performClick();
        await(FragmentRouterVpn.class);
        // The title is the row's name without " (LAN)" followed by " - Vpn".
        assertEquals(row.replace(" (LAN)", "") + " - Vpn", activity.getTitle().toString());
        // Returns the active router's identifier and type, for example "SVR-000002 remote".
        return Router.getActiveRouter(activity).get("identifier") + " " + Router.getActiveRouter(activity).get("type");
    }

    @Test
    public void uninitializedRouterIsInitializedWithTheAdminEmailAndPassword() {
        openRouters();
        await(FragmentRouterAssociation.class);
        assertEquals("Router Initialization", activity.getTitle().toString());
        // The admin email is prefilled with the signed-in account's email.
        assertEquals(TestSupport.EMAIL, ((EditText) view(R.id.router_admin_email)).getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, inputClass(R.id.router_admin_email));
        assertEquals("Initialize", ((TextView) view(R.id.router_admin_submit)).getText().toString());

        // The form's rules: a valid email, a password of 5 characters at least, the same confirmation.
        type(R.id.router_admin_email, "not-an-email");
        click(R.id.router_admin_submit);
        assertEquals("Enter a valid email", error(R.id.router_admin_email_layout).toString());
        type(R.id.router_admin_email, "admin@example.com");
        type(R.id.router_admin_password, "abcd");
        click(R.id.router_admin_submit);
        assertEquals("Password too short (min length: 5)", error(R.id.router_admin_password_layout).toString());
        // The password has a trailing space, yet the later "secret123" confirmation matches and
        // the server stores "secret123", so the password is trimmed before it is compared and
        // sent.
        type(R.id.router_admin_password, "secret123 ");
        type(R.id.router_admin_password_confirmation, "secret124");
        click(R.id.router_admin_submit);
        assertEquals("Passwords don't match", error(R.id.router_admin_password_confirmation_layout).toString());
        // After the refused submits, idling finds no associate request, and the router is still
        // uninitialized.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.sent(server).stream().noneMatch(r -> r.contains("associate")));
        assertEquals(1, server.router.init);

        type(R.id.router_admin_password_confirmation, "secret123");
        // The confirmation error clears when the text changes, before any click.
        assertNull(error(R.id.router_admin_password_confirmation_layout));
        click(R.id.router_admin_submit);
        await(FragmentRouterVpn.class);
        assertEquals(0, server.router.init);
        assertEquals("secret123", server.router.adminPassword);
        assertEquals(TestSupport.EMAIL, server.router.adminEmail);
        // The token the router issued to this phone is stored as local_router_token, and
        // active_router_init becomes "0".
        assertEquals(server.router.devices.get(TestSupport.DEVICE_ID), pref("local_router_token"));
        assertEquals("0", pref("active_router_init"));
    }

    @Test
    public void initializedRouterIsAssociatedWithItsPasswordAndAWrongOneIsRefused() {
        associated();
        // The router is initialized but does not know this phone, so the association form is
        // shown.
        server.router.devices.clear();
        openRouters();
        await(FragmentRouterAssociation.class);
        assertEquals("Router Association", activity.getTitle().toString());
        // In association mode the email and confirmation fields are INVISIBLE, which keeps their
        // space in the layout.
        assertEquals(View.INVISIBLE, view(R.id.routerAdminEmail).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.routerAdminPasswordConfirmation).getVisibility());

        type(R.id.router_admin_password, "wrong-password");
        click(R.id.router_admin_submit);
        TestSupport.waitFor("refusal", () -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen() instanceof FragmentRouterAssociation);
        // A wrong password associates nothing and leaves the form open.
        assertTrue(server.router.devices.isEmpty());

        type(R.id.router_admin_password, "admin123");
        click(R.id.router_admin_submit);
        await(FragmentRouterVpn.class);
        assertNotNull(server.router.devices.get(TestSupport.DEVICE_ID));
        assertEquals(server.router.devices.get(TestSupport.DEVICE_ID), pref("local_router_token"));
    }

    @Test
    public void routerVpnIsTurnedOnAndOffWithANationPauseAndRandomOnTheRouter() {
        associated();
        openRouters();
        await(FragmentRouterVpn.class);
        ToggleButton onOff = (ToggleButton) view(R.id.soap_on_off);
        assertFalse(onOff.isChecked());

        // On without a chosen nation: one of the router's nations at random.
        clickAndWait(onOff, "vpn on", () -> !server.router.vpnNation.isEmpty());
        assertTrue(server.nations.containsKey(server.router.vpnNation));
        assertTrue(onOff.isChecked());

        // Tapping a nation row switches to it, on the router and in the app's Router.router.
        clickAndWait(row(R.id.routerVpnsListContainer, "France"), "nation", () -> "FR".equals(server.router.vpnNation));
        assertEquals("VPN enabled: FR", ShadowToast.getTextOfLatestToast());
        assertEquals("FR", Router.router.getVpnNation());

        clickAndWait(onOff, "vpn off", () -> server.router.vpnNation.isEmpty());
        assertFalse(onOff.isChecked());

        // Pause is a toggle: the third click below resumes it.
        clickAndWait(view(R.id.routerVpnPause), "pause", () -> server.router.vpnPause);
        assertEquals("VPN paused", ShadowToast.getTextOfLatestToast());
        clickAndWait(view(R.id.routerVpnRandom), "random", () -> server.router.vpnRandom);
        assertEquals("Random VPN on", ShadowToast.getTextOfLatestToast());
        clickAndWait(view(R.id.routerVpnPause), "resume", () -> !server.router.vpnPause);
        // Everything went over the LAN; nothing was sent as "api POST router/".
        assertTrue(sent("lan POST vpn/pause") && sent("lan POST vpn/random") && !sent("api POST router/"));
    }

    /** The router has no nation yet, so the list is still loading: the toggle stays off. */
    @Test
    public void routerVpnToggleBeforeTheNationsHaveLoadedStaysOff() {
        associated();
        start();
        synchronized (server) {
            // Nations are cleared after start(), so the country list has already loaded but the
            // router has no nations.
            server.nations.clear();
        }
        openRouters();
        await(FragmentRouterVpn.class);
        ToggleButton onOff = (ToggleButton) view(R.id.soap_on_off);
        // With no nations the toggle goes back to off and no vpn request is sent.
        onOff.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(onOff.isChecked());
        assertFalse(sent("lan POST vpn"));
    }

    /** The router menu is left before the router's info arrives, which then changes nothing. */
    @Test
    public void routerMenuLeftBeforeItsRouterArrives() {
        associated();
        start();
        Utils u = Utils.getInstance(activity);
        // These preferences give the backup page a LAN router to query without going through the
        // list.
        u.setString("active_router_identifier", "SVR-000001");
        u.setString("local_router_identifier", "SVR-000001");
        u.setString("local_router_token", ROUTER_TOKEN);
        Fragment menu = new FragmentRouterBackup();
        // Adding and then removing the page with commitNow leaves it gone before the router's
        // answer is delivered.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, menu).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(menu).commitNow();
        // The router's answer is read (it makes Router.router), then handed to the main thread.
        TestSupport.waitFor("router info", () -> Router.router != null);
        int[] idled = {0};
        // The condition is true only on its eleventh evaluation, so waitFor runs several rounds
        // while the delivery reaches the removed page; passing means nothing threw.
        TestSupport.waitFor("its delivery", () -> ++idled[0] > 10);
        assertTrue(sent("lan GET info"));
    }

    @Test
    public void routerSecuritySwitchMovesAHostBetweenTheRoutersLists() {
        associated();
        openRouters();
        await(FragmentRouterVpn.class);
        click(R.id.routerSecurity);
        await(FragmentRouterSecurity.class);
        // The security title is the router's name followed by " - Security".
        assertEquals("SOAPVPN-0001 - Security", activity.getTitle().toString());
        Switch laptop = row(R.id.routerHostsListContainer, "laptop").findViewById(R.id.hostAllowed);
        Switch phone = row(R.id.routerHostsListContainer, "phone").findViewById(R.id.hostAllowed);
        // A checked switch means WHITELIST: the laptop starts allowed and the phone does not.
        assertTrue(laptop.isChecked());
        assertFalse(phone.isChecked());

        // Unchecking the laptop moves host AA:BB:CC:00:00:01 to BLACKLIST on the router.
        clickAndWait(laptop, "blacklisted", () -> "BLACKLIST".equals(server.router.hosts.get("AA:BB:CC:00:00:01").get("list")));
        assertEquals("Host moved to BLACKLIST", ShadowToast.getTextOfLatestToast());
        clickAndWait(phone, "whitelisted", () -> "WHITELIST".equals(server.router.hosts.get("AA:BB:CC:00:00:02").get("list")));
        assertTrue(sent("lan POST security") && !sent("api POST router/"));

        // A move the router refuses (it no longer knows this phone) leaves the host on its list.
        synchronized (server) {
            // Once the router forgets this phone, it refuses the next move.
            server.router.devices.clear();
        }
        phone.performClick();
        // After the refusal the app goes back to the VPN page, and the phone stays on WHITELIST
        // both on the router and in Router.router.
        await(FragmentRouterVpn.class);
        assertEquals("WHITELIST", server.router.hosts.get("AA:BB:CC:00:00:02").get("list"));
        assertEquals("WHITELIST", Router.router.getHosts().get(1).list);
    }

    @Test
    public void routerWifiSavesSsidAndPasswordOnTheRouterOnlyWhenValid() {
        associated();
        openRouters();
        await(FragmentRouterVpn.class);
        click(R.id.routerWifi);
        await(FragmentRouterWiFi.class);
        // The form starts with the router's current SSID and Wi-Fi password.
        assertEquals("SOAPVPN-0001", ((EditText) view(R.id.router_wifi_ssid)).getText().toString());
        assertEquals("changeme1", ((EditText) view(R.id.router_wifi_password)).getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, inputClass(R.id.router_wifi_ssid));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, inputClass(R.id.router_wifi_password));

        type(R.id.router_wifi_ssid, "");
        click(R.id.router_wifi_submit);
        // An empty SSID is refused with a minimum of 1.
        assertEquals("SSID too short (min length: 1)", error(R.id.router_wifi_ssid_layout).toString());
        // The spaces around the SSID are trimmed, so the router stores "HomeNet" and the title
        // becomes the new SSID.
        type(R.id.router_wifi_ssid, " HomeNet ");
        type(R.id.router_wifi_password, "1234567");
        click(R.id.router_wifi_submit);
        // Seven characters are refused, and eight are accepted below.
        assertEquals("Password too short (min length: 8)", error(R.id.router_wifi_password_layout).toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.sent(server).stream().noneMatch(r -> r.contains("wifi")));

        type(R.id.router_wifi_password, "12345678");
        clickAndWait(view(R.id.router_wifi_submit), "wifi", () -> "HomeNet".equals(server.router.ssid));
        assertEquals("12345678", server.router.wifiPassword);
        assertEquals("WiFi settings updated", ShadowToast.getTextOfLatestToast());
        assertEquals("HomeNet", activity.getTitle().toString());
        assertTrue(sent("lan POST wifi") && !sent("api POST router/"));
        // The new Wi-Fi password is not written to the log.
        assertFalse(logged("12345678"));
    }

    @Test
    public void routerOffTheLanIsManagedThroughTheBackend() {
        associated();
        // Off the LAN, the router is found through the backend and becomes active with type
        // "remote".
        server.router.onLan = false;
        openRouters();
        await(FragmentRouterVpn.class);
        assertEquals("remote", Router.getActiveRouter(activity).get("type"));
        assertTrue(sent("api GET router/SVR-000001 "));

        clickAndWait(row(R.id.routerVpnsListContainer, "Germany"), "nation", () -> "DE".equals(server.router.vpnNation));
        // Choosing a nation also turns the VPN toggle on.
        assertTrue(((ToggleButton) view(R.id.soap_on_off)).isChecked());
        clickAndWait(view(R.id.routerVpnPause), "pause", () -> server.router.vpnPause);
        clickAndWait(view(R.id.routerVpnRandom), "random", () -> server.router.vpnRandom);

        click(R.id.routerSecurity);
        await(FragmentRouterSecurity.class);
        Switch phone = row(R.id.routerHostsListContainer, "phone").findViewById(R.id.hostAllowed);
        clickAndWait(phone, "host", () -> "WHITELIST".equals(server.router.hosts.get("AA:BB:CC:00:00:02").get("list")));

        click(R.id.routerWifi);
        await(FragmentRouterWiFi.class);
        type(R.id.router_wifi_ssid, "Remote");
        clickAndWait(view(R.id.router_wifi_submit), "wifi", () -> "Remote".equals(server.router.ssid));
        assertTrue(sent("api POST router/SVR-000001/host") && sent("api POST router/SVR-000001/wifi"));
        // Besides "lan POST soapvpn" requests, nothing went over the LAN: the nation, pause,
        // random, host and Wi-Fi changes all went through the API.
        assertTrue(TestSupport.sent(server).stream().noneMatch(r -> r.startsWith("lan") && !r.startsWith("lan POST soapvpn")));
    }

    @Test
    public void validateRouterResponseTakesOnlyAnswersBelow400WithTheSoapvpnNonce() {
        Context c = RuntimeEnvironment.getApplication();
        Utils u = Utils.getInstance(c);
        // An answer with the SOAPVPN nonce is returned as is, and its identifier, name and token
        // are stored.
        RouterSoapvpnModel ok = model("SOAPVPN", "SVR-1234", "Home", "token-0123456");
        assertSame(ok, Router.validateRouterResponse(Response.success(ok), c, "t"));
        assertEquals("SVR-1234|Home|token-0123456", u.getString("local_router_identifier") + "|"
                + u.getString("local_router_name") + "|" + u.getString("local_router_token"));
        // A 207 status is accepted too, being below 400.
        assertSame(ok, Router.validateRouterResponse(Response.success(207, ok), c, "t"));
        // Too short an identifier (4), name (1) or token (10) is not stored: the last ones stay.
        RouterSoapvpnModel shortOnes = model("SOAPVPN", "SVR1", "H", "0123456789");
        assertSame(shortOnes, Router.validateRouterResponse(Response.success(shortOnes), c, "t"));
        assertEquals("SVR-1234|Home|token-0123456", u.getString("local_router_identifier") + "|"
                + u.getString("local_router_name") + "|" + u.getString("local_router_token"));
        // Another device's answer, an empty one, an error.
        assertNull(Router.validateRouterResponse(Response.success(model("OTHER", "SVR-1234", "Home", "")), c, "t"));
        // Another device's answer stores none of its fields; no token is written to the log.
        assertNull(Router.validateRouterResponse(Response.success(model("OTHER", "SVR-5678", "Other", "token-7654321")), c, "t"));
        assertEquals("SVR-1234|Home|token-0123456", u.getString("local_router_identifier") + "|"
                + u.getString("local_router_name") + "|" + u.getString("local_router_token"));
        assertFalse(logged("token-0123456"));
        // A 204 with no body gets null.
        assertNull(Router.validateRouterResponse(Response.success(204, null), c, "t"));
        // The token is cleared first, so a stored token after the call could only come from the
        // 401 body.
        Utils.getInstance(c).setString("local_router_token", null);
        assertNull(Router.validateRouterResponse(Response.error(401, ResponseBody.create(MediaType.get("application/json"),
                "{\"nonce\":\"SOAPVPN\",\"token\":\"token-9999999\"}")), c, "t"));
        // The 401 body carries the SOAPVPN nonce and a token, yet nothing is stored.
        assertNull(u.getString("local_router_token"));
    }

    private static RouterSoapvpnModel model(String nonce, String identifier, String name, String token) {
        RouterSoapvpnModel m = new RouterSoapvpnModel();
        m.nonce = nonce;
        m.identifier = identifier;
        m.name = name;
        m.token = token;
        return m;
    }

    @Test
    public void routerInfoPutsTheActiveNationFirstAndReadsHostsFromTheLanOrTheBackendForm() {
        // Gson's fromJson reads this single-quoted JSON as written.
        String vpns = "{'us':{'name':'United States','status':'ENABLED','available':true},"
                + "'DE':{'name':'Germany','status':'DISABLED','available':true},"
                + "'fr':{'name':'France','status':'DISABLED','available':false}}";
        String hosts = "{'AA:01':{'hostname':'laptop','vendor':'ACME','ip_address':'192.168.8.10','online':true,'list':'WHITELIST'}}";
        // On the LAN the router marks the nation in use ENABLED; the rest is sorted by code.
        RouterInfoModel lan = new Gson().fromJson(("{'nonce':'SOAPVPN','ssid':'Home','vpn_nation':'','vpns':"
                + vpns + ",'hosts':" + hosts + "}"), RouterInfoModel.class);
        // Parsing a RouterInfoModel also makes it Router.router, the current router.
        assertSame(lan, Router.router);
        // us is ENABLED, so it comes first; DE and fr follow in code order.
        assertEquals("[us, DE, fr]", codes(lan.getVpns()));
        assertEquals("France", lan.getVpns().get(2).name);
        assertFalse(lan.getVpns().get(2).available);
        assertEquals("Home", lan.getName());
        RouterInfoModel.Host h = lan.getHosts().get(0);
        // The host's key becomes its mac.
        assertEquals("AA:01 laptop 192.168.8.10 true WHITELIST", h.mac + " " + h.hostname + " " + h.ipAddress + " " + h.online + " " + h.list);
        // Through the backend everything is under settings, and vpn_nation names the nation in use.
        RouterInfoModel remote = new Gson().fromJson(("{'nonce':'SOAPVPN','settings':{'ssid':'Far','vpn_nation':'fr','vpn_pause':true,"
                + "'vpns':" + vpns + ",'hosts':" + hosts + "}}"),
                RouterInfoModel.class);
        // In the backend form vpn_nation "fr" is put first and the ENABLED status of us is
        // ignored, giving fr, DE, us.
        assertEquals("[fr, DE, us]", codes(remote.getVpns()));
        assertEquals("Far", remote.getName());
        assertTrue(remote.getVpnPause());
        assertFalse(remote.getVpnRandom());
        assertEquals("laptop", remote.getHosts().get(0).hostname);
        // No nation at all yet (the VPN screen then asks again): an empty list; so for hosts, and no firmware version.
        RouterInfoModel none = new Gson().fromJson("{'settings':{}}", RouterInfoModel.class);
        assertTrue(none.getVpns().isEmpty());
        assertTrue(none.getHosts().isEmpty());
        assertNull(none.getFirmwareVersion());
    }

    private static String codes(List<RouterInfoModel.Vpn> vpns) {
        // Lists the nation codes in order, for example "[us, DE, fr]".
        return vpns.stream().map(v -> v.nation_code).collect(Collectors.toList()).toString();
    }
}
