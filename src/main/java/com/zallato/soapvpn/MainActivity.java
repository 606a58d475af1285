/*
 * Main screen. onCreate loads the device id and user token into public static fields, mirrors the
 * current VPN state on the toolbar switch, wires the drawer, and shows the country list on a fresh
 * start. Each drawer choice builds a new fragment and replaces whatever is in frame_container. The
 * subscription path runs onClickItem, then billing setup on first use, the purchase flow,
 * postPayment to the server, and finally a broadcast. onActivityResult routes the purchase result
 * back into IabHelper, and onDestroy disposes the helper.
 */
package com.zallato.soapvpn;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zallato.soapvpn.Fragment.DeviceFragment;
import com.zallato.soapvpn.Fragment.FragmentCountry;
import com.zallato.soapvpn.Fragment.FragmentEarnTraffic;
import com.zallato.soapvpn.Fragment.FragmentFeedback;
import com.zallato.soapvpn.Fragment.FragmentHelp;
import com.zallato.soapvpn.Fragment.FragmentRouterList;
import com.zallato.soapvpn.Fragment.FragmentUser;
import com.zallato.soapvpn.Fragment.FragmentWebView;
import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.helper.SQLiteHandler;
import com.zallato.soapvpn.model.PaymentModel;
import com.zallato.soapvpn.utils.Utils;
import com.zallato.soapvpn.utils.iap.IabHelper;
import com.zallato.soapvpn.utils.iap.IabResult;
import com.zallato.soapvpn.utils.iap.Purchase;

import de.blinkt.openvpn.core.VpnStatus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the fragments in frame_container behind a navigation drawer, shows the VPN state in the
 * Toolbar, and runs the unlimited subscription purchase that FragmentCountry asks for.
 */
public class MainActivity extends AppCompatActivity implements FragmentCountry.UnlimitedtInterface {

    private static final String TAG = MainActivity.class.getSimpleName();

    // Request code handed to the purchase flow.
    private static final int RC_REQUEST = 10001;
    /**
     * Product id the subscription purchase flow asks for.
     */
    private static final String SKU_UNLIMITED = "unlimited";
    // No billing key is kept in the sources.
    private static final String BASE64_PUBLIC_KEY = "";

    /**
     * Filled in onCreate from the pref_device_id preference and sent with the payment report.
     */
    public static String IMEI;
    /**
     * Read from the local user store in onCreate and used as the Bearer credential in postPayment.
     */
    public static String token;
    /**
     * Static, so it refers to the switch of the most recently created MainActivity.
     */
    public static ToggleButton onoffswitch;
    public static final int DAY_LIMIT = 100;

    DrawerLayout drawer;
    NavigationView navigationView;
    /**
     * Null until the first unlimited request, and set back to null when setup fails or the
     * activity is destroyed. onClickItem and onActivityResult both test it for null.
     */
    IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        IMEI = Utils.getInstance(this).getString("pref_device_id");
        token = new SQLiteHandler(this).getUserDetails().get("user_token");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the VPN state only; the layout makes it not clickable.
        onoffswitch = findViewById(R.id.onoffswitch);
        // Set only here, from the VPN state at the time the activity is created.
        onoffswitch.setChecked(VpnStatus.isVPNActive());

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Called after the listener is added so the toolbar icon matches the drawer's current open
        // or closed state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                displayView(item.getItemId());
                return true;
            }
        });

        // On recreation the fragment manager restores the previous fragment, so the default
        // country fragment is added only on a fresh start; a second replace would discard the
        // restored one.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_country);
            displayView(R.id.nav_country);
        }
    }

    /**
     * Replaces frame_container with the fragment of the drawer item and closes the drawer.
     */
    private void displayView(int itemId) {
        Fragment fragment;
        // Any id not listed, including nav_country, falls to the default and shows
        // FragmentCountry.
        switch (itemId) {
            case R.id.nav_user:
                fragment = new FragmentUser();
                break;
            case R.id.nav_earn:
                fragment = new FragmentEarnTraffic();
                break;
            case R.id.nav_device:
                fragment = new DeviceFragment();
                break;
            case R.id.nav_router:
                fragment = new FragmentRouterList();
                break;
            case R.id.nav_premium:
                fragment = new FragmentWebView();
                // The premium item gives the web fragment a web_type argument of "1".
                Bundle b = new Bundle();
                b.putString("web_type", "1");
                fragment.setArguments(b);
                break;
            case R.id.nav_help:
                fragment = new FragmentHelp();
                break;
            case R.id.nav_feedback:
                fragment = new FragmentFeedback();
                break;
            default:
                fragment = new FragmentCountry();
                break;
        }
        // replace without addToBackStack, so Back does not step through earlier drawer choices.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only otherwise leaves the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * "Click for unlimited": sets up billing once, then starts the subscription purchase.
     */
    @Override
    public void onClickItem() {
        Log.i(TAG, "onClickItem");
        // A helper that already exists is reused, and the purchase starts at once without another
        // setup.
        if (mHelper != null) {
            launchSubscription();
            return;
        }
        mHelper = new IabHelper(this, BASE64_PUBLIC_KEY);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.e(TAG, "billing setup: " + result.getMessage());
                    Toast.makeText(MainActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                    // A failed setup is disposed and cleared, so the next tap retries setup from
                    // scratch.
                    mHelper.dispose();
                    mHelper = null;
                    return;
                }
                launchSubscription();
            }
        });
    }

    private void launchSubscription() {
        // The last argument is an empty developer payload. The outcome reaches
        // mPurchaseFinishedListener after onActivityResult hands the result to the helper.
        mHelper.launchSubscriptionPurchaseFlow(this, SKU_UNLIMITED, RC_REQUEST, mPurchaseFinishedListener, "");
    }

    /**
     * Called by the helper when the purchase flow ends. A failure shows the helper's message; a
     * success reports the order id to the server.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.i(TAG, "purchase finished: " + result.getMessage());
            if (result.isFailure()) {
                Toast.makeText(MainActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                return;
            }
            Log.i(TAG, "purchased " + purchase.getSku() + " order " + purchase.getOrderId());
            postPayment(purchase.getOrderId());
        }
    };

    /**
     * Tells the server of the paid subscription; on success FragmentCountry is told to show
     * unlimited through the "GCMDataReceiver" broadcast with an empty data_val.
     */
    private void postPayment(String orderId) {
        // Sends the device id, the vendor string and the store order id, with the Bearer token in
        // the header.
        ApiUrl.getRegisterApi().getPayment("application/json", "Bearer " + token, IMEI,
                getString(R.string.str_vendor), orderId, "1").enqueue(new Callback<PaymentModel>() {
            @Override
            public void onResponse(Call<PaymentModel> call, Response<PaymentModel> response) {
                if (response.isSuccessful()) {
                    // The flag is stored before the broadcast, so anything reading pref_subcrbtion
                    // when the broadcast arrives already sees true.
                    Utils.getInstance(MainActivity.this).setBoolean("pref_subcrbtion", true);
                    sendBroadcast(new Intent("GCMDataReceiver").putExtra("data_val", ""));
                } else {
                    Utils.wrongRequest(response, MainActivity.this);
                }
            }

            @Override
            public void onFailure(Call<PaymentModel> call, Throwable t) {
                // The throwable is logged, but the user only sees the generic internet message.
                Log.e(TAG, "getPayment", t);
                Toast.makeText(MainActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not the purchase flow's go on to the fragments.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing helper; mHelper is still null here if unlimited was never
        // requested.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
}
