/*
 * Lets the user pick a router and opens it. On creation it calls Router.clearLocalRouter, then
 * asks the router endpoint whether association or initialization is needed, and if so opens the
 * association fragment. Otherwise it fetches the server's router list and merges it with the local
 * router. With no routers it opens a web view, with one it opens that router at once, and with
 * more it shows a list. Picking a router stores its identifier and name, fetches its info from the
 * router itself (LAN) or from the server, then opens the VPN fragment. ThisRequest does the
 * network calls, ThisView does the UI, and both share allRouters, routerCount and the bound views.
 */
package com.zallato.soapvpn.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zallato.soapvpn.Fragment.router.FragmentRouterAssociation;
import com.zallato.soapvpn.Fragment.router.FragmentRouterVpn;
import com.zallato.soapvpn.MainActivity;
import com.zallato.soapvpn.R;
import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.config.router.ApiRouter;
import com.zallato.soapvpn.config.router.ApiRouterUrl;
import com.zallato.soapvpn.model.router.RouterInfoModel;
import com.zallato.soapvpn.model.router.RouterListModel;
import com.zallato.soapvpn.model.router.RouterModelInterface;
import com.zallato.soapvpn.model.router.RouterSoapvpnModel;
import com.zallato.soapvpn.utils.Utils;
import com.zallato.soapvpn.utils.api.Router;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentRouterList extends AbstractFragment {

    Unbinder unbinder;
    @BindView(R.id.routerListContainer)
    ListView routerListContainer;

    @BindView(R.id.progressBarInclude)
    View progressBarInclude;

    /**
     * ThisRequest and ThisView are inner helpers that use this fragment's fields and views
     * directly.
     */
    private final FragmentRouterList.ThisRequest thisRequest = new FragmentRouterList.ThisRequest();
    private final FragmentRouterList.ThisView thisView = new FragmentRouterList.ThisView();
    /**
     * Rebuilt by insertRouters and shown by the adapter; as fields, this list and routerCount
     * outlive the view, so a rebuilt view can reuse them.
     */
    private final List<Map<String, String>> allRouters = new ArrayList<>();
    private int routerCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate, once per fragment instance, so returning from the back stack rebuilds
        // the view without repeating these requests.
        Router.clearLocalRouter(getMyActivity());

        thisRequest.routerPostSoapvpn();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_router_list, container, false);

        unbinder = ButterKnife.bind(this, v);

        FragmentActivity activity = getMyActivity();
        // Keeps the soft keyboard hidden when the screen opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        activity.setTitle("Router");

        thisView.setBackEvent(v);
        // Back from a router to this fragment builds a new list view, which gets the routers
        // already loaded.
        if (routerCount > 1) {
            routerListContainer.setAdapter(new FragmentRouterList.RouterListAdapter(activity, allRouters));
        }
        // A click listener makes the overlay clickable, so taps on it while a request runs do not
        // reach the list beneath.
        progressBarInclude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing on progressbar click here
                Log.e("FragmentRouterList", "progressBarContainer Prevented Click");
            }
        });

        v.setFocusableInTouchMode(true);
        v.requestFocus();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    class RouterListAdapter extends ArrayAdapter<Map<String, String>> {
        RouterListAdapter(@NonNull Context context, @NonNull List<Map<String, String>> allRouters) {
            // Resource id 0 because getView inflates its own row layout; the adapter is built on
            // the passed allRouters list.
            super(context, 0, allRouters);
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            final Map<String, String> router = getItem(position);

            // A null item returns convertView unchanged, which can itself be null.
            if(router == null) {
                Log.e("RouterListAdapter", "getView() -> router is null");
                return convertView;
            }

            View v = convertView;
            // A recycled row is reused; a new row is inflated only when none is given.
            if (convertView == null) {
                v = LayoutInflater.from(getContext())
                        .inflate(R.layout.fragment_router_list_element, parent,
                                false);
            }
            LinearLayout routerListElement = v.findViewById(R.id.routerListElement);

            // The type tag is set by insertRouters; local rows get a " (LAN)" suffix, so "Home" is
            // shown as "Home (LAN)".
            boolean isLocal = Router.Type.LOCAL.toString().equals(router.get("type"));

            String status = router.get("status");
            // Only "offline" shows the offline icon; every other row, a recycled one too, gets
            // the online image back.
            ImageView routerStatus = routerListElement.findViewById(R.id.routerStatus);
            if(status != null && status.equals("offline")) {
                routerStatus.setImageResource(R.drawable.router_offline);
            } else {
                routerStatus.setImageResource(R.drawable.router_host_online);
            }

            TextView routerName = routerListElement.findViewById(R.id.routerName);
            routerName.setText(router.get("name") + (isLocal ? " (LAN)" : ""));

            // The listener is replaced on each call, so a recycled row opens the router it now
            // shows, not the one it showed before.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("ROUTERS", "Clicked on " + router.get("name") + " " + router.get("identifier"));
                    thisRequest.getRouter(router);
                }
            });

            return v;
        }

    }

    private class ThisRequest {

        /**
         * Set by getRouter and read by the info callbacks to stamp the identifier, so a second
         * selection before a callback returns changes what that callback uses.
         */
        private Map<String, String> activeRouter = null;

        void getRouter(Map<String, String> router) {
            // Assigned before the null check, so a null argument also clears the previous
            // selection.
            this.activeRouter = router;

            if(activeRouter == null) {
                Log.e("getRouter", "No active router");
                return;
            }

            thisView.startSpinner();

            Utils utils = Utils.getInstance(getMyActivity());
            utils.setString("active_router_identifier", activeRouter.get("identifier"));
            utils.setString("active_router_name", activeRouter.get("name"));
            // Chosen routers are stored with init "0"; the association path writes the router's
            // own init value instead.
            utils.setString("active_router_init", "0");

            // Needs a "type" entry; insertRouters puts one on every map it adds. LAN routers are
            // asked directly through callInfo, others through the server by identifier.
            if (activeRouter.get("type").equals(Router.Type.LOCAL.toString())) {
                routerGetInfo();
            } else {
                serverGetRouter();
            }
        }

        void routerPostSoapvpn() {

            ApiRouterUrl.callSoapvpn(getMyActivity()).enqueue(new Callback<RouterSoapvpnModel>() {
                @Override
                public void onResponse(@NonNull Call<RouterSoapvpnModel> call, @NonNull Response<RouterSoapvpnModel> response) {

                    Log.i("[ROUTER] /api/soapvpn", "onResponse()");
                    Log.i("[ROUTER] /api/soapvpn", response.toString());

                    RouterModelInterface router = Router.validateRouterResponse(response, getMyActivity(), "api/soapvpn");

                    if(router != null) {
                        // Either init == 1 or the ASSOCIATION_REQUIRED status opens association
                        // and skips the server list; a null (invalid) result and any other reply
                        // fall through to serverGetRouters.
                        if (router.getInit() == 1 || response.code() == ApiRouter.StatusCode.ASSOCIATION_REQUIRED.code) {
                            Log.i(
                                    "FragmentRouterList",
                                    "routerPostSoapvpn ok_1 /api/soapvpn -> Association or Initialization required"
                            );

                            thisView.openRouterAssociation(router);
                            thisView.stopSpinner();
                            return;
                        }
                    } else {
                        Log.e("FragmentRouterList", "routerPostSoapvpn e_1 /api/soapvpn -> " + response.toString());
                    }

                    serverGetRouters();
                }

                @Override
                public void onFailure(@NonNull Call<RouterSoapvpnModel> call, @NonNull Throwable t) {
                    Log.e("FragmentRouterList", "routerPostSoapvpn f_2 /api/soapvpn -> onFailure="+t.getMessage(), t);
                    // A network failure here also falls back to the server list.
                    serverGetRouters();
                }
            });
        }

        private void routerGetInfo() {
            Log.i("FragmentRouter", "routerGetInfo");

            ApiRouterUrl.callInfo(getMyActivity()).enqueue(new Callback<RouterInfoModel>() {
                @Override
                public void onResponse(@NonNull Call<RouterInfoModel> call, @NonNull Response<RouterInfoModel> response) {
                    Log.i("api/info", response.toString());

                    RouterModelInterface routerInfo = Router.validateRouterResponse(response, getMyActivity(), "api/info");
                    if(routerInfo != null) {
                        Log.i("api/info", "DONE");

                        // Stamps the selected identifier on the returned model before opening the
                        // VPN fragment.
                        routerInfo.setIdentifier(activeRouter.get("identifier"));

                        thisView.openRouter();
                    } else {
                        Log.e("api/info", "ERROR");
                    }

                    // The spinner stops on both outcomes; on error the user stays on this screen.
                    thisView.stopSpinner();
                }

                @Override
                public void onFailure(@NonNull Call<RouterInfoModel> call, @NonNull Throwable t) {
                    Log.e("api/info", t.getMessage(), t);
                    thisView.stopSpinner();
                }
            });
        }

        /**
         * Counts failed /routers calls for this instance: failures 1 and 2 each schedule a retry
         * (attempts 0→1, 1→2), and the third failure gives up, so at most three calls are made.
         */
        private int attempts = 0;
        void serverGetRouters() {

            ApiUrl.callRouters(getMyActivity()).enqueue(new Callback<RouterListModel>() {
                @Override
                public void onResponse(@NonNull Call<RouterListModel> call, @NonNull Response<RouterListModel> response) {
                    // A non-success status or empty body still calls insertRouters(null), so the
                    // local router alone can be offered.
                    if(response.isSuccessful()) {
                        RouterListModel routers = response.body();
                        if (routers != null) {

                            Log.i("[SERVER 1] /routers", response.toString());
                            thisView.insertRouters(routers.getRouters());
                        } else {

                            Log.e("[SERVER 2] /routers", response.toString());
                            thisView.insertRouters(null);
                        }
                    } else {
                        Log.e("[SERVER 3] /routers", response.toString());
                        thisView.insertRouters(null);
                    }

                    Log.i("[SERVER 4] /routers", "TOT. Routers = " + routerCount);
                    thisView.stopSpinner();
                }

                @Override
                public void onFailure(@NonNull Call<RouterListModel> call, @NonNull Throwable t) {
                    Log.e("[SERVER] /routers", "onFailure()");
                    Log.e("[SERVER] /routers", t.getMessage(), t);

                    Toast.makeText(getMyActivity(), R.string.check_internet, Toast.LENGTH_SHORT).show();

                    if(attempts < 2) {
                        //Retry
                        final Handler handler = new Handler();
                        // Retries the same call after 2000 ms on a Handler made on the callback's
                        // thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                serverGetRouters();
                            }
                        }, 2000);

                        attempts++;
                    } else {
                        // After the last retry, continues with only the local router, if any.
                        thisView.insertRouters(null);
                        thisView.stopSpinner();
                    }
                }
            });
        }

        private void serverGetRouter() {
            ApiUrl.callRouter(getMyActivity(), activeRouter.get("identifier")).enqueue(new Callback<RouterInfoModel>() {
                @Override
                public void onResponse(@NonNull Call<RouterInfoModel> call, @NonNull Response<RouterInfoModel> response) {
                    RouterInfoModel routerInfo = response.body();

                    // Both a success status and a non-null body are needed to open the router.
                    if (response.isSuccessful() && routerInfo != null) {
                        Log.i("[SERVER] 1 /router/<id>", response.toString());
                        Log.i("[SERVER] 2 /router/<id>", routerInfo.toString());

                        routerInfo.setIdentifier(activeRouter.get("identifier"));

                        thisView.openRouter();
                    } else {
                        Log.e("[SERVER] 3 /router/<id>", response.toString());
                    }

                    thisView.stopSpinner();
                }

                @Override
                public void onFailure(@NonNull Call<RouterInfoModel> call, @NonNull Throwable t) {
                    Log.e("[SERVER] 4 /router/<id>", t.getMessage(), t);
                    thisView.stopSpinner();
                }
            });
        }
    }

    private class ThisView {

        void startSpinner() {
            progressBarInclude.setVisibility(View.VISIBLE);
        }

        void stopSpinner() {
            // INVISIBLE keeps the overlay's layout space while hiding it.
            progressBarInclude.setVisibility(View.INVISIBLE);
        }

        /**
         * Rebuilds allRouters with the local router first, then each remote router whose
         * identifier differs from the local one, and picks the next screen from the count.
         */
        void insertRouters(List<Map<String, String>> remoteRouters) {
            Log.i("insertRouters", remoteRouters != null ? remoteRouters.toString() : "null");

            Map<String, String> localRouter = Router.getLocalRouter(getMyActivity());
            allRouters.clear();

            if (localRouter != null) {
                // Tags the map returned by getLocalRouter in place.
                localRouter.put("type", Router.Type.LOCAL.toString());
                allRouters.add(localRouter);
            }

            int totalRouters = 0;
            if(remoteRouters != null) {
                for(Map<String, String> remoteRouter : remoteRouters) {
                    String remoteIdentifier = remoteRouter.get("identifier");

                    // A router known both locally and to the server appears once, as local.
                    if( localRouter != null && localRouter.get("identifier").equals(remoteIdentifier)) continue;
                    totalRouters++;

                    remoteRouter.put("type", Router.Type.REMOTE.toString());
                    allRouters.add(remoteRouter);
                }
            }

            // Example: a local router plus remotes A, B and one sharing the local identifier gives
            // 1 + 2 = 3, so the list is shown.
            routerCount = (localRouter != null ? 1 : 0) + totalRouters;
            // Saved under "router_count".
            Utils.getInstance(getMyActivity()).setInt("router_count", routerCount);

            // 0 opens the web view, 1 opens that router at once, and more than 1 shows the list.
            if (routerCount == 0) {
                Log.e("insertRouters", "No routers");
                openRouterWebView();

            } else if (routerCount == 1) {
                if (localRouter != null) {
                    thisRequest.getRouter(localRouter);

                } else if (remoteRouters != null) {
                    // With no local router nothing is skipped, so a count of 1 means the server
                    // list has exactly this entry, already tagged REMOTE.
                    thisRequest.getRouter(remoteRouters.get(0));

                } else {
                    Log.e("insertRouters [2]", "No routers");
                    openRouterWebView();
                }

            } else {
                FragmentActivity activity = getMyActivity();
                FragmentRouterList.RouterListAdapter adapter =
                        new FragmentRouterList.RouterListAdapter(activity, allRouters);
                // A new adapter is set on each call.
                routerListContainer.setAdapter(adapter);
            }
        }

        void openRouterAssociation(RouterModelInterface router) {
            // Keeps the model in the static Router.routerInit field before switching fragments.
            Router.routerInit = router;

            Utils utils = Utils.getInstance(getMyActivity());
            utils.setString("active_router_identifier", router.getIdentifier());
            utils.setString("active_router_name", router.getName());
            // The init value is stored as text, so 1 becomes "1".
            utils.setString("active_router_init", String.valueOf(router.getInit()));

            FragmentActivity activity = getMyActivity();
            FragmentRouterAssociation fragmentObject = new FragmentRouterAssociation();
            // Replaces this fragment in frame_container and adds the change to the back stack.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragmentObject)
                    .addToBackStack(null).commit();
        }

        void openRouter() {
            Log.i("FragmentRouterList", "openRouter");

            FragmentActivity activity = getMyActivity();
            FragmentRouterVpn fragmentObject = new FragmentRouterVpn();
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_container, fragmentObject)
                    .addToBackStack(null).commit();
        }

        void openRouterWebView() {
            Log.i("openRouterWebView", "Opening WebView");

            FragmentActivity activity = getMyActivity();
            FragmentWebView fragmentObject = new FragmentWebView();

            Bundle b = new Bundle();
            // Sets the web_type argument to "0" for FragmentWebView.
            b.putString("web_type", "0");
            fragmentObject.setArguments(b);

            activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragmentObject)
                    .addToBackStack(null).commit();
        }

        void setBackEvent(View view) {
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK ) {
                        // Finishes the current activity and starts a new MainActivity instead of
                        // popping the back stack.
                        getMyActivity().finish();
                        Intent intent = new Intent(getMyActivity(), MainActivity.class);
                        startActivity(intent);
                        return true;
                    }
                    return false;
                }
            } );
        }

    }

}
