/*
 * Sends a traffic update and blocks until the server answers. The call is built with a traffic
 * value of 0 and the VPN timestamp from SQLite. A worker thread runs it and the caller joins that
 * thread. On a non-null body, the server's vpn_timestamp is written back to the database and the
 * method returns true. A null body goes to Utils.wrongRequest and gives false; exceptions and
 * interruption also give false.
 */
package com.zallato.soapvpn.utils.api;

import android.content.Context;
import android.util.Log;

import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.helper.SQLiteHandler;
import com.zallato.soapvpn.model.TrafficModel;

import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;

public class Server {
    public static class MainActivity {

        public static boolean postTrafficUpdate(final Context context) {
            Log.i("Api Server", "getLocalRouter");
            final SQLiteHandler db = new SQLiteHandler(context);

            // The traffic sent is always 0; only the timestamp comes from stored state.
            final double current_traffic = 0;

            final Call<TrafficModel> call = ApiUrl.callTrafficUpdate(context, current_traffic , db.getVpnTimestamp());

            // The anonymous Runnable can only capture effectively final locals, so its outcome is
            // passed back through this mutable holder rather than a plain boolean.
            final AtomicBoolean result = new AtomicBoolean(false);
            final StringBuilder current_traffic_str = new StringBuilder();

            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("ServerUtility T.1", "Thread Running");

                        // execute() is a blocking network call. Running it on the worker keeps it
                        // off the calling thread, but join() below still makes the caller wait for
                        // it.
                        retrofit2.Response<TrafficModel> response = call.execute();

                        Log.i("/vpn/traffic/update", response.toString());

                        TrafficModel traffic = response.body();

                        if(traffic != null) {
                            Log.i("ServerUtility", "message: " + traffic.getMessage());

                            Log.i("ServerUtility", "vpn_timestamp: " + traffic.getVpn_timestamp());
                            db.updateVpnTimestamp(traffic.getVpn_timestamp());

                            current_traffic_str.append(traffic.getCurrent_traffic());
                            Log.i("ServerUtility", "current_traffic: " + traffic.getCurrent_traffic());
                            result.set(true);
                        }else{
                            com.zallato.soapvpn.utils.Utils.wrongRequest(response, context);
                            result.set(false);
                        }
                        Log.i("ServerUtility T.2", "Thread Ran");
                    }catch (Exception e){
                        Log.e("ServerUtility T. Error", "Exception");
                        Log.e("/vpn/traffic/update", e.getMessage(), e);
                    }
                }
            });
            try {
                Log.i("ServerUtility 1", "Thread Started");
                thread.start();
                // join() makes every write done by the worker visible to this thread before result
                // is read.
                thread.join();
                Log.i("ServerUtility 2", "Thread Joined");

                return result.get();
            } catch (InterruptedException e) {
                Log.e("ServerUtility Error", "Interrupted Exception");
                Log.e("/vpn/traffic/update", e.getMessage(), e);
            }
            return false;
        }
    }
}
