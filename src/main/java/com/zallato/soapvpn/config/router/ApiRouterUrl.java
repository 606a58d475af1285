/*
 * Wraps ApiRouter so callers get Calls to the router's local API with credentials already filled
 * in. The soapvpn and association calls read the device id and email from the Utils preferences.
 * All the other calls read the router token stored under "local_router_token" and pass it in the
 * "token" header. Each call builds a new Retrofit instance through getApi, using a short timeout
 * for soapvpn, a long one for association and a default for everything else.
 */
package com.zallato.soapvpn.config.router;

import android.content.Context;
import android.util.Log;

import com.zallato.soapvpn.config.AbstractUrl;
import com.zallato.soapvpn.model.router.RouterInfoModel;
import com.zallato.soapvpn.model.router.RouterSoapvpnModel;
import com.zallato.soapvpn.utils.Utils;

import retrofit2.Call;

public class ApiRouterUrl extends AbstractUrl{
    /**
     * Base URL of the router API; the router.root.url system property replaces the default, and
     * ApiRouter paths such as "vpn/pause" resolve against it.
     */
    private static final String ROOT_URL = System.getProperty("router.root.url", "http://192.168.8.1/api/");

    /**
     * A null timeout falls back to 5, and any other value is passed through, so getApi(30) builds
     * a client with timeout 30. The ApiRouter it returns is not cached.
     */
    private static ApiRouter getApi(Integer timeout){
        if (timeout != null) {
            return getRetrofitInstance(ROOT_URL, timeout).create(ApiRouter.class);
        } else {
            return getRetrofitInstance(ROOT_URL, 5).create(ApiRouter.class);
        }
    }


    public static Call<RouterSoapvpnModel> callSoapvpn(Context context){
        Utils prefManager = Utils.getInstance(context);
        String deviceId = prefManager.getString("pref_device_id");
        String email = prefManager.getString("pref_email");
        Log.i("ApiRouterUrl - IMEI", deviceId);
        Log.i("ApiRouterUrl - Email", email);

        // The shortest timeout, 3, is used for this first contact with the router.
        return getApi(3).soapvpn(
                deviceId,
                "ANDROID",
                email
        );
    }

    public static Call<RouterSoapvpnModel> callAssociate(Context context, String password){
        Utils prefManager = Utils.getInstance(context);
        String deviceId = prefManager.getString("pref_device_id");
        String email = prefManager.getString("pref_email");
        // Association uses the longest timeout, 30, here and in callAssociateInit.
        ApiRouter apiRouter = getApi(30);
        Log.i("apiRouter.associate","vendor: "+"ANDROID"+", email: "+email);
        return apiRouter.associate(
                deviceId,
                "ANDROID",
                email,
                password
        );
    }

    public static Call<RouterSoapvpnModel> callAssociateInit(Context context, String password){
        Utils prefManager = Utils.getInstance(context);
        String deviceId = prefManager.getString("pref_device_id");
        String email = prefManager.getString("pref_email");
        ApiRouter apiRouter = getApi(30);
        Log.i("apiRouter.associateInit","vendor: "+"ANDROID"+", email: "+email);
        // The single password argument fills both password1 and password2, so the router receives
        // two identical values.
        return apiRouter.associateInit(
                deviceId,
                "ANDROID",
                email,
                password,
                password
        );
    }

    public static Call<RouterInfoModel> callInfo(Context context){
        Utils prefManager = Utils.getInstance(context);
        String token = prefManager.getString("local_router_token");
        // Passing null selects the default timeout of 5 in getApi; the token-based calls below do
        // the same.
        return getApi(null).info(token);
    }

    public static Call<RouterSoapvpnModel> callWiFi(Context context, String ssid, String password){
        Utils prefManager = Utils.getInstance(context);
        String token = prefManager.getString("local_router_token");
        return getApi(null).wifi(token, ssid, password);
    }

    public static Call<RouterSoapvpnModel> callSecurity(Context context, String mac, String security_list){
        Utils prefManager = Utils.getInstance(context);
        String token = prefManager.getString("local_router_token");
        return getApi(null).security(token, mac, security_list);
    }

    public static Call<RouterSoapvpnModel> callVpn(Context context, String vpn_status, String vpn_nation){
        Utils prefManager = Utils.getInstance(context);
        String token = prefManager.getString("local_router_token");
        return getApi(null).vpn(token, vpn_status, vpn_nation);
    }

    public static Call<RouterSoapvpnModel> callVpnPause(Context context, Boolean vpn_pause){
        Log.i("ApiRouterUrl", "callVpnPause("+vpn_pause+")");
        Utils prefManager = Utils.getInstance(context);
        String token = prefManager.getString("local_router_token");
        // ApiRouter takes an Integer here, so the Boolean is mapped to 1 or 0; a null vpn_pause
        // throws on unboxing.
        int isOn = vpn_pause?1:0;
        return getApi(null).vpnPause(token, isOn);
    }

    public static Call<RouterSoapvpnModel> callVpnRandom(Context context, Boolean vpn_random){
        Log.i("ApiRouterUrl", "callVpnPause("+vpn_random+")");
        Utils prefManager = Utils.getInstance(context);
        String token = prefManager.getString("local_router_token");
        // Same mapping as callVpnPause: true gives 1 and false gives 0.
        int isOn = vpn_random?1:0;
        return getApi(null).vpnRandom(token, isOn);
    }


}
