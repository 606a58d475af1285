/*
 * Shows the hosts known for the current router as a list in which each row's switch moves that
 * host between a whitelist and a blacklist, and lets the user refresh the list or jump to the VPN
 * and WiFi screens. UI work sits in ThisView and network calls in ThisRequest. Both read the
 * shared static Router.router and the active-router map, and they call either the router itself or
 * a server depending on the router's type. A switch tap changes the host locally first and then
 * sends the change; if the call fails, the change is undone and the app falls back to the VPN
 * screen.
 */
package com.zallato.soapvpn.Fragment.router;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zallato.soapvpn.Fragment.AbstractFragment;
import com.zallato.soapvpn.R;
import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.config.router.ApiRouterUrl;
import com.zallato.soapvpn.model.router.RouterInfoModel;
import com.zallato.soapvpn.model.router.RouterModelInterface;
import com.zallato.soapvpn.model.router.RouterSoapvpnModel;
import com.zallato.soapvpn.utils.Utils;
import com.zallato.soapvpn.utils.api.Router;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentRouterSecurity extends AbstractFragment {

    /**
     * Root of the inflated layout; it receives the Back-key listener and is the view stopSpinner
     * passes to Utils.requestFocus.
     */
    View view;
    /**
     * Holds the result of ButterKnife.bind in onCreateView; the bound fields below stay null until
     * that call.
     */
    Unbinder unbinder;

    //ListView
    @BindView(R.id.routerHostsListContainer) ListView routerHostsListContainer;
    @BindView(R.id.routerHostListRefresh) SwipeRefreshLayout routerHostListRefresh;
    //Progress Bar
    @BindView(R.id.progressBarInclude) View progressBarInclude;
    //Bottom Navigation
    @BindView(R.id.routerVpn) LinearLayout routerVpn;
    @BindView(R.id.routerWifi) LinearLayout routerWifi;

    /**
     * Both helpers are inner classes created with the fragment, so they use its bound views
     * directly and reach each other through these fields.
     */
    private final ThisRequest thisRequest = new ThisRequest();
    private final ThisView thisView = new ThisView();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.fragment_router_security, container,false);
        unbinder = ButterKnife.bind(this, view);

        final FragmentActivity activity = getMyActivity();
        // Keeps the soft keyboard hidden while this screen is shown.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Without a selected router there are no hosts to show, so the fragment redirects to the
        // VPN screen and returns before any listener or list is set up.
        if(Router.router == null) {
            Log.e("Router Security", "Router.router is null");
            thisView.openRouter();
            return view;
        }
        activity.setTitle(Router.router.getName() + " - Security");

        thisView.setBackEvent(view);

        //Progress Bar
        progressBarInclude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*
                    Nothing to do.
                    This is to prevent the progressBar from getting clicked.
                */
                Log.e("FragmentRouterList", "progressBarContainer Prevented Click");
            }
        });

        //Bottom Navigation
        routerVpn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.v("FragmentRouter", "routerVpn Pushed");
                // Each tab tap replaces this fragment with a new instance and records the step on
                // the back stack, so system Back can return here.
                FragmentRouterVpn nextFrag = new FragmentRouterVpn();
                getMyActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, nextFrag)
                        .addToBackStack(null)
                        .commit();
            }
        });
        routerWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.v("FragmentRouter", "routerWifi Pushed");
                FragmentRouterWiFi nextFrag = new FragmentRouterWiFi();
                getMyActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, nextFrag)
                        .addToBackStack(null)
                        .commit();
            }
        });

        // Fills the list from the hosts already held in Router.router; no request is made until
        // the user pulls to refresh.
        thisView.insertHosts();

        routerHostListRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i("FragmentRouterSecurity", "routerHostListRefresh -> onRefresh()");
                // The response handlers reached from here call setRefreshing(false) to end the
                // pull animation.
                thisRequest.getRouter();
            }
        });

        // The root view must be focusable and hold focus to receive the key events that
        // setBackEvent's listener handles.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    /** ----------------------------------------------------------------------<br>
     *  ------------------------------------------------------- MAIN FUNCTIONS |<br>
     *  ----------------------------------------------------------------------<br> */

    class RouterHostListAdapter extends ArrayAdapter<RouterInfoModel.Host>{

        // Constructor of the class

        RouterHostListAdapter(@NonNull Context context, @NonNull List<RouterInfoModel.Host> routers){
            // Resource id 0 is never inflated because getView is overridden and inflates
            // fragment_router_security_element itself.
            super(context, 0, routers);
        }


        @NonNull
        @Override //Returns a View to display an AdapterView item at the specified position
        public View getView(int position, View convertView, @NonNull ViewGroup parent){
            //get the data item for this position
            final RouterInfoModel.Host host = getItem(position);

            if(host == null){
                Log.e("FragmentRouterSecurity", "RouterHostListAdapter -> getView() -> router is null");
                return convertView;
            }

            //Check if an existing view is being reused, otherwise inflate the view
            if(convertView == null){
                // A new row is inflated only when the ListView offers no recycled one; a reused
                // row still shows its previous host until the setters below overwrite every field.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_router_security_element, parent, false);
            }

            // Repeats the keyboard-hiding setting from onCreateView each time a row is bound.
            getMyActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            LinearLayout linLayoutListView = convertView.findViewById(R.id.routerHostsListElement);
            TextView hostName = linLayoutListView.findViewById(R.id.hostName);
            ImageView hostOnline = linLayoutListView.findViewById(R.id.hostOnline);
            Switch hostAllowed = linLayoutListView.findViewById(R.id.hostAllowed);

            // host.online chooses between the online and offline icon.
            hostOnline.setImageResource((host.online) ? R.drawable.router_host_online : R.drawable.router_host_offline);
            hostName.setText(host.hostname);

            // The switch is on only when list is exactly "WHITELIST"; any other value, "BLACKLIST"
            // included, shows it off.
            hostAllowed.setChecked(host.list.equals("WHITELIST"));
            // A click listener rather than a checked-change listener, so the setChecked call above
            // never sends a request. Setting it on every bind also replaces a recycled row's old
            // listener, so the tap acts on this row's host.
            hostAllowed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host's list is flipped locally before the request; on failure it is
                        // flipped back while the app moves to the VPN screen.
                        if (host.list.equals("WHITELIST"))
                            host.list = "BLACKLIST";
                        else
                            host.list = "WHITELIST";
                        Log.i("FragmentRouterSecurity", "Host: " + host.mac + " new list: " + host.list);
                        // Sends the value just flipped to; revertHost later uses that same value
                        // to work out what to restore.
                        thisRequest.postSecurity(host.mac, host.list);
                    }
                });

            return convertView;
        }
    }

    /** ----------------------------------------------------------------------<br>
     *  --------------------------------------------------------- THIS REQUEST |<br>
     *  ----------------------------------------------------------------------<br> */

    private class ThisRequest {

        /**
         * Reloaded at the start of getRouter and postSecurity. Its "type" entry picks the route,
         * and its "identifier" entry is copied onto models fetched by either refresh path.
         */
        private Map<String, String> activeRouter = null;

        /**
         * Refresh entry point, called by the pull-to-refresh listener.
         */
        void getRouter(){
            activeRouter = Router.getActiveRouter(getMyActivity());

            // With no active router there is nothing to ask, so the spinner is hidden and the
            // screen leaves for VPN.
            if(activeRouter == null){
                Log.e("FragmentRouterSecurity", "ThisRequest -> getRouter -> this.activeRouter == null");
                thisView.stopSpinner();
                thisView.openRouter();
                return;
            }

            // A router whose type string equals Router.Type.LOCAL is queried directly through
            // routerGetInfo; every other type goes through the server via serverGetRouter.
            if (activeRouter.get("type").equals(Router.Type.LOCAL.toString()))
                routerGetInfo();
            else
                serverGetRouter();
        }

        /**
         * Called from a row's switch after the host was already flipped locally. It shows the
         * spinner, which the reply handlers hide again, then picks the same local or server route
         * as getRouter.
         */
        void postSecurity(String mac, String list){
            thisView.startSpinner();

            activeRouter = Router.getActiveRouter(getMyActivity());

            if(activeRouter == null){
                Log.e("FragmentRouterSecurity", "ThisRequest -> postSecurity -> this.activeRouter == null");
                thisView.stopSpinner();
                thisView.openRouter();
                return;
            }

            if (activeRouter.get("type").equals(Router.Type.LOCAL.toString()))
                routerPostSecurity(mac, list);
            else {
                serverPostHost(mac, list);
            }
        }

        // if the activeRouter.type = local
        private void routerPostSecurity(String mac, String list){
            Call<RouterSoapvpnModel> call = ApiRouterUrl.callSecurity(getMyActivity(), mac, list);

            call.enqueue(new Callback<RouterSoapvpnModel>() {
                @Override // Success
                public void onResponse(@NonNull Call<RouterSoapvpnModel> call,
                                       @NonNull Response<RouterSoapvpnModel> response) {
                    // validateRouterResponse yields null for a reply it rejects, so null is
                    // treated as the router refusing the change.
                    RouterModelInterface model = Router.validateRouterResponse(response,
                            getMyActivity(), "api/security");

                    if (model != null) {
                        Log.i("api/security", "DONE");
                        Toast.makeText(getMyActivity(), model.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        revertHost(mac, list);
                        Utils.wrongRequest(response, getMyActivity());
                        thisView.openRouter();
                    }

                    // Runs after either branch, so every reply hides the spinner.
                    thisView.stopSpinner();
                }

                @Override
                public void onFailure(@NonNull Call<RouterSoapvpnModel> call, @NonNull Throwable t) {
                    // Error log
                    Log.e("FragmentRouterSecurity", "ThisRequest -> routerPostSecurity -> onFailure=" + t.getMessage(), t);
                    revertHost(mac, list);

                    Toast.makeText(getMyActivity(), R.string.check_internet, Toast.LENGTH_LONG).show();
                    thisView.openRouter();
                    thisView.stopSpinner();
                }
            });
        }

        // If the activeRouter.type = local
        private void routerGetInfo() {
            Log.i("FragmentRouter", "routerGetInfo");
            ApiRouterUrl.callInfo(getMyActivity()).enqueue(new Callback<RouterInfoModel>() {
                @Override
                public void onResponse(@NonNull Call<RouterInfoModel> call, @NonNull Response<RouterInfoModel> response) {
                    Log.i("api/info", response.toString());
                    RouterModelInterface model = Router.validateRouterResponse(response,
                            getMyActivity(), "api/info");
                    if (model != null) {
                        Log.i("api/info", "DONE");
                        // Tags the validated model with the identifier from the active-router map
                        // before the list is rebuilt.
                        model.setIdentifier(activeRouter.get("identifier"));
                        // insertHosts rebuilds the list from Router.router, not from this model,
                        // and also stops the spinner.
                        thisView.insertHosts();
                        Toast.makeText(getMyActivity(), "Hosts updated", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("api/info", "ERROR");
                        Utils.wrongRequest(response, getMyActivity());
                    }
                    // Ends the pull-to-refresh animation whatever the reply was; onFailure does
                    // the same.
                    routerHostListRefresh.setRefreshing(false);
                }

                @Override
                public void onFailure(@NonNull Call<RouterInfoModel> call, @NonNull Throwable t) {
                    Log.e("api/info", t.getMessage(), t);
                    Toast.makeText(getMyActivity(), R.string.check_internet, Toast.LENGTH_LONG).show();
                    routerHostListRefresh.setRefreshing(false);
                }
            });
        }

        // if the activeRouter.type = external
        private void serverGetRouter() {
            // The server is asked for the router by the active router's identifier.
            ApiUrl.callRouter(getMyActivity(), activeRouter.get("identifier"))
                    .enqueue(new Callback<RouterInfoModel>() {
                @Override
                public void onResponse(@NonNull Call<RouterInfoModel> call,
                                       @NonNull Response<RouterInfoModel> response) {
                    RouterInfoModel model = response.body();
                    // Unlike the local path there is no validateRouterResponse check: an HTTP
                    // success with a parsed body is enough.
                    if (response.isSuccessful() && model != null) {
                        Log.i("[SERVER] 2 /router/<id>", model.toString());
                        model.setIdentifier(activeRouter.get("identifier"));
                        thisView.insertHosts();
                        Toast.makeText(getMyActivity(), "Hosts updated", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("[SERVER] 3 /router/<id>", response.toString());
                        Utils.wrongRequest(response, getMyActivity());
                    }
                    routerHostListRefresh.setRefreshing(false);
                }

                @Override
                public void onFailure(@NonNull Call<RouterInfoModel> call, @NonNull Throwable t) {
                    Log.e("[SERVER] 4 /router/<id>", t.getMessage(), t);
                    Toast.makeText(getMyActivity(), R.string.check_internet, Toast.LENGTH_LONG).show();
                    routerHostListRefresh.setRefreshing(false);
                }
            });
        }

        // If the activeRouter.type = external
        private void serverPostHost(String mac, String list){
            // The identifier here comes from Router.router, while serverGetRouter takes it from
            // the active-router map.
            String identifier = Router.router.getIdentifier();

            // A missing identifier throws before any request is sent, so none of the callbacks
            // below run.
            if(identifier == null){
                Log.e("FragmentRouterSecurity", "ThisRequest -> serverPostVpn -> identifier is null");
                throw new IllegalStateException("Identifier is null");
            }

            ApiUrl.callRouterHost(getMyActivity(), identifier, mac, list)
                    .enqueue(new Callback<RouterSoapvpnModel>() {
                        @Override
                        public void onResponse(@NonNull Call<RouterSoapvpnModel> call, @NonNull Response<RouterSoapvpnModel> response) {
                            RouterSoapvpnModel model = response.body();
                            // Success shows the server's message as a long toast. An error code or
                            // empty body is handled like a network failure, except that the
                            // connectivity toast is not shown.
                            if (response.isSuccessful() && model != null) {
                                StringBuilder msg = new StringBuilder(model.getMessage());
                                Log.i("FragmentRouterSecurity", "ThisRequest -> serverPostHost -> response=" + response.toString());
                                Log.i("FragmentRouterSecurity", "ThisRequest -> serverPostHost -> model=" + model.toString());
                                Toast.makeText(getMyActivity(), msg.toString(), Toast.LENGTH_LONG).show();
                            } else { // Not success
                                revertHost(mac, list);
                                Utils.wrongRequest(response, getMyActivity());
                                thisView.openRouter();
                            }
                            thisView.stopSpinner();
                        }

                        @Override
                        public void onFailure(@NonNull Call<RouterSoapvpnModel> call, @NonNull Throwable t) {
                            Log.e("FragmentRouterSecurity", "ThisRequest -> serverPostVpn -> onFailure=" + t.getMessage(), t);
                            revertHost(mac, list);
                            thisView.openRouter();
                            Toast.makeText(getMyActivity(), R.string.check_internet, Toast.LENGTH_LONG).show();
                            thisView.stopSpinner();
                        }
                    });
        }

        /**
         * Puts the host back on the list it was on, after the router did not take its move.
         */
        private void revertHost(String mac, String list) {
            for (RouterInfoModel.Host host : Router.router.getHosts()) {
                // list is the value the host was flipped to, so the opposite is restored. For
                // example, a tap that moved a host from BLACKLIST to WHITELIST sends "WHITELIST",
                // and a failure sets it back to "BLACKLIST". Every host with a matching mac is
                // changed.
                if (host.mac.equals(mac)) host.list = list.equals("WHITELIST") ? "BLACKLIST" : "WHITELIST";
            }
        }
    }

    /** ----------------------------------------------------------------------<br>
     *  --------------------------------------------------------------- THIS UI |<br>
     *  ----------------------------------------------------------------------<br> */

    private class ThisView {
        /* -- ProgressBar Functions -- */

        void startSpinner(){
            progressBarInclude.setVisibility(View.VISIBLE);
        }

        void stopSpinner(){
            // INVISIBLE hides the overlay but keeps its space in the layout; focus is then
            // requested for the root view, which carries the Back-key listener.
            progressBarInclude.setVisibility(View.INVISIBLE);
            Utils.requestFocus(view, getMyActivity(), true);
        }

        /* -- Listview Functional Area -- */

        void insertHosts(){
            List<RouterInfoModel.Host> hosts = Router.router.getHosts();
            Log.i("FragmentRouterSecurity", "ThisView -> insertHosts -> Router.router.getHosts()=" + hosts);
            // A null host list leaves the current adapter in place; the spinner is stopped either
            // way.
            if (hosts != null) {
                FragmentActivity activity = getMyActivity();
                // A fresh adapter is built on each call, so the rows reflect the hosts' current
                // values.
                RouterHostListAdapter adapter = new RouterHostListAdapter(activity, hosts);
                routerHostsListContainer.setAdapter(adapter);
            }

            stopSpinner();
        }

        void openRouter(){
            // Adding this step to the back stack lets system Back on the VPN screen return here.
            FragmentRouterVpn nextFrag = new FragmentRouterVpn();
            getMyActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, nextFrag)
                    .addToBackStack(null)
                    .commit();
        }

        /* -- Back Button Controls -- */

        void setBackEvent(View view){
            // Fill the screen with a listener for the back button
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Back is consumed; its key-up and every other key return
                    // false and go on to default handling.
                    if(event.getAction() == KeyEvent.ACTION_DOWN){
                        switch(keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                thisView.openRouter();
                                return true;
                        }
                    }
                    return false;
                }
            });
        }

    }

}
