/*
 * Lets the user edit the WiFi SSID and password of the router held in the static Router.router.
 * onCreateView fills the fields from that object and wires clicks, Back keys and per-edit
 * validation; submit runs the same validators, shows the progress overlay and hands trimmed values
 * to ThisRequest. ThisRequest reads the active router map and sends the change either straight to
 * the router or through the server. On success updateRouterName copies the values into
 * Router.router; on most failures ThisView.openRouter swaps in FragmentRouterVpn, which is also
 * where Back leads.
 */
package com.zallato.soapvpn.Fragment.router;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zallato.soapvpn.Fragment.AbstractFragment;
import com.zallato.soapvpn.R;
import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.config.router.ApiRouterUrl;
import com.zallato.soapvpn.model.router.RouterModelInterface;
import com.zallato.soapvpn.model.router.RouterSoapvpnModel;
import com.zallato.soapvpn.utils.Utils;
import com.zallato.soapvpn.utils.api.Router;

import java.net.SocketException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentRouterWiFi extends AbstractFragment {

    @BindView(R.id.router_wifi_ssid_layout)
    TextInputLayout router_wifi_ssid_layout;
    @BindView(R.id.router_wifi_password_layout)
    TextInputLayout router_wifi_password_layout;
    @BindView(R.id.router_wifi_ssid)
    EditText router_wifi_ssid;
    @BindView(R.id.router_wifi_password)
    EditText router_wifi_password;
    @BindView(R.id.router_wifi_submit)
    Button router_wifi_submit;
    @BindView(R.id.routerVpn)
    LinearLayout routerVpn;
    @BindView(R.id.routerSecurity)
    LinearLayout routerSecurity;
    @BindView(R.id.progressBarInclude)
    View progressBarInclude;
    /**
     * Holds the result of ButterKnife.bind; calling its unbind sets every bound view field back to
     * null.
     */
    Unbinder unbinder;
    /**
     * Both helpers are inner classes, so they reach this fragment's bound views and methods
     * directly.
     */
    private final ThisView thisView = new ThisView();
    private final ThisRequest thisRequest = new ThisRequest();

    public FragmentRouterWiFi() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_router_wifi, container, false);
        unbinder = ButterKnife.bind(this, view);

        FragmentActivity myActivity = getMyActivity();
        // Keeps the keyboard closed when the screen opens; requestFocus switches the mode to
        // ALWAYS_VISIBLE only when a field fails validation.
        myActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Without a current router there is nothing to edit, so the view is returned before any
        // listener is attached or any field is filled.
        if (Router.router == null) {
            Log.e("Router WiFi", "Router.router is null");
            thisView.openRouter();
            return view;
        }

        // The title gets a " - WiFi" suffix here; updateRouterName later sets it to the bare name.
        myActivity.setTitle(Router.router.getName() + " - WiFi");
        thisView.setBackEvent(view);

        // The overlay takes clicks while it is visible, so the controls beneath it cannot be
        // pressed during a request.
        progressBarInclude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("FragmentRouterWiFi", "progressBarContainer Prevented Click");
            }
        });

        routerVpn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("FragmentRouter", "routerVpn Pushed");
                // Because of addToBackStack, leaving the new fragment with Back returns to this
                // screen.
                Fragment fragment = new FragmentRouterVpn();
                getMyActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, fragment)
                        .addToBackStack(null).commit();
            }
        });

        routerSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("FragmentRouter", "routerSecurity Pushed");
                Fragment fragment = new FragmentRouterSecurity();
                getMyActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_container, fragment)
                        .addToBackStack(null).commit();
            }
        });

        // The text is set before the watchers are attached, so filling it in does not run
        // validation or show errors.
        router_wifi_ssid.setText(Router.router.getSsid());
        router_wifi_password.setText(Router.router.getPassword());

        // Setting the input type replaces the XML one, so the text class is given with the flag,
        // and the password is masked.
        router_wifi_ssid.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        router_wifi_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Key events go to the focused view, so each field needs the same Back handler as the root
        // view.
        thisView.setBackEvent(router_wifi_ssid);
        thisView.setBackEvent(router_wifi_password);
        // Each watcher is given its own field and layout, so an edit only updates the error on the
        // field being edited.
        router_wifi_ssid.addTextChangedListener(new RouterWiFiTextWatcher(router_wifi_ssid, router_wifi_ssid_layout));
        router_wifi_password.addTextChangedListener(new RouterWiFiTextWatcher(router_wifi_password, router_wifi_password_layout));

        router_wifi_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ROUTER", "Clicked on Save WiFi");

                // SSID is checked first, so only the first invalid field gets the error and the
                // focus. The minimums count the trimmed length, as trimmed text is sent.
                boolean valid = validateSsid(router_wifi_ssid, router_wifi_ssid_layout);
                if (!valid)
                    return;

                valid = validatePassword(router_wifi_password, router_wifi_password_layout);
                if (!valid)
                    return;

                // The overlay stays up until a response or failure callback in ThisRequest hides
                // it.
                thisView.startSpinner();
                thisRequest.postWifi(
                        router_wifi_ssid.getText().toString().trim(),
                        router_wifi_password.getText().toString().trim()
                );
            }
        });

        /* Hide Keyboard after creation */
        view.setFocusableInTouchMode(true);
        // The root view takes focus instead of the first EditText, so no field opens the keyboard
        // and the root's Back handler gets key events.
        view.requestFocus();

        return view;
    }

    /**
     * Stores the trimmed values and uses the SSID as the new router name; for example, an SSID
     * typed as "  Home " is saved as "Home", and the title becomes "Home".
     */
    private void updateRouterName() {
        Router.router.setSsid(router_wifi_ssid.getText().toString().trim());
        Router.router.setPassword(router_wifi_password.getText().toString().trim());
        Router.router.setName(Router.router.getSsid());
        getMyActivity().setTitle(Router.router.getName());
    }

    /**
     * The keyboard is forced open only when the field actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getMyActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean validateSsid(EditText field, TextInputLayout layout) {
        // One character is the minimum, so empty (or only spaces) is the only rejected case.
        if (field.getText().toString().trim().length() < 1) {
            layout.setError("SSID too short (min length: 1)");
            requestFocus(field);
            return false;
        } else {
            layout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Counts trimmed characters: "  abc12345 " trims to 8 and passes, while "1234567" is rejected;
     * on success setErrorEnabled(false) removes the error text.
     */
    private boolean validatePassword(EditText field, TextInputLayout layout) {
        if (field.getText().toString().trim().length() < 8) {
            layout.setError("Password too short (min length: 8)");
            requestFocus(field);
            return false;
        } else {
            layout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Revalidates one field after every edit so its error appears or clears while the user types.
     */
    private class RouterWiFiTextWatcher implements TextWatcher {

        private final EditText field;
        private final TextInputLayout layout;

        private RouterWiFiTextWatcher(EditText field, TextInputLayout layout) {
            this.field = field;
            this.layout = layout;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // The validator is chosen by the view id of the field, so an EditText with any other
            // id gets no validation.
            switch (field.getId()) {
                case R.id.router_wifi_ssid:
                    validateSsid(field, layout);
                    break;
                case R.id.router_wifi_password:
                    validatePassword(field, layout);
                    break;
            }
        }
    }

    /**
     * Groups the overlay and navigation helpers used by the view code and by the request
     * callbacks.
     */
    private class ThisView {

        void startSpinner() {
            Log.i("FragmentRouterWiFi", "ThisView -> startSpinner()");
            progressBarInclude.setVisibility(View.VISIBLE);
        }

        void stopSpinner() {
            Log.i("FragmentRouterWiFi", "ThisView -> stopSpinner()");
            progressBarInclude.setVisibility(View.GONE);
        }

        /**
         * Used as the fallback whenever this screen cannot continue: no current router, no active
         * router, a rejected response, a request failure, or Back.
         */
        void openRouter() {
            Fragment fragment = new FragmentRouterVpn();
            getMyActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, fragment)
                    .addToBackStack(null).commit();
        }

        void setBackEvent(View view) {
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the down event of Back is handled, so one press opens the fragment
                    // once; returning true consumes it, and all other keys pass through.
                    if( (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) ) {
                        openRouter();
                        return true;
                    }
                    return false;
                }
            });
        }
    } // ThisView

    /**
     * Sends the new WiFi settings either to the local router or through the server
     */
    private class ThisRequest {

        /**
         * Refreshed on every postWifi call, so a change of active router between saves is picked
         * up.
         */
        private Map<String, String> activeRouter = null;

        void postWifi(@NonNull final String ssid, @NonNull final String password) {

            this.activeRouter = Router.getActiveRouter(getMyActivity());
            // With no active router the overlay is hidden and the user is sent away, so the screen
            // is not left blocked.
            if (this.activeRouter == null) {
                Log.e("FragmentRouterWiFi", "ThisRequest -> postWifi -> this.activeRouter == null");
                    thisView.stopSpinner();
                    thisView.openRouter();
                return;
            }

            // Only the exact LOCAL type string chooses the direct router call; any other value
            // takes the server route.
            if (this.activeRouter.get("type").equals(Router.Type.LOCAL.toString())) {
                routerPostWifi(ssid, password);
            } else { // Server type
                serverPostWifi(ssid, password);
            }
        }

        private void routerPostWifi(@NonNull final String ssid, @NonNull final String password) {
            // Retrofit runs the call in the background and delivers the callbacks on the main
            // thread, where the UI updates below run.
            ApiRouterUrl.callWiFi(getMyActivity(), ssid, password).enqueue(new Callback<RouterSoapvpnModel>() {
                @Override
                public void onResponse(@NonNull Call<RouterSoapvpnModel> call,
                                       @NonNull final Response<RouterSoapvpnModel> response) {

                    // Returns the parsed model for an accepted response and null otherwise;
                    // "api/wifi" is passed along with the response.
                    RouterModelInterface routerModelInterface = Router.validateRouterResponse(
                            response,
                            getMyActivity(),
                            "api/wifi"
                    );

                    if (routerModelInterface != null) { // Valid response
                        Log.i("api/wifi", "DONE");
                        updateRouterName();
                        Toast.makeText(getMyActivity(), routerModelInterface.getMessage(), Toast.LENGTH_LONG).show();

                    } else { // Wrong response
                        Log.e("api/wifi", "ERROR");
                        Utils.wrongRequest(response, getMyActivity());
                        thisView.openRouter();
                    }

                    thisView.stopSpinner();
                }

                @Override
                public void onFailure(@NonNull Call<RouterSoapvpnModel> call, @NonNull Throwable t) {
                    String message;
                    // The class is compared exactly, so subclasses of SocketException take the
                    // error branch. A plain SocketException counts as success because the router
                    // drops the link once its SSID changes, so the new values are stored.
                    if (t.getClass() == SocketException.class) { // Connection dropped after the SSID change
                        message = "Settings successfully updated. Connect again to router";
                        updateRouterName();
                        Log.i("FragmentRouterWiFi", "ThisRequest -> routerPostWifi -> onFailure="
                                + "Disconnected correctly from old SSID");
                    } else {
                        message = "Check your WiFi connection";
                        Log.e("FragmentRouterWiFi", "ThisRequest -> routerPostWifi -> onFailure="
                                + t.getMessage(), t);

                        // Any other failure means the router could not be reached, so the user is
                        // sent to the VPN screen.
                        thisView.openRouter();
                    }
                    Toast.makeText(getMyActivity(), message, Toast.LENGTH_LONG).show();
                    thisView.stopSpinner();
                }
            });
        }

        private void serverPostWifi(@NonNull final String ssid, @NonNull final String password) {
            // On the server route the router is addressed by its identifier; without one the
            // request is never built and an IllegalStateException is thrown.
            final String identifier = Router.router.getIdentifier();
            if (identifier == null) {
                Log.e("FragmentRouterWiFi", "ThisRequest -> serverPostWifi -> identifier is null");
                throw new IllegalStateException("Identifier is null");
            }

            ApiUrl.callRouterWiFi(getMyActivity(), identifier, ssid, password).enqueue(new Callback<RouterSoapvpnModel>() {
                @Override
                public void onResponse(@NonNull Call<RouterSoapvpnModel> call,
                                       @NonNull final Response<RouterSoapvpnModel> response) {

                    RouterSoapvpnModel model = response.body();

                    // Success needs both a 2xx status and a parsed body; anything else goes
                    // through Utils.wrongRequest and then to the VPN screen.
                    if (response.isSuccessful() && (model != null)) {
                        StringBuilder message = new StringBuilder(model.getMessage());
                        Log.i("FragmentRouterWiFi", "ThisRequest -> serverPostWifi -> response=" + response.toString());
                        Log.i("FragmentRouterWiFi", "ThisRequest -> serverPostWifi -> model=" + model.toString());

                        updateRouterName();
                        Toast.makeText(getMyActivity(), message.toString(), Toast.LENGTH_LONG).show();

                    } else { // Wrong response
                        Utils.wrongRequest(response, getMyActivity());
                        thisView.openRouter();
                    }

                    thisView.stopSpinner();
                }

                @Override
                public void onFailure(@NonNull Call<RouterSoapvpnModel> call, @NonNull Throwable t) {
                    Log.e("FragmentRouterWiFi", "ThisRequest -> serverPostWifi -> onFailure=" + t.getMessage(), t);

                    // Unlike the local route, every failure here sends the user away and shows the
                    // check_internet string resource.
                    thisView.openRouter();
                    Toast.makeText(getMyActivity(), R.string.check_internet, Toast.LENGTH_LONG).show();
                    thisView.stopSpinner();
                }
            });
        }
    } // ThisRequest
}
