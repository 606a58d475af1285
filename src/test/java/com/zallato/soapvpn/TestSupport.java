package com.zallato.soapvpn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.helper.SQLiteHandler;
import com.zallato.soapvpn.helper.SessionManager;
import com.zallato.soapvpn.utils.Utils;
import com.zallato.soapvpn.utils.iap.IabHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.blinkt.openvpn.core.VpnStatus;
import standin.StandInServer;

/** Shared by the tests: the stand-ins, waiting for Retrofit's answers, a signed-in phone. */
final class TestSupport {

    static final String DEVICE_ID = "a1b2c3d4e5f60718";
    static final String EMAIL = "user@example.com";

    private TestSupport() {
    }

    /** The backend and router stand-ins, emptied, and the static state of the phone reset. */
    static StandInServer server() {
        StandInServer server = StandInServer.start();
        server.reset();
        // Static state lives for the whole JVM, so it must be put back before each test.
        VpnStatus.setVPNActive(false);
        IabHelper.answerPaidForTest(null);
        return server;
    }

    /** The stand-in's request log, copied under its lock while its HTTP thread may add to it. */
    static List<String> sent(StandInServer server) {
        synchronized (server) {
            return new ArrayList<>(server.requests);
        }
    }

    /** Runs the main looper, where Retrofit answers, until the condition holds (10 s at most). */
    static void waitFor(String what, BooleanSupplier condition) {
        // 500 rounds of 20 ms come to about 10 s, plus the time each idle() takes.
        for (int i = 0; i < 500; i++) {
            // Retrofit callbacks are posted to the main looper, so they run only when it is idled
            // here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The phone's device id, as Settings gives it to the registration screens. */
    static void setDeviceId(Context context) {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    /**
     * A device and account registered on the stand-in, and kept on the phone as
     * RegistrationScreen keeps them after a successful registration.
     */
    static void signIn(Context context) throws Exception {
        setDeviceId(context);
        Utils prefs = Utils.getInstance(context);
        prefs.setString("pref_device_id", DEVICE_ID);
        // execute() blocks on the test thread. Retrofit's body() is null for a non-2xx answer, so
        // a refused registration fails here with a NullPointerException.
        String deviceToken = ApiUrl.getRegisterApi()
                .registrationDevice(DEVICE_ID, "ANDROID", EMAIL, "1", "0").execute().body().getToken();
        prefs.setString("pref_device_token", deviceToken);
        String userToken = Utils.getAPIInstance().registration(DEVICE_ID, "ANDROID", EMAIL).execute().body().getToken();
        new SessionManager(context).setLogin(true);
        new SQLiteHandler(context).addUser(userToken, deviceToken);
        prefs.setString("pref_email", EMAIL);
    }
}
