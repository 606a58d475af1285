/*
 * Keeps router details in string storage reached through Utils, under "active_router_*" and
 * "local_router_*" keys. getActiveRouter and getLocalRouter read those keys back as small string
 * maps. getActiveRouter calls getLocalRouter to tag the active router "local" or "remote".
 * validateRouterResponse checks a Retrofit reply and writes the local keys that getLocalRouter
 * later reads, and clearLocalRouter sets those keys to null.
 */
package com.zallato.soapvpn.utils.api;

import android.content.Context;
import android.util.Log;

import com.zallato.soapvpn.model.router.RouterInfoModel;
import com.zallato.soapvpn.model.router.RouterModelInterface;
import com.zallato.soapvpn.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Router {
    public static RouterInfoModel router;
    public static RouterModelInterface routerInit;

    /**
     * The string form ("local" or "remote") is what the maps below store under the "type" key.
     */
    public enum Type {
        LOCAL("local"),
        REMOTE("remote");

        public final String type;

        Type(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    /**
     * Returns null unless the stored identifier is longer than 4 characters: "abcd" gives null,
     * "abcde" gives a map. Name and init are copied as stored and may be null.
     */
    public static Map<String,String> getActiveRouter (Context context){
        Utils utils = Utils.getInstance(context);
        String active_router_identifier = utils.getString("active_router_identifier");

        // check if active router exists
        if(active_router_identifier != null && active_router_identifier.length() > 4){
            Map<String, String> routerInfo = new HashMap<String, String>(3);

            routerInfo.put("identifier", active_router_identifier);

            String active_router_name = utils.getString("active_router_name");
            routerInfo.put("name", active_router_name);

            String active_router_init = utils.getString("active_router_init");
            routerInfo.put("init", active_router_init);

            // Get Local router
            Map<String,String> localRouter = getLocalRouter(context);

            // getLocalRouter only returns a map whose identifier is non-null, so this get cannot
            // be null. When no local router is stored, the active router is always tagged remote.
            if(localRouter != null && localRouter.get("identifier").equals(active_router_identifier)){
                routerInfo.put("type", Type.LOCAL.toString());
            }else{
                routerInfo.put("type", Type.REMOTE.toString());
            }

            return routerInfo;
        }
        return null;
    }

    /**
     * Uses the same length rule as getActiveRouter. The map has only identifier, name and a fixed
     * "local" type; the stored token is not included.
     */
    public static Map<String,String> getLocalRouter (Context context){
        Utils utils = Utils.getInstance(context);
        String local_router_identifier = utils.getString("local_router_identifier");

        // check if local router exists.
        if(local_router_identifier != null && local_router_identifier.length() > 4 ){
            Map<String, String> routerInfo = new HashMap<String, String>(3);

            routerInfo.put("identifier", local_router_identifier);

            String local_router_name = utils.getString("local_router_name");
            routerInfo.put("name", local_router_name);

            routerInfo.put("type", Type.LOCAL.toString());

            return routerInfo;
        }
        return null;
    }

    /**
     * Sets to null the three keys that validateRouterResponse fills, including the token that
     * getLocalRouter does not expose.
     */
    public static void clearLocalRouter(Context context){
        Utils utils = Utils.getInstance(context);
        utils.setString("local_router_identifier", null);
        utils.setString("local_router_name", null);
        utils.setString("local_router_token", null);
    }

    /**
     * Returns null for status 400 or above (nothing is logged), for a missing body, or for a wrong
     * nonce. Otherwise it returns the cast body, even when none of its fields was long enough to
     * be stored.
     */
    public static RouterModelInterface validateRouterResponse(retrofit2.Response response, Context context, String label){
        RouterModelInterface router;
        if (response.code() < 400) {

            Log.i(label+" [CODE", response.code() + "]");
            if(response.body() != null){
                // The cast only holds if the call was declared with a RouterModelInterface body;
                // any other body type throws ClassCastException here.
                router = (RouterModelInterface) response.body();
                Utils utils = Utils.getInstance(context);

                Log.i(label+" [BODY", router.toString() + "]");
                // A body whose nonce is not "SOAPVPN" yields null, and none of its fields is stored.
                if(!"SOAPVPN".equals(router.getNonce())) {
                    return null;
                }

                // Each field is stored on its own length rule: identifier over 4 characters, name
                // over 1, token over 10. A shorter value leaves the earlier stored value in place,
                // so a 10-character token is not saved.
                if(router.getIdentifier() != null && router.getIdentifier().length() > 4){
                    utils.setString("local_router_identifier", router.getIdentifier());
                }
                if(router.getName() != null && router.getName().length() > 1){
                    utils.setString("local_router_name", router.getName());

                }
                if(router.getToken() != null && router.getToken().length() > 10){
                    utils.setString("local_router_token", router.getToken());
                }

            }else{
                router = null;
                if(response.errorBody() != null) {
                    try {
                        // Reading the error body can throw IOException, which is only printed; the
                        // method still returns null.
                        Log.e(label+" [BODY", response.errorBody().string() + "]");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    Log.i(label+" [MSG", response.message() + "]");
                }
            }

        }else {
            router = null;
        }

        return router;
    }

}
