/*
 * Builds Retrofit calls to the remote service API, one static helper per endpoint. Most helpers
 * read the device id and device token from the Utils preference store and prefix the token with
 * "Bearer ". They pass both, with a JSON Accept value and the fixed platform string "ANDROID", to
 * the matching method of the Api interface. The router helpers also build a relative path from the
 * router id, and the traffic helper takes its token from the SQLite user table instead. Every
 * helper returns a Call that has not run yet, so the caller decides whether to execute it
 * synchronously or enqueue it.
 */
package com.zallato.soapvpn.config;

import android.content.Context;

import com.zallato.soapvpn.helper.SQLiteHandler;
import com.zallato.soapvpn.model.FirebasePojo;
import com.zallato.soapvpn.model.HasRewardPojo;
import com.zallato.soapvpn.model.RewardPojo;
import com.zallato.soapvpn.model.TrafficModel;
import com.zallato.soapvpn.model.router.RouterInfoModel;
import com.zallato.soapvpn.model.router.RouterListModel;
import com.zallato.soapvpn.model.router.RouterSoapvpnModel;
import com.zallato.soapvpn.utils.Utils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ApiUrl extends AbstractUrl{
    private static final String ACCEPT="application/json";
    /**
     * Base URL of the service; when a JVM system property named api.root.url is set, its value
     * replaces the built-in default.
     */
    private static final String ROOT_URL = System.getProperty("api.root.url", "https://api.service-host.example/");
    /**
     * Client shared by every caller of getClientBase; it stays null until the first call builds
     * it.
     */
    private static Retrofit retrofit2=null;

    /**
     * Builds the client from ROOT_URL through the inherited getClientBase(String) on the first
     * call only, then returns the same instance on every later call.
     */
    public static Retrofit getClientBase() {

        if(retrofit2 == null) {

            retrofit2=getClientBase(ROOT_URL);
        }

        return retrofit2;
    }

    /**
     * Unlike getClientBase, this builds a new Retrofit instance with a timeout value of 8 on every
     * call, so the endpoint helpers below never use the cached client.
     */
    public static Api getRegisterApi() {
        int timeout = 8;
        Retrofit retrofit = getRetrofitInstance(ROOT_URL, timeout);
        return retrofit.create(Api.class);
    }

    public static Call<HasRewardPojo> callHasReward(Context context, String typeReward){
        Utils utils = Utils.getInstance(context);
        // Both values are read on each call, so a token written to preferences later is used by
        // the next request without rebuilding anything.
        String deviceId = utils.getString("pref_device_id");
        String deviceToken = "Bearer " + utils.getString("pref_device_token");
        return getRegisterApi().hasReward(ACCEPT, deviceToken, deviceId, "ANDROID", typeReward);
    }
    public static Call<FirebasePojo> callFirebase(Context context, String firebase_token){
        Utils utils = Utils.getInstance(context);
        String deviceId = utils.getString("pref_device_id");
        String deviceToken = "Bearer " + utils.getString("pref_device_token");
        return getRegisterApi().firebase(ACCEPT, deviceToken, deviceId, "ANDROID", firebase_token);
    }
    public static Call<RewardPojo> callReward(Context context, String typeReward){
        Utils utils = Utils.getInstance(context);
        String deviceId = utils.getString("pref_device_id");
        String deviceToken = "Bearer " + utils.getString("pref_device_token");
        return getRegisterApi().reward(ACCEPT, deviceToken, deviceId, "ANDROID", typeReward);
    }

    public static Call<RouterListModel> callRouters(Context context){
        Utils utils = Utils.getInstance(context);
        String deviceId = utils.getString("pref_device_id");
        String deviceToken = "Bearer " + utils.getString("pref_device_token");
        return getRegisterApi().getRouters(ACCEPT, deviceToken, deviceId, "ANDROID");
    }

    public static Call<RouterInfoModel> callRouter(Context context, String routerId){
        Utils utils = Utils.getInstance(context);
        String deviceId = utils.getString("pref_device_id");
        String deviceToken = "Bearer " + utils.getString("pref_device_token");
        // The path is built here and passed to getRouter as its first argument; routerId "42"
        // gives "router/42".
        return getRegisterApi().getRouter("router/" + routerId, ACCEPT, deviceToken, deviceId, "ANDROID");
    }

    public static Call<RouterSoapvpnModel> callRouterWiFi(Context context, String routerId, String ssid, String pass){
        Utils utils = Utils.getInstance(context);
        String deviceId = utils.getString("pref_device_id");
        String deviceToken = "Bearer " + utils.getString("pref_device_token");
        // Same path scheme with a suffix: routerId "42" gives "router/42/wifi"; the SSID and
        // password are passed through as given.
        return getRegisterApi().postRouterWiFI("router/"+routerId+"/wifi", ACCEPT, deviceToken, deviceId, "ANDROID", ssid, pass);
    }

    public static Call<RouterSoapvpnModel> callRouterHost(Context context, String routerId, String mac, String list){
        Utils utils = Utils.getInstance(context);
        String deviceId = utils.getString("pref_device_id");
        String deviceToken = "Bearer " + utils.getString("pref_device_token");
        return getRegisterApi().postRouterHost("router/"+routerId+"/host", ACCEPT, deviceToken, deviceId, "ANDROID", mac, list);
    }

    public static Call<RouterSoapvpnModel> callRouterVpn(Context context, String routerId, String vpn_status){
        Utils utils = Utils.getInstance(context);
        String deviceId = utils.getString("pref_device_id");
        String deviceToken = "Bearer " + utils.getString("pref_device_token");
        return getRegisterApi().postRouterVpn("router/"+routerId+"/vpn", ACCEPT, deviceToken, deviceId, "ANDROID", vpn_status);
    }

    public static Call<RouterSoapvpnModel> callRouterVpnPause(Context context, String routerId, Boolean pause){
        Utils utils = Utils.getInstance(context);
        String deviceId = utils.getString("pref_device_id");
        String deviceToken = "Bearer " + utils.getString("pref_device_token");
        // The flag is sent as text, "1" for true and "0" for false; pause must be non-null because
        // the Boolean is unboxed for the conditional.
        return getRegisterApi().postRouterVpnPause("router/"+routerId+"/vpn/pause", ACCEPT, deviceToken, deviceId, "ANDROID",
                pause?"1":"0");
    }

    public static Call<RouterSoapvpnModel> callRouterVpnRandom(Context context, String routerId, Boolean random){
        Utils utils = Utils.getInstance(context);
        String deviceId = utils.getString("pref_device_id");
        String deviceToken = "Bearer " + utils.getString("pref_device_token");
        // Same encoding as the pause flag: true gives "1", false gives "0", and a null Boolean
        // throws on unboxing.
        return getRegisterApi().postRouterVpnRandom("router/"+routerId+"/vpn/random", ACCEPT, deviceToken, deviceId, "ANDROID",
                random?"1":"0");
    }

    public static Call<TrafficModel> callTrafficUpdate(Context context, Double traffic, String date){


        Utils prefManager = Utils.getInstance(context);
        String deviceId = prefManager.getString("pref_device_id");
        // The database is opened only to read the stored user token; this endpoint authenticates
        // with that user token, not with the device token the other helpers use.
        SQLiteHandler db = new SQLiteHandler(context);
        HashMap<String, String> user = db.getUserDetails();
        // getUserDetails reads only the first user row; when the table is empty the map has no
        // "user_token" entry and the concatenation yields "Bearer null".
        String userToken = "Bearer "+ user.get("user_token");
        // The subscription flag is read from preferences under the key as spelled here and sent as
        // "1" or "0".
        boolean subscription = Utils.getInstance(context).getBoolean("pref_subcrbtion");

        return getRegisterApi().getTrafficUpdate(ACCEPT, userToken, deviceId, "ANDROID", traffic, date, subscription?"1":"0");
    }
}
