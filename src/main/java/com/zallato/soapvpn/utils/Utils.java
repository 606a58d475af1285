/*
 * Wraps one private SharedPreferences file in typed getters and setters, and adds static helpers
 * for the device id, the API instance, error toasts, connectivity, email checks and focus. Each
 * getInstance call builds a new wrapper and also stores the application context in a static field,
 * which isOnline later reads, so getInstance must have run at least once before isOnline.
 */
package com.zallato.soapvpn.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.zallato.soapvpn.config.Api;
import com.zallato.soapvpn.config.ApiUrl;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * App preferences (one SharedPreferences file) and small helpers shared by the screens.
 */
public class Utils {

    private static final String PREF_NAME = "soapVPNUtils";

    // The context of the last getInstance call, used by isOnline.
    private static Context context;

    /**
     * Every wrapper opens the same PREF_NAME file, so a value written through one instance is read
     * by any other.
     */
    private final SharedPreferences pref;

    private Utils(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static Utils getInstance(Context context) {
        // The application context is kept rather than the caller's, so the static field does not
        // hold on to an Activity.
        Utils.context = context.getApplicationContext();
        return new Utils(Utils.context);
    }

    /**
     * Absent keys yield the defaults used here and below: null, false, 0 and 0f; each setter's
     * commit writes synchronously on the calling thread.
     */
    public String getString(String key) {
        return pref.getString(key, null);
    }

    public void setString(String key, String value) {
        pref.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return pref.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        pref.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key) {
        return pref.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        pref.edit().putInt(key, value).commit();
    }

    public float getFloat(String key) {
        return pref.getFloat(key, 0f);
    }

    public void setFloat(String key, float value) {
        pref.edit().putFloat(key, value).commit();
    }

    /**
     * Reads any float key; setSpeed stores under "pref_speed" and setDailySpeed under
     * "pref_daily_speed", so getSpeed("pref_speed") returns what setSpeed last wrote, or 0f.
     */
    public float getSpeed(String key) {
        return getFloat(key);
    }

    public void setSpeed(float value) {
        setFloat("pref_speed", value);
    }

    public void setDailySpeed(float value) {
        setFloat("pref_daily_speed", value);
    }

    /**
     * The device id sent to the server: the ANDROID_ID.
     */
    public static String getImei(ContentResolver contentResolver) {
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
    }

    public static Api getAPIInstance() {
        return ApiUrl.getRegisterApi();
    }

    /**
     * Toasts the "message" of the error body, else the HTTP message. The toast is posted to the
     * main thread, since some callers run on a worker thread.
     */
    public static void wrongRequest(Response<?> response, final Context context) {
        String message = response.message();
        try {
            // Any failure here, such as a missing error body, a body that is not JSON or one
            // without a "message" key, is logged and leaves the HTTP message set above.
            message = new JSONObject(response.errorBody().string()).getString("message");
        } catch (Exception e) {
            Log.e("Utils", "wrongRequest " + response.code() + " " + e);
        }
        final String text = message;
        // Posting to the main looper lets callers on worker threads toast; the text is copied into
        // a final local because the Runnable needs an effectively final value.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and so false; otherwise the result is whether that network
        // is connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input is rejected before the pattern runs.
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /*focus on specific view*/
    public static void requestFocus(View view, Activity activity) {
        requestFocus(view, activity, false);
    }

    /**
     * Focuses the view; the soft keyboard is then hidden when hide is true, else kept open.
     */
    public static void requestFocus(View view, Activity activity, boolean hide) {
        // The soft-input mode only changes when the view actually took focus; a view that refuses
        // focus leaves the window as it was.
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(hide ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
