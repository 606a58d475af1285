/*
 * Shows a router's VPN nations as a list and lets the user switch the VPN on or off, pick a
 * nation, and flip the pause and random modes. Every action goes through ThisRequest, which
 * rereads the active router record and sends the request straight to the router through
 * ApiRouterUrl when its type is LOCAL, or through the server via ApiUrl for any other type.
 * Success callbacks write the confirmed value into the shared Router.router object and repaint the
 * matching control. ThisView owns the spinner, list rebuilding and the jump back to the router
 * list. The list adapter remembers which row is highlighted, and that row decides which nation the
 * on/off toggle sends.
 */
package com.zallato.soapvpn.Fragment.router;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.heetch.countrypicker.Utils;
import com.zallato.soapvpn.Fragment.AbstractFragment;
import com.zallato.soapvpn.Fragment.FragmentRouterList;
import com.zallato.soapvpn.MainActivity;
import com.zallato.soapvpn.R;
import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.config.router.ApiRouterUrl;
import com.zallato.soapvpn.model.router.RouterInfoModel;
import com.zallato.soapvpn.model.router.RouterInfoModel.Vpn;
import com.zallato.soapvpn.model.router.RouterModelInterface;
import com.zallato.soapvpn.model.router.RouterSoapvpnModel;
import com.zallato.soapvpn.utils.api.Router;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.zallato.soapvpn.model.router.RouterInfoModel.VPN_DISABLED;
import static com.zallato.soapvpn.model.router.RouterInfoModel.VPN_ENABLED;

/**
 * The ButterKnife fields are bound in onCreateView, and both helper objects read them, so no
 * helper method may run before the view is bound.
 */
public class FragmentRouterVpn extends AbstractFragment {
    @BindView(R.id.routerVpnPause) LinearLayout routerVpnPause;
    @BindView(R.id.routerVpnRandom) LinearLayout routerVpnRandom;
    @BindView(R.id.soap_on_off) ToggleButton onOffSoap;
    @BindView(R.id.progressBarInclude) View progressBarInclude;
    /**
     * Stays null until insertVpns builds it. The toggle click and setVpnNation both depend on it
     * being set.
     */
    private RouterVpnListAdapter routerVpnListAdapter;
    @BindView(R.id.routerVpnsListContainer) ListView routerVpnsListContainer;

    @BindView(R.id.routerWifi) LinearLayout routerWifi;
    @BindView(R.id.routerSecurity) LinearLayout routerSecurity;

    /**
     * Created once per fragment instance. ThisRequest sends the calls, ThisView reacts to them,
     * and each calls into the other.
     */
    private final ThisRequest thisRequest = new ThisRequest();
    private final ThisView thisView = new ThisView();
    Unbinder unbinder;

    /**
     * Set by insertVpns to the list the adapter is built from. setVpnNation later reassigns it to
     * a fresh ArrayList, while the adapter keeps the list it was constructed with.
     */
    List<RouterInfoModel.Vpn> vpns;
    @BindView(R.id.routerVpnListRefresh) SwipeRefreshLayout routerVpnListRefresh;
    /**
     * Root view, kept so stopSpinner can refocus it and setBackEvent can attach the back-key
     * listener to it.
     */
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_router_vpn, container, false);
        // Binding must come before any @BindView field is touched below, or those fields would
        // still be null.
        unbinder = ButterKnife.bind(this, view);
        final FragmentActivity activity = getMyActivity();
        // Keeps the soft keyboard hidden on this screen. Nothing here takes text input.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Without a selected router none of the listeners below can work. The fragment goes to the
        // router list and returns the bare inflated view.
        if (null == Router.router) {
            Log.e("Router Vpn", "Router.router is null");
            thisView.openRouterList();
            return view;
        } else {
            activity.setTitle(Router.router.getName() + " - Vpn");
        }
        // The listener only receives key events while the root view has focus, which the
        // requestFocus call at the end of this method provides.
        thisView.setBackEvent(this.view);

        // The progress overlay swallows taps while a request runs, so the controls underneath
        // cannot start a second request.
        progressBarInclude.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {Log.e("FragmentRouterList", "progressBarContainer Prevented Click");}});

        // Opens the security screen in the shared frame container. The back stack entry lets Back
        // return here.
        routerSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("FragmentRouter", "routerSecurity Pushed");
                Fragment fragment = new FragmentRouterSecurity();
                getMyActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
        routerWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v("FragmentRouter", "routerWifi Pushed");
                Fragment fragment = new FragmentRouterWiFi();
                getMyActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        // Sends the inverse of the cached pause flag. Router.router changes only after a confirmed
        // reply, so a stored false sends true, and the button turns green only once the request
        // succeeds.
        routerVpnPause.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Log.v("FragmentRouter", "routerVpnPause Pushed");
                thisRequest.postVpnPause(!Router.router.getVpnPause());
            }
        });

        // Same pattern as pause: sends the negation of the cached random flag and leaves the
        // update to the success callback.
        routerVpnRandom.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Log.v("FragmentRouter", "routerVpnRandom Pushed");
                thisRequest.postVpnRandom(!Router.router.getVpnRandom());
            }
        });

        onOffSoap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("FragmentRouterVpn", "onOffSoap CLICK");
                // The toggle's new checked state decides the request. If the request later
                // succeeds, the toggle is reset to the confirmed state. Before the nation list
                // has loaded there is nothing to switch, so the toggle goes back.
                if (routerVpnListAdapter == null) {
                    onOffSoap.toggle();
                    return;
                }
                // Android has already flipped the checked state on click, so changeStatus reads
                // the state the user is asking for.
                routerVpnListAdapter.changeStatus();
            }
        });

        // A pull-to-refresh reloads the router data. The refresh indicator is cleared inside the
        // request callbacks, not here.
        routerVpnListRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i("FragmentRouterVpn", "routerVpnListRefresh -> onRefresh()");
                thisRequest.getRouter();
            }
        });

        // With no cached nations, the refresh indicator is shown and the router is fetched.
        // Otherwise the list is built straight from the cached Router.router data with no network
        // call.
        if (Router.router.getVpns().isEmpty()) {
            routerVpnListRefresh.setRefreshing(true);
            thisRequest.getRouter();
        } else {
            thisView.insertVpns();
        }

        // Initial colours come from the cached router: green when the flag is true, red when
        // false. The request callbacks repaint them after later changes.
        routerVpnPause.setBackground(ContextCompat.getDrawable(getMyActivity(),
                Router.router.getVpnPause() ? R.drawable.roundbutton_green:R.drawable.roundbutton_red));
        routerVpnRandom.setBackground(ContextCompat.getDrawable(getMyActivity(),
                Router.router.getVpnRandom() ? R.drawable.roundbutton_green:R.drawable.roundbutton_red));

        // Gives the root view focus so the back-key listener set by setBackEvent receives
        // KEYCODE_BACK.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Binds each nation row and tracks the highlighted row by position. That position is what
     * turn() reads when the on/off toggle is pressed.
     */
    class RouterVpnListAdapter extends ArrayAdapter<RouterInfoModel.Vpn> {
        /**
         * -1 means no row is highlighted. getView sets it while binding the row that matches the
         * router's current nation, and a row tap sets it too.
         */
        private int currentIndex = -1;
        /**
         * Snapshot of the active router record taken when the adapter is built. getView uses its
         * "type" entry to decide highlighting for REMOTE routers.
         */
        private Map<String, String> activeRouter;

        RouterVpnListAdapter(@NonNull Context context, @NonNull List<RouterInfoModel.Vpn> objects) {
            super(context, 0, objects);
            this.activeRouter = Router.getActiveRouter(getMyActivity());
        }

        /**
         * Returns null when nothing is highlighted. Otherwise returns the item at the stored
         * position.
         */
        private Vpn getCurrent() {
            if (this.currentIndex == -1) {
                return null;
            }

            return this.getItem(this.currentIndex);
        }

        private void setCurrent(int index) {
            this.currentIndex = index;
        }

        /**
         * With a highlighted row, the status is written to that item before the request is sent
         * with its nation code. With none, an empty nation is sent, and postVpn then picks a
         * random nation when enabling. For example, toggling on with no highlighted row goes
         * turn(VPN_ENABLED) → postVpn(VPN_ENABLED, "") → a random nation.
         */
        private void turn(final String status) {
            Vpn vpn = this.getCurrent();
            if (null != vpn) {
                vpn.status = status;
                thisRequest.postVpn(vpn.status, vpn.nation_code);
            } else {
                thisRequest.postVpn(status, "");
            }
        }

        private void turnOff() {
            Log.i("FragmentRouterVpn", "RouterVpnListAdapter.turnOff()");
            this.turn(VPN_DISABLED);
        }

        private void turnOn() {
            Log.i("FragmentRouterVpn", "RouterVpnListAdapter.turnOn()");
            this.turn(VPN_ENABLED);
        }

        /**
         * Maps the toggle's new checked state to a request: checked enables, unchecked disables.
         */
        void changeStatus() {
            if (onOffSoap.isChecked()) {
                turnOn();
            } else {
                turnOff();
            }
        }

        @NonNull @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            final Vpn vpn = this.getItem(position);
            // A missing item is only logged, and the recycled view is returned unchanged.
            if (null == vpn) {
                Log.e("FragmentRouterVpn", "RouterVpnListAdapter -> getView() -> vpn is null");
                return convertView;
            }

            // Rows are recycled. A new row layout is inflated only when the ListView has no view
            // to reuse.
            if (null == convertView) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_router_vpn_nation, parent, false);
            }
            LinearLayout routerVpnListElement = convertView.findViewById(R.id.routerVpnListElement);
            final FragmentActivity activity = getMyActivity();
            // Repeats the keyboard-hiding call each time a row is bound.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


            ImageView nationImage = routerVpnListElement.findViewById(R.id.vpnNationImg);
            TextView nationName = routerVpnListElement.findViewById(R.id.vpnNationName);
            ImageView nationAvailable = routerVpnListElement.findViewById(R.id.vpnNationAvailableImg);

            // The flag image is the mipmap resource that the country picker utility resolves from
            // the nation code, loaded through Glide.
            Glide.with(activity)
                    .load(Utils.getMipmapResId(getContext(), vpn.nation_code))
                    .into(nationImage);
            nationName.setText(vpn.name);
            // Availability icon: on_new when the nation is available, off_new when it is not.
            nationAvailable.setImageResource(vpn.available ? R.drawable.on_new:R.drawable.off_new);

            // A row is highlighted only when its nation code equals the router's current nation
            // and either the row is enabled or the active router type is REMOTE. For example, with
            // current nation X, row X marked disabled and a LOCAL router, the row is not
            // highlighted. That row then goes through the else branch and stays disabled.
            String currentVpnNation = Router.router.getVpnNation();
            if (vpn.nation_code.equals(currentVpnNation) && (VPN_ENABLED.equals(vpn.status) ||
                    Router.Type.REMOTE.toString().equals(this.activeRouter.get("type")))) {
                // Binding updates the current index, so after a redraw it points at the last drawn
                // row that met the rule above.
                this.setCurrent(position);
                // Translucent green: alpha 50 of 255 over pure green 200.
                routerVpnListElement.setBackgroundColor(Color.argb(50, 0, 200, 0));
            } else {
                // Every row that fails the rule is forced to disabled during binding, so item
                // statuses follow whatever is on screen.
                vpn.status = VPN_DISABLED;
                routerVpnListElement.setBackgroundColor(Color.TRANSPARENT);
            }
            // A tap disables the previous current item, marks this one enabled and posts it. The
            // green highlight moves only when setVpnNation redraws the list after a successful
            // reply.
            routerVpnListElement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Vpn current = getCurrent();
                    if (null != current) {
                        current.status = VPN_DISABLED;
                    }
                    setCurrent(position);
                    vpn.status = VPN_ENABLED;
                    thisRequest.postVpn(vpn.status, vpn.nation_code);
                }
            });

            return convertView;
        }
    }

    /**
     * Each public entry rereads the active router record, bails out to the router list if it is
     * missing, then picks the direct-to-router path for LOCAL or the server path for any other
     * type.
     */
    private class ThisRequest {
        /**
         * Last record read by an entry method. routerGetInfo and serverGetRouter take its
         * "identifier" entry for the request or the response.
         */
        private Map<String, String> activeRouter = null;

        /**
         * Loads the router data used for the nation list. A missing record stops the spinner and
         * leaves for the router list.
         */
        void getRouter() {
            this.activeRouter = Router.getActiveRouter(getMyActivity());
            if (this.activeRouter == null) {
                Log.e("FragmentRouterVpn", "ThisRequest -> getRouter -> this.activeRouter == null");
                thisView.stopSpinner();
                thisView.openRouterList();
                return;
            }

            if (Router.Type.LOCAL.toString().equals(this.activeRouter.get("type"))) {
                this.routerGetInfo();
            } else {
                this.serverGetRouter();
            }
        }

        /**
         * The spinner is started first, and every exit path stops it: the early return here, or
         * the callbacks. When disabling, the nation sent is always empty. When enabling, a nation
         * code shorter than 2 characters is replaced by a random one.
         */
        void postVpn(final String vpn_status, String vpn_nation) {
            thisView.startSpinner();

            this.activeRouter = Router.getActiveRouter(getMyActivity());
            if (this.activeRouter == null) {
                Log.e("FragmentRouterVpn", "ThisRequest -> postSecurity -> this.activeRouter == null");
                thisView.stopSpinner();
                thisView.openRouterList();
                return;
            }

            // The server call receives only the nation, so an empty string is how "off" reaches
            // it. serverPostVpn's callback reads a nation longer than one character as on.
            String vpnNation = VPN_ENABLED.equals(vpn_status) ? vpn_nation:"";
            if (VPN_ENABLED.equals(vpn_status)) {
                if (vpn_nation.length() < 2) {
                    // getRandomVpn needs Router.router to hold at least one nation.
                    vpnNation = getRandomVpn().nation_code;
                    Log.i("FragmentRouterVpn", "Random VPN: " + vpnNation);
                }
            }
            if (Router.Type.LOCAL.toString().equals(this.activeRouter.get("type"))) {
                routerPostVpn(vpn_status, vpnNation);
            } else {
                serverPostVpn(vpnNation);
            }
        }

        /**
         * Same dispatch as postVpn for the pause flag. The value passed is the requested new
         * state, not the current one.
         */
        void postVpnPause(Boolean vpnPause) {
            Log.i("FragmentRouterVpn", "ThisRequest -> postVpnPause(" + vpnPause + ")");
            thisView.startSpinner();

            this.activeRouter = Router.getActiveRouter(getMyActivity());
            if (this.activeRouter == null) {
                Log.e("FragmentRouterVpn", "ThisRequest -> postVpnPause -> this.activeRouter == null");
                thisView.stopSpinner();
                thisView.openRouterList();
                return;
            }

            if (Router.Type.LOCAL.toString().equals(this.activeRouter.get("type"))) {
                routerPostVpnPause(vpnPause);
            } else {
                serverPostVpnPause(vpnPause);
            }
        }

        /**
         * Same dispatch for the random flag. The flag changes in Router.router only inside the
         * success callback.
         */
        void postVpnRandom(Boolean vpnRandom) {
            Log.i("FragmentRouterVpn", "ThisRequest -> postVpnRandom(" + vpnRandom + ")");
            thisView.startSpinner();

            this.activeRouter = Router.getActiveRouter(getMyActivity());
            if (this.activeRouter == null) {
                Log.e("FragmentRouterVpn", "ThisRequest -> postVpnRandom -> this.activeRouter == null");
                thisView.stopSpinner();
                thisView.openRouterList();
                return;
            }

            if (Router.Type.LOCAL.toString().equals(this.activeRouter.get("type"))) {
                routerPostVpnRandom(vpnRandom);
            } else {
                serverPostVpnRandom(vpnRandom);
            }
        }

        /**
         * Sends the status and nation directly to the router. On a validated reply, the toggle is
         * set to the confirmed status and the list is re-marked through setVpnNation. A rejected
         * reply is reported and sends the user back to the router list.
         */
        private void routerPostVpn(final String vpn_status, final String vpn_nation) {
            ApiRouterUrl.callVpn(getMyActivity(), vpn_status, vpn_nation)
            .enqueue(new Callback<RouterSoapvpnModel>() {
                @Override
                public void onResponse(@NonNull Call<RouterSoapvpnModel> call, @NonNull Response<RouterSoapvpnModel> response) {
                    // A null result is treated as a rejected reply, which sends the else branch to
                    // wrongRequest and the router list.
                    RouterModelInterface routerValidatedResponse = Router.validateRouterResponse(response, getMyActivity(), "api/vpn");
                    if (null != routerValidatedResponse) {
                        Log.i("api/vpn", "DONE");
                        // setChecked changes the toggle without firing its OnClickListener, so
                        // this does not start another request.
                        onOffSoap.setChecked(VPN_ENABLED.equals(vpn_status));
                        setVpnNation(vpn_nation);
                        Toast.makeText(getMyActivity(), routerValidatedResponse.getMessage(), Toast.LENGTH_LONG).show();

                    } else {
                        com.zallato.soapvpn.utils.Utils.wrongRequest(response, mContext);
                        thisView.openRouterList();
                    }
                    thisView.stopSpinner();
                }

                @Override
                public void onFailure(@NonNull Call<RouterSoapvpnModel> call, @NonNull Throwable t) {
                    Log.e("FragmentRouterVpn", "ThisRequest -> routerPostSecurity -> onFailure=" + t.getMessage(), t);
                    Toast.makeText(getMyActivity(), "Check your WiFi connection!", Toast.LENGTH_LONG).show();
                    // A network failure also leaves for the router list. stopSpinner still runs,
                    // so the overlay does not stay up.
                    thisView.openRouterList();
                    thisView.stopSpinner();
                }
            });
        }

        /**
         * Direct-to-router pause request. Router.router's pause flag and the button colour change
         * only on a validated reply.
         */
        private void routerPostVpnPause(final Boolean vpn_pause) {
            ApiRouterUrl.callVpnPause(getMyActivity(), vpn_pause)
                .enqueue(new Callback<RouterSoapvpnModel>() {
                    @Override
                    public void onResponse(@NonNull Call<RouterSoapvpnModel> call, @NonNull Response<RouterSoapvpnModel> response) {
                        RouterModelInterface routerValidatedResponse = Router.validateRouterResponse(response, getMyActivity(), "api/vpn/pause");
                        if (null != routerValidatedResponse) {
                            Log.i("api/vpn/pause", "DONE");
                            // Storing the confirmed value means the next tap sends its inverse.
                            // For example, a confirmed true makes the next tap send false.
                            Router.router.setVpnPause(vpn_pause);
                            routerVpnPause.setBackground(ContextCompat.getDrawable(getMyActivity(),
                                    Router.router.getVpnPause() ? R.drawable.roundbutton_green:R.drawable.roundbutton_red));
                            Toast.makeText(getMyActivity(), routerValidatedResponse.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            com.zallato.soapvpn.utils.Utils.wrongRequest(response, mContext);
                            thisView.openRouterList();
                        }
                        thisView.stopSpinner();
                    }

                    @Override
                    public void onFailure(@NonNull Call<RouterSoapvpnModel> call, @NonNull Throwable t) {
                        Log.e("FragmentRouterVpn", "ThisRequest -> routerPostVpnPause -> onFailure=" + t.getMessage(), t);
                        Toast.makeText(getMyActivity(), "Check your WiFi connection!", Toast.LENGTH_LONG).show();
                        thisView.openRouterList();
                        thisView.stopSpinner();
                    }
                });
        }

        /**
         * Direct-to-router random-mode request. It follows the same success and failure handling
         * as the pause request.
         */
        private void routerPostVpnRandom(final Boolean vpn_random) {
            ApiRouterUrl.callVpnRandom(getMyActivity(), vpn_random)
                .enqueue(new Callback<RouterSoapvpnModel>() {
                    @Override
                    public void onResponse(@NonNull Call<RouterSoapvpnModel> call, @NonNull Response<RouterSoapvpnModel> response) {
                        RouterModelInterface routerValidatedResponse = Router.validateRouterResponse(response, getMyActivity(), "api/vpn/random");
                        if (null != routerValidatedResponse) {
                            Log.i("api/vpn/random", "DONE");
                            Router.router.setVpnRandom(vpn_random);
                            routerVpnRandom.setBackground(ContextCompat.getDrawable(getMyActivity(),
                                    Router.router.getVpnRandom() ? R.drawable.roundbutton_green:R.drawable.roundbutton_red));
                            Toast.makeText(getMyActivity(), routerValidatedResponse.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            com.zallato.soapvpn.utils.Utils.wrongRequest(response, mContext);
                            thisView.openRouterList();
                        }
                        thisView.stopSpinner();
                    }

                    @Override
                    public void onFailure(@NonNull Call<RouterSoapvpnModel> call, @NonNull Throwable t) {
                        Log.e("FragmentRouterVpn", "ThisRequest -> routerPostVpnRandom -> onFailure=" + t.getMessage(), t);
                        Toast.makeText(getMyActivity(), "Check your WiFi connection!", Toast.LENGTH_LONG).show();
                        thisView.openRouterList();
                        thisView.stopSpinner();
                    }
                });
        }

        /**
         * Fetches router info directly from the router. The nation list is built only once
         * Router.router holds nations, and until then the same call is retried on a one-second
         * delay.
         */
        private void routerGetInfo() {
            Log.i("FragmentRouter", "routerGetInfo");
            ApiRouterUrl.callInfo(getMyActivity()).enqueue(new Callback<RouterInfoModel>() {
                @Override
                public void onResponse(@NonNull Call<RouterInfoModel> call, @NonNull Response<RouterInfoModel> response) {
                    Log.i("api/info", response.toString());
                    RouterModelInterface routerValidatedResponse = Router.validateRouterResponse(response, getMyActivity(), "api/info");
                    if (null != routerValidatedResponse) {
                        Log.i("api/info", "DONE");
                        // The emptiness check below reads Router.router, not this response object.
                        routerValidatedResponse.setIdentifier(activeRouter.get("identifier"));
                        if (Router.router.getVpns().isEmpty()) {
                            // Nations not loaded yet: poll again and keep the refresh indicator running
                            (new Handler()).postDelayed(new Runnable() {@Override public void run() {routerGetInfo();}}, 1000);
                            return;
                        } else {
                            thisView.insertVpns();
                            Toast.makeText(getMyActivity(), "Vpn nations updated", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A rejected reply or a network failure only reports and clears the
                        // refresh indicator. Unlike the post requests, it does not navigate away.
                        Log.e("api/info", "ERROR");
                        com.zallato.soapvpn.utils.Utils.wrongRequest(response, mContext);
                    }
                    routerVpnListRefresh.setRefreshing(false);
                }

                @Override
                public void onFailure(@NonNull Call<RouterInfoModel> call, @NonNull Throwable t) {
                    Log.e("api/info", t.getMessage(), t);
                    Toast.makeText(getMyActivity(), "Check your WiFi connection!", Toast.LENGTH_LONG).show();
                    routerVpnListRefresh.setRefreshing(false);
                }
            });
        }

        /**
         * Fetches the router record from the server using the identifier in the active record.
         * insertVpns then builds the list from Router.router, not from this response body.
         */
        private void serverGetRouter() {
            ApiUrl.callRouter(getMyActivity(), activeRouter.get("identifier"))
                .enqueue(new Callback<RouterInfoModel>() {
                    @Override public void onResponse(@NonNull Call<RouterInfoModel> call, @NonNull Response<RouterInfoModel> response) {
                        RouterInfoModel routerResponse = response.body();
                        if (response.isSuccessful() && null != routerResponse) {
                            Log.i("[SERVER] 1 /router/<id>", response.toString());
                            Log.i("[SERVER] 2 /router/<id>", routerResponse.toString());
                            // Only the identifier is set on the response body. The list is built
                            // by insertVpns from Router.router.
                            routerResponse.setIdentifier(activeRouter.get("identifier"));
                            thisView.insertVpns();
                            Toast.makeText(getMyActivity(), "Vpn nations updated", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("[SERVER] 3 /router/<id>", response.toString());
                            com.zallato.soapvpn.utils.Utils.wrongRequest(response, mContext);
                        }
                        routerVpnListRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(@NonNull Call<RouterInfoModel> call, @NonNull Throwable throwable) {
                        Log.e("[SERVER] 4 /router/<id>", throwable.getMessage(), throwable);
                        Toast.makeText(getMyActivity(), R.string.check_internet, Toast.LENGTH_LONG).show();
                        routerVpnListRefresh.setRefreshing(false);
                    }
                });
        }

        /**
         * Uses the identifier held by Router.router, not the active record. A null identifier
         * throws IllegalStateException back into the calling click handler, and no request is
         * sent.
         */
        private void serverPostVpn(final String vpnNation) {
            String identifier = Router.router.getIdentifier();
            if (identifier == null) {
                Log.e("FragmentRouterVpn", "ThisRequest -> serverPostVpn -> identifier is null");
                throw new IllegalStateException("Identifier is null");
            }
            ApiUrl.callRouterVpn(getMyActivity(), identifier, vpnNation)
                .enqueue(new Callback<RouterSoapvpnModel>() {
                    @Override
                    public void onResponse(@NonNull Call<RouterSoapvpnModel> call, @NonNull Response<RouterSoapvpnModel> response) {
                        RouterSoapvpnModel routerValidatedResponse = response.body();
                        if (response.isSuccessful() && routerValidatedResponse != null) {
                            StringBuilder messages = new StringBuilder(routerValidatedResponse.getMessage());
                            Log.i("FragmentRouterVpn", "ThisRequest -> serverPostVpn -> response=" + response.toString());
                            Log.i("FragmentRouterVpn", "ThisRequest -> serverPostVpn -> model=" + routerValidatedResponse.toString());
                            // The toggle is checked when the confirmed nation has more than one
                            // character. For example, "" (disable) leaves it unchecked.
                            onOffSoap.setChecked(vpnNation.length() > 1);
                            // Stores the nation and re-marks every item, which redraws the
                            // highlight.
                            setVpnNation(vpnNation);
                            Toast.makeText(getMyActivity(), messages.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            com.zallato.soapvpn.utils.Utils.wrongRequest(response, mContext);
                            thisView.openRouterList();
                        }
                        thisView.stopSpinner();
                    }

                    @Override
                    public void onFailure(@NonNull Call<RouterSoapvpnModel> call, @NonNull Throwable t) {
                        Log.e("FragmentRouterVpn", "ThisRequest -> serverPostVpn -> onFailure=" + t.getMessage(), t);
                        thisView.openRouterList();
                        Toast.makeText(getMyActivity(), R.string.check_internet, Toast.LENGTH_LONG).show();
                        thisView.stopSpinner();
                    }
                });
        }

        /**
         * Server-side pause request. The null-identifier rule and the success handling match
         * serverPostVpn, with the pause flag and button colour updated only on success.
         */
        private void serverPostVpnPause(final Boolean vpnPause) {
            String identifier = Router.router.getIdentifier();
            if (identifier == null) {
                Log.e("FragmentRouterVpn", "ThisRequest -> serverPostVpnPause -> identifier is null");
                throw new IllegalStateException("Identifier is null");
            }
            ApiUrl.callRouterVpnPause(getMyActivity(), identifier, vpnPause)
                .enqueue(new Callback<RouterSoapvpnModel>() {
                    @Override
                    public void onResponse(@NonNull Call<RouterSoapvpnModel> call, @NonNull Response<RouterSoapvpnModel> response) {
                        RouterSoapvpnModel routerValidatedResponse = response.body();
                        if (response.isSuccessful() && null != routerValidatedResponse) {
                            StringBuilder messages = new StringBuilder(routerValidatedResponse.getMessage());
                            Log.i("FragmentRouterVpn", "ThisRequest -> serverPostVpnPause -> response=" + response.toString());
                            Log.i("FragmentRouterVpn", "ThisRequest -> serverPostVpnPause -> model=" + routerValidatedResponse.toString());
                            Log.i("api/vpn/pause", "DONE");
                            // The stored flag decides what the next tap on the pause button sends.
                            Router.router.setVpnPause(vpnPause);
                            routerVpnPause.setBackground(ContextCompat.getDrawable(getMyActivity(),
                                    Router.router.getVpnPause() ? R.drawable.roundbutton_green:R.drawable.roundbutton_red));
                            Toast.makeText(getMyActivity(), messages.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            com.zallato.soapvpn.utils.Utils.wrongRequest(response, mContext);
                            thisView.openRouterList();
                        }
                        thisView.stopSpinner();
                    }

                    @Override
                    public void onFailure(@NonNull Call<RouterSoapvpnModel> call, @NonNull Throwable t) {
                        Log.e("FragmentRouterVpn", "ThisRequest -> serverPostVpnPause -> onFailure=" + t.getMessage(), t);
                        thisView.openRouterList();
                        Toast.makeText(getMyActivity(), R.string.check_internet, Toast.LENGTH_LONG).show();
                        thisView.stopSpinner();
                    }
                });
        }

        /**
         * Server-side random-mode request, following the same pattern as serverPostVpnPause.
         */
        private void serverPostVpnRandom(final Boolean vpnRandom) {
            String identifier = Router.router.getIdentifier();
            if (identifier == null) {
                Log.e("FragmentRouterVpn", "ThisRequest -> serverPostVpnRandom -> identifier is null");
                throw new IllegalStateException("Identifier is null");
            }
            ApiUrl.callRouterVpnRandom(getMyActivity(), identifier, vpnRandom)
                .enqueue(new Callback<RouterSoapvpnModel>() {
                    @Override
                    public void onResponse(@NonNull Call<RouterSoapvpnModel> call, @NonNull Response<RouterSoapvpnModel> response) {
                        RouterSoapvpnModel routerValidatedResponse = response.body();
                        if (response.isSuccessful() && routerValidatedResponse != null) {
                            StringBuilder messages = new StringBuilder(routerValidatedResponse.getMessage());
                            Log.i("FragmentRouterVpn", "ThisRequest -> serverPostVpnRandom -> response=" + response.toString());
                            Log.i("FragmentRouterVpn", "ThisRequest -> serverPostVpnRandom -> model=" + routerValidatedResponse.toString());
                            Log.i("api/vpn/pause", "DONE");
                            // The stored flag decides what the next tap on the random button
                            // sends.
                            Router.router.setVpnRandom(vpnRandom);
                            routerVpnRandom.setBackground(ContextCompat.getDrawable(getMyActivity(),
                                    Router.router.getVpnRandom() ? R.drawable.roundbutton_green:R.drawable.roundbutton_red));
                            Toast.makeText(getMyActivity(), messages.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            com.zallato.soapvpn.utils.Utils.wrongRequest(response, mContext);
                            thisView.openRouterList();
                        }
                        thisView.stopSpinner();
                    }

                    @Override
                    public void onFailure(@NonNull Call<RouterSoapvpnModel> call, @NonNull Throwable t) {
                        Log.e("FragmentRouterVpn", "ThisRequest -> serverPostVpnRandom -> onFailure=" + t.getMessage(), t);
                        thisView.openRouterList();
                        Toast.makeText(getMyActivity(), R.string.check_internet, Toast.LENGTH_LONG).show();
                        thisView.stopSpinner();
                    }
                });
        }
    }

    /**
     * Holds the screen-level reactions the request callbacks trigger: spinner, list rebuild,
     * navigation and back-key handling.
     */
    private class ThisView {
        void startSpinner() {
            progressBarInclude.setVisibility(View.VISIBLE);
        }

        /**
         * INVISIBLE hides the overlay but keeps its layout space. The root view is refocused
         * afterwards because it holds the back-key listener.
         */
        void stopSpinner() {
            progressBarInclude.setVisibility(View.INVISIBLE);
            com.zallato.soapvpn.utils.Utils.requestFocus(view, getMyActivity(), true);
        }

        /**
         * Builds a new adapter on every call, so the highlighted position is reset to -1 until
         * rows are bound again. A null list skips the rebuild, but the spinner is still stopped.
         */
        void insertVpns() {
            String vpnNation = Router.router.getVpnNation();
            vpns = Router.router.getVpns();
            Log.i("FragmentRouterVpn", "ThisView -> insertVpns -> Router.router.getVpns()=" + vpns);
            if (vpns != null) {
                routerVpnListAdapter = new RouterVpnListAdapter(getMyActivity(), vpns);
                routerVpnsListContainer.setAdapter(routerVpnListAdapter);
                // The toggle is checked only for a current nation longer than one character. For
                // example, null or "" leaves it unchecked. setChecked does not fire the click
                // listener, so no request is sent.
                onOffSoap.setChecked(false);
                if (vpnNation != null && vpnNation.length() > 1) {
                    onOffSoap.setChecked(true);
                }
            }
            thisView.stopSpinner();
        }

        /**
         * Replaces this screen with the router list and adds a back stack entry.
         */
        void openRouterList() {
            Log.i("FragmentRouterVpn", "openRouterList");
            FragmentActivity activity = getMyActivity();
            Fragment fragment = new FragmentRouterList();
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }

        /**
         * Handles only ACTION_DOWN, so one Back press acts once. With more than one stored router
         * it opens the router list; otherwise it finishes the activity and starts MainActivity.
         * Returning true consumes the key so the default back behaviour does not also run.
         */
        void setBackEvent(View view) {
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (com.zallato.soapvpn.utils.Utils.getInstance(getMyActivity()).getInt("router_count") > 1) {
                                thisView.openRouterList();
                            } else {
                                getMyActivity().finish();
                                Intent intent = new Intent(getMyActivity(), MainActivity.class);
                                startActivity(intent);
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Called only from success callbacks of nation requests. Those start from the toggle, which
     * returns early without an adapter, or from row taps, which exist only once the adapter is
     * built, so routerVpnListAdapter and vpns are set by then. A null nation marks every item
     * disabled.
     */
    private void setVpnNation(String vpn_nation) {
        Router.router.setVpnNation(vpn_nation);
        for (Vpn vpn : this.vpns) {
            if (vpn_nation != null && vpn_nation.equals(vpn.nation_code)) {
                vpn.status = VPN_ENABLED;
            }
            else {
                vpn.status = VPN_DISABLED;
            }
        }
        // The field now holds a new ArrayList built from Router.router's nations. The adapter
        // still uses its own list.
        this.vpns = new ArrayList<>(Router.router.getVpns());
        // notifyDataSetChanged re-runs getView for visible rows, which reapplies the highlight
        // rule against the nation just stored.
        this.routerVpnListAdapter.notifyDataSetChanged();
        this.routerVpnsListContainer.setSelection(0);
    }

    /**
     * Picks a nation uniformly from Router.router's list. nextInt needs a positive bound, so the
     * list must not be empty; with 5 nations the index is 0 to 4.
     */
    private Vpn getRandomVpn() {
        List<Vpn> allVps = Router.router.getVpns();
        Random rand = new Random();
        int index = rand.nextInt(allVps.size());
        Log.i("FragmentRouterVpn", "getRandomVpn()");

        return allVps.get(index);
    }

}
