/*
 * Opens MainActivity signed in and walks its navigation drawer and the pages it hosts: the
 * devices, help and premium WebViews and the feedback form. open goes through AccountTest.open and
 * checks the title, and shown reads the fragment currently in frame_container. tap compares a
 * WebViewClient's link decision with the activity it starts, and shownAfterLeaving delivers a page
 * callback after its page has been replaced. Every test builds a fresh activity after
 * TestSupport.signIn, against the server from TestSupport.server().
 */
package com.zallato.soapvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.zallato.soapvpn.Fragment.DeviceFragment;
import com.zallato.soapvpn.Fragment.FragmentCountry;
import com.zallato.soapvpn.Fragment.FragmentEarnTraffic;
import com.zallato.soapvpn.Fragment.FragmentFeedback;
import com.zallato.soapvpn.Fragment.FragmentHelp;
import com.zallato.soapvpn.Fragment.FragmentRouterList;
import com.zallato.soapvpn.Fragment.FragmentUser;
import com.zallato.soapvpn.Fragment.FragmentWebView;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The drawer's navigation, the devices, help and premium pages, and feedback. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    StandInServer server;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * All three web pages use the same devicewebview id, so the returned WebView is the current
     * page's.
     */
    WebView open(int item, String title) {
        AccountTest.open(main, item);
        assertEquals(title, main.getTitle().toString());
        return main.findViewById(R.id.devicewebview);
    }

    @Test
    public void drawerItemsOpenTheirPages() throws Exception {
        // The country page is the first one shown after setup.
        assertTrue(shown() instanceof FragmentCountry);
        server.router.onLan = false; // else the router page goes on to associate it
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // items and pages are parallel arrays: item i must open page i. The last entry goes back
        // to the country page, so the loop ends where it began.
        int[] items = {R.id.nav_user, R.id.nav_earn, R.id.nav_device, R.id.nav_router, R.id.nav_premium,
                R.id.nav_help, R.id.nav_feedback, R.id.nav_country};
        Class<?>[] pages = {FragmentUser.class, FragmentEarnTraffic.class, DeviceFragment.class, FragmentRouterList.class,
                FragmentWebView.class, FragmentHelp.class, FragmentFeedback.class, FragmentCountry.class};
        for (int i = 0; i < items.length; i++) {
            // Opening without animation makes isDrawerOpen true at once, before the menu action
            // runs.
            drawer.openDrawer(GravityCompat.START, false);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            main.navigationView.getMenu().performIdentifierAction(items[i], 0);
            // Commits the replacement now, so shown() returns the new page and not the old one.
            main.getSupportFragmentManager().executePendingTransactions();
            assertEquals(pages[i], shown().getClass());
            if (items[i] == R.id.nav_premium) {
                // The premium page is a FragmentWebView with web_type "1"; the router page's
                // fallback in RouterTest uses "0".
                assertEquals("1", shown().getArguments().getString("web_type"));
            }
            // The drawer slides shut (computeScroll stands for the frames drawn); a page's answer
            // must arrive while it is shown, since its callbacks touch its views, unbound once it
            // is replaced.
            for (int k = 0; k < 25; k++) {
                // 25 rounds of 40 ms idle give the main looper one second, while the 20 ms sleeps
                // let background answers arrive during the same window.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
                drawer.computeScroll();
                Thread.sleep(20);
            }
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    /** The WebView's own rule for a link tapped on its page: true and an outside viewer, or false. */
    boolean tap(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        boolean outside = client.shouldOverrideUrlLoading(web, url);
        // getNextStartedActivity also takes the intent off the queue, so each tap sees only its
        // own launch: a VIEW of url when overridden, none otherwise.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(outside ? url : null, view == null ? null : view.getDataString());
        return outside;
    }

    /** A left page's WebView may still show its page; its client must not reach the unbound views. */
    void shownAfterLeaving(WebView web, int elsewhere) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        AccountTest.open(main, elsewhere);
        // Fires the callback with the page's last URL after the page is gone; the test only needs
        // this not to throw.
        client.onPageCommitVisible(web, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void devicesPageLoadsTheMagicLink() throws Exception {
        WebView web = open(R.id.nav_device, "Device");
        // The expected link is the API root, "devices/" and the account's magicCode.
        String link = server.apiRoot + "devices/" + server.accounts.get(TestSupport.EMAIL).magicCode;
        TestSupport.waitFor("magic link", () -> link.equals(shadowOf(web).getLastLoadedUrl()));
        // client.provider.example and its subdomains stay inside, but xclient.provider.example
        // goes out, so the match is on the exact host or a dot-separated suffix, not on a bare
        // string ending.
        assertFalse(tap(web, "https://client.provider.example/devices"));
        assertFalse(tap(web, "https://a.client.provider.example/"));
        assertTrue(tap(web, "https://xclient.provider.example/"));
        assertTrue(tap(web, "https://elsewhere.example/"));
        shownAfterLeaving(web, R.id.nav_help);

        AccountTest.leaveBeforeTheAnswer(main, server, "user/magiclink", () -> open(R.id.nav_device, "Device"));
    }

    @Test
    public void helpPageLoadsTheHelpCentre() {
        WebView web = open(R.id.nav_help, "Help");
        assertEquals("https://help-portal.example/help-center/", shadowOf(web).getLastLoadedUrl());
        // Articles under help-center stay in the WebView, while the blog, on the same host, opens
        // outside.
        assertFalse(tap(web, "https://help-portal.example/help-center/article-1"));
        assertTrue(tap(web, "https://help-portal.example/blog/"));
        shownAfterLeaving(web, R.id.nav_premium);
    }

    @Test
    public void premiumPageLoadsTheIpPage() {
        WebView web = open(R.id.nav_premium, main.getString(R.string.nav_premium));
        String page = "https://www.sample-host.example/my-ip.php";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // A query string on the same page keeps it inside.
        assertFalse(tap(web, page + "?country=DE"));
        assertTrue(tap(web, "https://www.sample-host.example/router.php"));
        shownAfterLeaving(web, R.id.nav_help);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        open(R.id.nav_feedback, "Feedback");
        EditText subject = main.findViewById(R.id.feedback_message_object);
        EditText message = main.findViewById(R.id.feedback_message);
        // The subject reaches the server as "Slow", so it is trimmed before sending.
        subject.setText(" Slow ");
        message.setText("Italy is slow today");
        main.findViewById(R.id.send).performClick();
        TestSupport.waitFor("feedback", () -> server.feedback.size() == 1);
        Map<String, Object> sent = server.feedback.get(0);
        assertEquals(TestSupport.EMAIL, sent.get("email"));
        assertEquals("Slow", sent.get("subject"));
        assertEquals("Italy is slow today", sent.get("message"));
        TestSupport.waitFor("cleared", () -> message.getText().length() == 0);
        assertEquals("", subject.getText().toString());
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());

        String blank = main.getString(R.string.str_field_blank);
        subject.setText("Slow");
        // A message of spaces only counts as blank, just like an empty subject below.
        message.setText("   ");
        main.findViewById(R.id.send).performClick();
        assertEquals(blank, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        subject.setText("");
        message.setText("Italy is slow");
        main.findViewById(R.id.send).performClick();
        assertEquals(blank, ShadowToast.getTextOfLatestToast());
        // After a pause, exactly one feedback request exists, so neither blank attempt was sent.
        Thread.sleep(300);
        assertEquals(1, TestSupport.sent(server).stream().filter(r -> r.contains("feedback")).count());
    }
}
