/*
 * Posts the device's push token to the server through ApiUrl.callFirebase and only logs the
 * outcome; the caller gets nothing back and no retry is made.
 */
package com.zallato.soapvpn.services;

import android.content.Context;
import android.util.Log;

import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.model.FirebasePojo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends this device's push token to the server. No push library here, so it is a plain class.
 */
public class MyFirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    public static void firebaseApi(Context context, String token) {
        // enqueue runs the call off the calling thread; a non-2xx answer has no parsed body, so
        // the log falls back to the HTTP status message, while a network or parse failure goes to
        // onFailure instead.
        ApiUrl.callFirebase(context, token).enqueue(new Callback<FirebasePojo>() {
            @Override
            public void onResponse(Call<FirebasePojo> call, Response<FirebasePojo> response) {
                Log.i(TAG, "firebaseApi " + response.code() + " " + (response.body() != null ? response.body().message : response.message()));
            }

            @Override
            public void onFailure(Call<FirebasePojo> call, Throwable t) {
                Log.e(TAG, "firebaseApi " + t);
            }
        });
    }
}
