/*
 * Runs the country screen of a VPN client. It asks the server for the user's traffic figures and,
 * when the server returns a zip_url, a zip of OpenVPN profiles. The zip is unpacked into
 * files/soapvpn, and each profile becomes a row with a flag and an on/off status taken from the
 * server's nation list. The toggle or a row tap reads the chosen .ovpn file and passes it to
 * OpenVpnApi.startVpn; turning the toggle off opens DisconnectVPNActivity, and onActivityResult
 * polls VpnStatus until the UI can be synced. A broadcast receiver feeds usage figures and, for
 * users without a subscription, forces a disconnect at the daily limit. Views and the current
 * selection sit in public static fields, and one AtomicBoolean keeps traffic refreshes from
 * overlapping.
 */
package com.zallato.soapvpn.Fragment;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alexfu.countdownview.CountDownView;
import com.bumptech.glide.Glide;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.google.gson.Gson;
import com.zallato.soapvpn.MainActivity;
import com.zallato.soapvpn.R;
import com.zallato.soapvpn.config.Api;
import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.helper.MyTextView;
import com.zallato.soapvpn.helper.SQLiteHandler;
import com.zallato.soapvpn.helper.SessionManager;
import com.zallato.soapvpn.model.CountryListPojo;
import com.zallato.soapvpn.model.GetIpAddress;
import com.zallato.soapvpn.model.GetLocationModel;
import com.zallato.soapvpn.model.TrafficModel;
import com.zallato.soapvpn.model.UserVpnStatus;
import com.zallato.soapvpn.utils.Utils;
import com.victor.loading.rotate.RotateLoading;

import de.blinkt.openvpn.DisconnectVPNActivity;
import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentCountry extends AbstractFragment {


    private static final String TAG = FragmentCountry.class.getSimpleName();

    /**
     * Views are kept in static fields so the static getLocation and getIpAddress callbacks can
     * write into them. Each onCreateView replaces them with the views of the newly inflated
     * layout.
     */
    public static Chronometer chronometer;
    public static CountDownView currenttime;
    public static ToggleButton soap_on_off;
    public static MyTextView getlocation;
    public static MyTextView txtsecureipadrres;
    public static MyTextView secureandunsecure;
    public static MyTextView textlocation;
    public static TextView getip;
    public static TextView datausage;
    public static TextView totalmbshow;
    public static View view;
    public static int selectedPosition;
    /**
     * Read by onBindViewHolder: when false, every row's highlight is cleared, including the
     * selected row. Row taps set it to true; the toggle-off path and the usage cut-off set it to
     * false.
     */
    public static boolean turnoff = true;
    public static RotateLoading rotateloading;
    /**
     * Replaced by a new MyAdapterSelf on every refreshAdapter call rather than updated in place.
     */
    public static RecyclerView.Adapter mAdapter;
    /**
     * Index of the highlighted row, where -1 means none. A broadcast with extra_type_row "2"
     * resets it to 0. onBindViewHolder stores it under pref_country_postion when that row is
     * bound.
     */
    public static int row_index = -1; // Default -1
    SessionManager session;
    /**
     * The current selection. vpnname is the file name under files/soapvpn that startVpn reads.
     * countryname is also overwritten by getLocation with the country reported for the device's
     * current address.
     */
    public static String vpnname, countryname, countrycode, countrystatus;
    /**
     * Set by getLocation and getIpAddress, and written back into the IP label whenever the screen
     * returns to its unencrypted state.
     */
    public static String ip_address;
    public static String locale_location;

    @BindView(R.id.country_vpn_days_left)
    TextView country_vpn_days_left;
    @BindView(R.id.country_recycler)
    RecyclerView mRecyclerView;
    TextView txtClickUnlimited;
    /**
     * Number of .ovpn files found by checkOvpnFolder. While it is 0, getTrafficUpdate sends a null
     * timestamp instead of the stored one. updateNationList resets it to 0 when the database rows
     * and the files on disk disagree.
     */
    private int ovpn_files = 0;
    @BindView(R.id.relInfinty)
    RelativeLayout relInfinity;
    @BindView(R.id.relUsage)
    RelativeLayout relUsage;
    @BindView(R.id.progressBarCountry)
    ProgressBar progressBarCountry;
    private SQLiteHandler db;
    private RecyclerView.LayoutManager mLayoutManager;
    Unbinder unbinder;
    UnlimitedtInterface unlimitedtInterface;
    /**
     * Both copied from MainActivity.IMEI and sent as the device id with every server call. They
     * are copied again after a permission result.
     */
    String IMEI, device_unique_id;
    Gson gson = new Gson();
    private int vpnDaysleft;
    ArrayList<String> countryCodes = new ArrayList<>();
    /**
     * Loaded from pref_subcrbtion. When true, the usage-limit checks before connecting and in the
     * receiver are skipped.
     */
    boolean isPurchased = false, vpnbool;
    /**
     * "0" or "1", set from isPurchased in onCreateView and sent as the last argument of the
     * traffic request.
     */
    String strSubscriped;
    /**
     * Static count of row taps, so it persists across fragment instances in the same process. Once
     * it passes 1, a confirmation dialog is shown before switching location.
     */
    public static int counter;
    float current_traffic = 0f;
    /**
     * Main-thread handler that drives the five-minute refresh. onDestroy removes the runnable from
     * it.
     */
    final Handler handler = new Handler();
    Runnable runnable;
    String token;
    String strTimeStamp;
    /**
     * Codes parallel to nationList. refreshAdapter rebuilds it from nationList so that indexOf
     * results line up with nationList positions.
     */
    ArrayList<String> nationlistStr = new ArrayList<>();
    /**
     * Rows shown in the list, loaded from the database by updateNationList.
     */
    List<CountryListPojo> countryList = new ArrayList<>();
    /**
     * Rows built from file names in the last countrylistget. Only its emptiness is checked, in
     * updateNationList.
     */
    List<CountryListPojo> fileCountryList = new ArrayList<>();
    Context context;
    /**
     * File-derived rows that are sorted and written to the database.
     */
    List<CountryListPojo> countryaddLocal = new ArrayList<>();
    List<CountryListPojo> countryOrderList = new ArrayList<>();
    /**
     * Nations from the last traffic response that carried both nations and a zip_url. Their
     * statuses are copied onto the rows by refreshAdapter.
     */
    ArrayList<TrafficModel.nations> nationList = new ArrayList<>();
    /**
     * Row used by the toggle-off path to fill in the selection. It starts at 0 and row taps change
     * it.
     */
    int countryPostion = 0;

    public void setUnlimitedInterface(UnlimitedtInterface unlimitedtInterface) {
        this.unlimitedtInterface = unlimitedtInterface;
    }

    public interface UnlimitedtInterface {
        void onClickItem();
    }


    /**
     * Forwards taps on the "subscribe" and "unlimited" texts to the host. Nothing happens after
     * onDetach has cleared the listener.
     */
    public void onButtonPressed() {
        if (unlimitedtInterface != null) {
            Log.e("onButtonPressed", "onButtonPressed");
            unlimitedtInterface.onClickItem();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        unlimitedtInterface = null;
    }

    /**
     * The host activity must implement UnlimitedtInterface; any other host makes attach throw a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UnlimitedtInterface) {
            unlimitedtInterface = (UnlimitedtInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The order of steps matters here. The static views are looked up before ButterKnife.bind and
     * before any network call, because the callbacks of getLocation, getTrafficUpdate and
     * getUserVpnExpiredate write into them. db must exist before the token and timestamp are read
     * from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.temp, container, false);
        getMyActivity().setTitle(getString(R.string.app_name));
        context = getMyActivity();
        getMyActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        session = new SessionManager(getContext());
        soap_on_off = view.findViewById(R.id.soap_on_off);
        rotateloading = view.findViewById(R.id.rotateloading);
        chronometer = view.findViewById(R.id.chronometers);
        getip = view.findViewById(R.id.getip);
        datausage = view.findViewById(R.id.totalusage);
        totalmbshow = view.findViewById(R.id.totalmbshow);
        txtClickUnlimited = view.findViewById(R.id.txtClickUnlimited);
        country_vpn_days_left = view.findViewById(R.id.country_vpn_days_left);
        currenttime = view.findViewById(R.id.currenttime);
        getlocation = view.findViewById(R.id.getlocation);
        secureandunsecure = view.findViewById(R.id.secureandunsecure);
        textlocation = view.findViewById(R.id.txtLocationExpose);
        txtsecureipadrres = view.findViewById(R.id.txtIpExpose);
        // The HTML colours only the trailing "subscribe now" part of the message. The whole text
        // view forwards taps to the host.
        country_vpn_days_left.setText(Html.fromHtml("Traffic exceeded. Please wait till tomorrow or" + " " + "<font color='#FF8484'>subscribe now</font>" + ""));

        country_vpn_days_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPressed();
            }
        });
        // Registered on the host activity for the "GCMDataReceiver" action and unregistered in
        // onDestroy.
        getMyActivity().registerReceiver(myConnectionReceiver, new IntentFilter("GCMDataReceiver"));

        db = new SQLiteHandler(getContext());
        IMEI = MainActivity.IMEI;
        device_unique_id = IMEI;
        // The stored user token, sent as a Bearer header with the traffic and status requests.
        token = db.getUserDetails().get("user_token");
        // Binds the annotated fields, so mRecyclerView exists only from here on; the
        // setHasFixedSize call below depends on it.
        unbinder = ButterKnife.bind(this, view);
        mRecyclerView.setHasFixedSize(true);

        strTimeStamp = db.getVpnTimestamp();
        getLocation();
        Log.e("row_inderx", "" + Utils.getInstance(getMyActivity()).getInt("pref_country_postion"));
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        txtClickUnlimited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonPressed();
            }
        });


        // Shows the last stored daily limit until a server reply replaces it.
        totalmbshow.setText("/" + Utils.getInstance(getMyActivity()).getString("pref_total_mb") + " MB ");
        isPurchased = Utils.getInstance(getMyActivity()).getBoolean("pref_subcrbtion");


        // Shows rows from the database if they match the files on disk. When both lists are empty,
        // it starts a traffic update itself.
        updateNationList();
        // This extra refresh and the ones below can all be started during creation. While one is
        // in flight, downloadingZip makes the later calls return at once.
        if (Utils.getInstance(getMyActivity()).getBoolean("pref_bool_country")) {
            Log.e(TAG, "onCreateView -> Calling getTrafficUpdate");
            getTrafficUpdate();
        }

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

            }
        });
        t.start();

        // Refreshes the traffic every five minutes while not connected
        runnable = new Runnable() {
            @Override
            public void run() {
                Log.e("Thread_run", "Thread_run");
                // The refresh is skipped while the session reads connected, but the runnable is
                // still re-posted, so the loop runs until onDestroy removes it.
                if (!session.isStatusIn()) {
                    getTrafficUpdate();
                    Log.e("Thread_run_traffic", "connected");

                }
                handler.postDelayed(this, 5 * 60 * 1000);
            }
        };

        // The first run happens 5 * 60 * 1000 = 300000 ms after the view is created, not
        // immediately.
        handler.postDelayed(runnable, 5 * 60 * 1000);

        Log.e("isSubscriptionDone", "new" + isPurchased);
        // Without a subscription, the usage panel and an upgrade prompt are shown. strSubscriped
        // is fixed here, before the getTrafficUpdate call that follows.
        if (!isPurchased) {
            relUsage.setVisibility(View.VISIBLE);
            relInfinity.setVisibility(View.GONE);
            txtClickUnlimited.setText(getString(R.string.str_clic_unlimited));
            strSubscriped = "0";
        } else {
            txtClickUnlimited.setText(getString(R.string.str_unlimited));
            strSubscriped = "1";
            relUsage.setVisibility(View.GONE);
        }

        getTrafficUpdate();

        Log.e("VpnStatus", VpnStatus.isVPNActive() + "");
        // The fragment toggle and MainActivity's switch both mirror whatever VpnStatus reports at
        // creation time.
        if (VpnStatus.isVPNActive()) {
            soap_on_off.setChecked(true);
            MainActivity.onoffswitch.setChecked(true);
            Log.e("VpnStatus2", VpnStatus.isVPNActive() + "");
        } else {
            soap_on_off.setChecked(false);
            MainActivity.onoffswitch.setChecked(false);
            Log.e("VpnStatus3", VpnStatus.isVPNActive() + "");
        }

        // Its reply decides whether the list and toggle are enabled, and when days remain it calls
        // folderexit to load profiles.
        getUserVpnExpiredate();
        // isChecked already holds the new state when onClick runs. Turning on needs a non-empty
        // list and a chosen vpnname; users without a subscription are also blocked while
        // is_pref_speed is true. Any other click, including "on" with an empty list, takes the
        // disconnect path.
        soap_on_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("encrypt", soap_on_off.isChecked() + "");
                if (soap_on_off.isChecked() && countryList.size() > 0) {
                    Log.e("encrypt1", "encrypt1");
                    Log.e("vpnname_adapter2", vpnname + " " + countryname);
                    // A null vpnname means no profile has been chosen yet. A snackbar asks the
                    // user to try again, and the switches and labels are put back to unencrypted.
                    if (vpnname != null) {
                        Log.e("txtLocation", "txtLocation10");
                        if (!isPurchased) {
                            //check if limit has exceeded 100 mb
                            if (!Utils.getInstance(getMyActivity()).getBoolean("is_pref_speed")) {
                                startVpn();
                            } else {
                                Toast.makeText(getContext(), getString(R.string.limit_exceeded), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            startVpn();
                        }
                    } else {
                        Log.e("encrypt3", "encrypt3");
                        Snackbar.make(view, R.string.click_again, Snackbar.LENGTH_INDEFINITE)
                                .setAction("OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The view here is the clicked snackbar action, not the
                                        // fragment's root view.
                                        view.setVisibility(View.GONE);
                                    }
                                }).show();
                        session.setStatus(false);
                        MainActivity.onoffswitch.setChecked(false);
                        soap_on_off.setChecked(false);
                        secureandunsecure.setText(getString(R.string.str_uncrypt));
                        txtsecureipadrres.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.green));
                        textlocation.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.green));
                        getlocation.setText(countryname);
                        getip.setText(ip_address);
                        Log.e("txtLocation", "txtLocation4");
                    }
                } else {
                    Log.e("encrypt_AD2", " " + countryList.size() + " " + fileCountryList.size());
                    // Takes the selection from row countryPostion, which is 0 until a row is
                    // tapped. DisconnectVPNActivity is started with request code 39 so that
                    // onActivityResult can sync the UI.
                    if (countryList.size() > 0) {
                        vpnname = countryList.get(countryPostion).getCountryfilename();
                        countryname = countryList.get(countryPostion).getCountryname();
                        countrycode = countryList.get(countryPostion).getCountryCode();
                        countrystatus = countryList.get(countryPostion).getStatus();
                    }
                    Log.e("encrypt_AD2", " " + countryList.size() + " " + fileCountryList.size());
                    Log.e("encrypt_AD3", vpnname + " " + countryname);
                    Intent devicedisconnect = new Intent(getContext(), DisconnectVPNActivity.class);
                    startActivityForResult(devicedisconnect, 39);
                    // Makes the next bind clear every row's highlight.
                    turnoff = false;
                    getLocation();
                }
            }
        });

        Log.e("PREF_CONNECTED", "" + session.isStatusIn());
        // Restores the encrypted labels if the session still reads connected. This uses the
        // countryname and ip_address values held in the static fields.
        if(session.isStatusIn()){
            secureandunsecure.setText(getString(R.string.str_encrypt));
            textlocation.setTextColor(ContextCompat.getColor(getMyActivity().getApplicationContext(), R.color.green));
            txtsecureipadrres.setTextColor(ContextCompat.getColor(getMyActivity().getApplicationContext(), R.color.green));
            getlocation.setText(countryname);
            Log.e("txtLocation", "txtLocation5");
            getip.setText(ip_address);
        }


        // Points the OpenVPN log cache at the app's cache directory.
        VpnStatus.initLogCache(getContext().getCacheDir());

        return view;
    }

    private AtomicBoolean downloadingZip = new AtomicBoolean(false);

    /**
     * Guarded by downloadingZip so only one traffic-and-zip refresh runs at a time. The flag is
     * cleared when no zip_url comes back, when the traffic call fails or answers non-2xx, or when
     * the download ends in downloadzip.
     */
    private void getTrafficUpdate() {
        // The check and the set are two separate steps. Every caller here runs on the main thread
        // (lifecycle, clicks, the handler, and Retrofit's Android callbacks), so two refreshes
        // cannot interleave between them.
        if (downloadingZip.get()) return;

        downloadingZip.set(true);
        // Re-read, because downloadzip may have stored a newer value since the last call.
        strTimeStamp = db.getVpnTimestamp();

        Log.i(TAG, "getTrafficUpdate -> strTimeStamp: " + strTimeStamp);
        Log.i(TAG, "getTrafficUpdate -> ovpn_files: " + ovpn_files);

        Api call = ApiUrl.getRegisterApi();
        Log.e("getTrafficUpdate_new", device_unique_id + " " + getString(R.string.str_vendor) + " 0 " + strTimeStamp);
        // The traffic argument is always 0.0. The timestamp is sent as null when checkOvpnFolder
        // last found no profile files, otherwise as the stored value.
        Call<TrafficModel> bodyCall = call.getTrafficUpdate("application/json", "Bearer " + token, device_unique_id, getString(R.string.str_vendor), 0.0, ovpn_files == 0 ? null : strTimeStamp, strSubscriped);

        bodyCall.enqueue(new Callback<TrafficModel>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(@NonNull Call<TrafficModel> call, @NonNull Response<TrafficModel> response) {
                Log.i("response_body", response.body() + " " + response.code());
                if (response.isSuccessful() && response.body() != null) {
                    // The server's usage is stored in pref_cur_usage, which the receiver adds to
                    // the locally counted usage. Resetting is_pref_speed here lets a user without
                    // a subscription connect again after any successful update.
                    current_traffic = response.body().getCurrent_traffic();

                    Log.i(TAG, "getTrafficUpdate -> exit status: " + response.code());
                    List<TrafficModel.nations> nations = response.body().getNations();
                    Log.e("response_body2 4", current_traffic + " " + nations.size());

                    Utils.getInstance(getMyActivity()).setFloat("pref_cur_usage", current_traffic);
                    Utils.getInstance(getMyActivity()).setBoolean("is_pref_speed", false);

                    // The server timestamp is stored here only when no zip is to be fetched. With a
                    // zip_url, downloadzip stores it once the zip is written, so a failed download
                    // is asked for again by the next update.
                    if (response.body().getZip_url() == null) db.updateVpnTimestamp(response.body().getVpn_timestamp());
                    strTimeStamp = db.getVpnTimestamp();
                    String zipUrl = response.body().getZip_url();
                    // nationList is replaced only when the reply has both nations and a zip_url.
                    // Otherwise the previous statuses stay and are not re-applied here.
                    if (nations.size() > 0 && zipUrl != null) {
                        nationList.clear();
                        nationList.addAll(nations);
                        refreshAdapter();
                    }

                    Log.i("getZip_url", zipUrl + " " + response.body().getVpn_timestamp() + " TimeStamp " + db.getVpnTimestamp());
                    Utils.getInstance(getMyActivity()).setString("pref_total_mb", response.body().getDaily_limit_mb());
                    // The limit is either the literal "UNLIMITED", shown without a unit, or a
                    // number that is shown with " MB ".
                    if (response.body().getDaily_limit_mb().equals("UNLIMITED")) {
                        totalmbshow.setText("/" + response.body().getDaily_limit_mb());
                    } else {
                        totalmbshow.setText("/" + response.body().getDaily_limit_mb() + " MB ");

                    }

                    // With a zip_url, downloadzip takes over downloadingZip and clears it when it
                    // finishes.
                    if (zipUrl != null) {
                        Log.i("downloadzip1", "downloadzip");
                        downloadzip(zipUrl, response.body().getVpn_timestamp());
                    }else{
                        downloadingZip.set(false);
                    }

                    Log.i("getTrafficUpdate()", "" + current_traffic);
                    datausage.setText(current_traffic + " MB");
                } else if (response.code() == 300) {
                    downloadingZip.set(false);
                    try {
                        Log.e("getTrafficUpdate()", "[300] response.body() = " + response.errorBody().string());
                        datausage.setText("100 MB");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    downloadingZip.set(false);
                    Log.e("getTrafficUpdate()", "response.code() = " + response.code());

                    // A 402 reply shows "100 MB", hides the list and shows the traffic-exceeded
                    // message. The error text is stripped of JSON punctuation and the listed key
                    // and message words, and is only logged. The charAt(1) to charAt(3) calls need
                    // at least four characters to remain.
                    if (response.code() == 402) {
                        try {
                            String erroCode402 = response.errorBody().string().replace("\n", "").replace("{", "").replace("}", "").replace("\\", "").replace("\"", "")
                                    .replace("message", "").replace(":", "").replace(".n", "").replace("Traffic limit exceeded", "").replace("current_traffic", "")
                                    .replace("description", "").replace("No action required", "").replace("url", "").replace("zip_url", "").replace("vpn_timestamp", "").replace("daily_limit_mb", "").trim();
                            Log.e("erroCode2402", "" + erroCode402);
                            Log.e("firstWord", "" + erroCode402.charAt(1) + erroCode402.charAt(2) + erroCode402.charAt(3));

                            datausage.setText("100 MB");
                            mRecyclerView.setVisibility(View.GONE);
                            country_vpn_days_left.setVisibility(View.VISIBLE);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<TrafficModel> call, Throwable t) {
                downloadingZip.set(false);
                Log.e(TAG, "error");
            }
        });
    }

    /**
     * Handles two independent extras. A non-empty data_val carries a usage figure for the limit
     * check; an empty data_val re-reads the subscription and refreshes traffic. extra_type_row "2"
     * reloads the list from disk.
     */
    BroadcastReceiver myConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent extra) {

            String type = extra.getStringExtra("data_val");
            if (type != null) {
                // Commas become dots so that figures sent with a comma decimal separator parse
                // with Double.parseDouble.
                type = type.replace(",", ".");
            }
            Log.i(TAG, "myConnectionReceiver.onReceive -> type = " + type);
            if (type != null) {
                if (!type.equals("")) {
                    double fileSize = extra.getDoubleExtra("file_val", 0);
                    Log.e(TAG, extra.getStringExtra("data_total") + " myConnectionReceiver " + type + " " + fileSize);

                    // The limit only applies to positive figures and to users without a
                    // subscription.
                    if (Double.parseDouble(type) > 0 && !isPurchased) {
                        // A stored pref_speed of 100000 or more skips the sum check below and
                        // disconnects at once through the else branch.
                        float limit_exceeded = Utils.getInstance(getMyActivity()).getSpeed("pref_speed");
                        if (limit_exceeded < (100000F)) {
                            // The figure is passed to setSpeed and setDailySpeed. The sum below
                            // reads pref_daily_speed back.
                            Utils.getInstance(getMyActivity()).setSpeed(Float.parseFloat(type));
                            Utils.getInstance(getMyActivity()).setDailySpeed(Float.parseFloat(type));
                            DecimalFormat df = new DecimalFormat(".##");
                            float current_usage = Utils.getInstance(getMyActivity()).getFloat("pref_cur_usage");
                            // The server usage plus the local daily figure, rounded by ".##" to
                            // two decimals. For example, 60.5 + 40.123 formats as "100.62", which
                            // is 100.62 and reaches the default limit of 100. The format follows
                            // the default locale, so a comma separator is turned into a dot first.
                            double mday_speed = Double.parseDouble(df.format(current_usage + Utils.getInstance(getMyActivity()).getSpeed("pref_daily_speed")).replace(",", "."));
                            int newLimit;
                            if (Utils.getInstance(getMyActivity()).getString("pref_bonus_code") != null && !Utils.getInstance(getMyActivity()).getString("pref_bonus_code").equals("")) {
                                // The bonus code is added to DAY_LIMIT as a number: 100 with bonus
                                // "50" gives 150. A non-numeric bonus throws NumberFormatException.
                                newLimit = MainActivity.DAY_LIMIT + Integer.parseInt(Utils.getInstance(getMyActivity()).getString("pref_bonus_code"));
                            } else
                                newLimit = 100;
                            Log.i(TAG, MainActivity.DAY_LIMIT + " mday_speed " + mday_speed + " " + type + " " + newLimit);
                            // At or over the limit: notification 1 is cancelled, the profile is
                            // marked disconnected, and DisconnectVPNActivity is started with the
                            // DISCONNECT_VPN action and request code 39. is_pref_speed is set to
                            // true, which blocks new connections until a successful traffic update
                            // clears it.
                            if (mday_speed >= newLimit) {
                                NotificationManager n = (NotificationManager) getMyActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                                n.cancel(1);
                                ProfileManager.setConntectedVpnProfileDisconnected(getMyActivity());
                                Intent devicedisconnect = new Intent(getMyActivity(), DisconnectVPNActivity.class).putExtra("data_val", type);
                                devicedisconnect.setAction("de.blinkt.openvpn.DISCONNECT_VPN");
                                startActivityForResult(devicedisconnect, 39);
                                turnoff = false;
                                getLocation();
                                Utils.getInstance(getMyActivity()).setBoolean("is_pref_speed", true);
                            }
                        } else {
                            NotificationManager n = (NotificationManager) getMyActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                            n.cancel(1);
                            ProfileManager.setConntectedVpnProfileDisconnected(getMyActivity());
                            Intent devicedisconnect = new Intent(getMyActivity(), DisconnectVPNActivity.class).putExtra("data_val", type);
                            devicedisconnect.setAction("de.blinkt.openvpn.DISCONNECT_VPN");
                            startActivityForResult(devicedisconnect, 39);
                            getLocation();
                            turnoff = false;
                            Utils.getInstance(getMyActivity()).setBoolean("is_pref_speed", true);
                        }
                    }

                    // file_val is a byte count formatted by getFileSize. A value of 0 leaves the
                    // usage label unchanged.
                    if (fileSize != 0) {
                        Log.e("file_type dd", fileSize + " " + getFileSize(fileSize) + " " + Utils.getInstance(getMyActivity()).getFloat("pref_cur_usage"));
                        datausage.setText("" + getFileSize(fileSize).replace(",", "."));
                    }
                } else {
                    isPurchased = Utils.getInstance(getMyActivity()).getBoolean("pref_subcrbtion");
                    Log.e("isSubscriptionDone", "new" + isPurchased);
                    if (!isPurchased) {
                        relUsage.setVisibility(View.VISIBLE);
                        relInfinity.setVisibility(View.GONE);
                        txtClickUnlimited.setText(getString(R.string.str_clic_unlimited));

                        // The refresh is skipped while rotateloading is spinning, which is the
                        // time startVpn is running.
                        if (!rotateloading.isStart()) {
                            Log.e("getTrafficUpdate3", "getTrafficUpdate");
                            getTrafficUpdate();
                        }
                    } else {
                        txtClickUnlimited.setText(getString(R.string.str_unlimited));
                        if (!rotateloading.isStart()) {
                            Log.e("getTrafficUpdate4", "getTrafficUpdate");
                            getTrafficUpdate();
                        }
                        relUsage.setVisibility(View.GONE);
                    }

                }
            }
            // Checked on every broadcast, whatever data_val held.
            String extra_type = extra.getStringExtra("extra_type_row");
            Log.e("rowtype", extra_type + "");
            if (extra_type != null) {
                // Only "2" triggers a reload: the location is fetched again, the first row is
                // selected, and the rows are rebuilt from the files.
                if (extra_type.equals("2")) {
                    Log.e("extrow", "" + extra.getIntExtra("extra_row_index", 0));
                    getLocation();
                    row_index = 0;
                    countrylistget();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        getMyActivity().unregisterReceiver(myConnectionReceiver);
        if (handler != null) {
            handler.removeCallbacks(runnable);
            Log.e("onDestroy", "onDestroy");
        }
    }

    /**
     * Chooses the unit from the base-1024 logarithm. For example, 1536 gives 1.06, so group 1 and
     * "1.5 KB"; 3000000 gives 2.15, so 3000000 / 1048576 and "2.9 MB". Values between 0 and 1
     * truncate to group 0 and show in B. The "#,##0.#" pattern groups thousands with the locale's
     * separator, which the receiver turns into dots. Sizes of 1024^5 or more have no matching
     * unit.
     */
    public static String getFileSize(double size) {
        if (size <= 0)
            return "0";

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        DecimalFormat twoDecimalForm = new DecimalFormat("#,##0.#");
        Log.e("getFileSize", twoDecimalForm.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups]);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 39 is the request code used when DisconnectVPNActivity is started from the toggle or by
        // the usage-limit cut-off. The 400 ms delay gives the VPN state time to settle before it
        // is read; while it still reads active, it is read again 400 ms later, until it reads off
        // or the fragment is no longer added.
        if (requestCode == 39) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops the polling once the fragment has left its activity, since getString
                    // and getMyActivity are no longer usable.
                    if (!isAdded()) return;
                    vpnbool = VpnStatus.isVPNActive();

                    Log.i(TAG, "onActivityResult -> vpnbool: " + vpnbool);
                    Log.i(TAG, "onActivityResult -> VpnStatus.isVPNActive(): " + VpnStatus.isVPNActive());

                    // VPN off: labels go back to unencrypted with the last known location and IP,
                    // the session is cleared, and every notification of the app is cancelled.
                    if (!vpnbool) {
                        MainActivity.onoffswitch.setChecked(false);
                        soap_on_off.setChecked(false);
                        secureandunsecure.setText(getString(R.string.str_uncrypt));
                        getlocation.setText(countryname);
                        Log.e("ip_address", ip_address + "");
                        Log.e("txtLocation", "txtLocation6");

                        getip.setText(ip_address);
                        txtsecureipadrres.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.green));
                        textlocation.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.green));
                        session.setStatus(false);
                        clearNotification();

                    } else {
                        // The recursive call posts another 400 ms check. Meanwhile the switches
                        // and session are set to connected, so the UI shows connected between
                        // checks.
                        onActivityResult(requestCode, resultCode, data);
                        MainActivity.onoffswitch.setChecked(true);
                        soap_on_off.setChecked(true);
                        session.setStatus(true);
                    }
                    // Runs on every check. With turnoff false, it redraws the rows without any
                    // highlight.
                    refreshAdapter();
                }
            }, 400);
        }
    }

    /**
     * Reads the selected profile line by line and joins the lines with "\n" into one config string
     * for OpenVpnApi. If reading fails, a toast is shown and whatever was read so far, possibly
     * nothing, is still passed on.
     */
    private void startVpn() {
        Log.d("DEBUG", "method: startVpn - class: FragmentCountry");
        String vpnConfigFile = "";
        rotateloading.start();
        Log.i("startVpn1", vpnname + "");
        try {
            String ovpn = context.getFilesDir() + "/soapvpn/" + vpnname;
            File file = new File(ovpn);
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                vpnConfigFile += line + "\n";
            }
            bufferedReader.close();
        } catch (IOException e) {
            Log.e(TAG, "startVpn", e);
            Toast.makeText(getContext(), "An error occurred, please contact the developer", Toast.LENGTH_LONG).show();
        }

        try {
            // Only a true result marks the session connected, turns both switches on, and posts
            // notification 2.
            if (OpenVpnApi.startVpn(getMyActivity(), vpnConfigFile, null, null)) {
                session.setStatus(true);
                MainActivity.onoffswitch.setChecked(true);
                soap_on_off.setChecked(true);
                Log.e("txtLocation", "txtLocation7");
                sendNotification();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "startVpn", e);
            Toast.makeText(getContext(), "Default certificate file parsing error", Toast.LENGTH_LONG).show();
        }
        // The spinner is started and stopped within this one call on the main thread. Other code
        // checks it with isStart to avoid starting overlapping work.
        rotateloading.stop();
    }


    /**
     * Downloads the profile zip and then unpacks it, deletes vpn.zip, and rebuilds the country
     * list. On a network failure it clears the refresh flag and stops, so the next traffic update
     * fetches the zip again. The timestamp is stored only when the zip was written to disk.
     */
    private void downloadzip(String url, final String strTime) {
        progressBarCountry.setVisibility(View.VISIBLE);
        Api call = ApiUrl.getRegisterApi();
        Log.i(TAG, "downloadzip(" + url + ", " + strTime + ")");

        call.downloadFile(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // The bar is hidden as soon as any reply arrives, before the files are processed.
                progressBarCountry.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Log.d(TAG, "server contacted and has file");

                    // Old profiles go first, so a nation the server dropped leaves no file behind.
                    deletesoapfolder();
                    // unpackZip and countrylistget run whether or not this write succeeded. Only
                    // the timestamp depends on the result.
                    boolean writtenToDisk = writeResponseBodyToDisk(response.body());
                    if (writtenToDisk) db.updateVpnTimestamp(strTime);

                    Log.d(TAG, "file download was a success? " + writtenToDisk);
                    unpackZip(context.getFilesDir() + "/soapvpn/", "vpn.zip");
                    // Removes vpn.zip after unpacking so countrylistget does not turn it into a
                    // row.
                    deletefolder();
                    countrylistget();
                } else {
                    Log.e(TAG, "downloadzip -> wrong response");
                    Log.e(TAG, "downloadzip -> response.code(): " + response.code());
                    // A non-2xx reply is passed to Utils.wrongRequest. The old profiles stay on
                    // disk, and the flag is cleared just below.
                    Utils.wrongRequest(response, getMyActivity());
                }
                downloadingZip.set(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                downloadingZip.set(false);
                Log.e(TAG, "downloadzip -> onFailure()", t);
                progressBarCountry.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Streams the body in 4 KB chunks into files/soapvpn/vpn.zip, creating the folder first.
     * contentLength can be -1 when the size is unknown; it is only logged. Any IOException gives
     * false. An exception while closing in the finally block also overrides an earlier true
     * result.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {
            File folder = new File(context.getFilesDir(), "soapvpn");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File zipFile = new File(context.getFilesDir() + "/soapvpn/", "vpn.zip");

            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] buffer = new byte[4096];
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(zipFile);

                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);

                    fileSizeDownloaded += read;

                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Extracts every entry flat under path, so a file inside a subfolder is only written if that
     * folder's directory entry came earlier in the zip. The result is ignored by downloadzip.
     */
    private boolean unpackZip(String path, String zipname) {
        Log.i(TAG, "unpackZip(" + path + ", " + zipname + ")");
        InputStream is;
        ZipInputStream zis;
        try {
            String filename;
            is = new FileInputStream(path + zipname);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            // The trailing separator keeps a sibling such as soapvpn2/x from passing the prefix
            // test against soapvpn.
            String targetDir = new File(path).getCanonicalPath() + File.separator;

            while ((ze = zis.getNextEntry()) != null) {
                filename = ze.getName();
                // Skip entries that would be written outside the target folder
                if (!new File(path + filename).getCanonicalPath().startsWith(targetDir)) {
                    continue;
                }
                if (ze.isDirectory()) {
                    File fmd = new File(path + filename);
                    Log.e("enterZe", "");
                    fmd.mkdirs();
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(path + filename);

                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }

                fout.close();
                zis.closeEntry();
            }

            zis.close();
        } catch (IOException e) {
            Log.e(TAG, "unpackZip", e);
            return false;
        }
        return true;
    }

    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * The device id is copied again because MainActivity.IMEI may only be set after the permission
     * is granted. Only request code 1 triggers a refresh.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("requestCode", requestCode + "");
        IMEI = MainActivity.IMEI;
        device_unique_id = IMEI;
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("getTrafficUpdate5", "getTrafficUpdate");
                getTrafficUpdate();
            } else {
                Snackbar.make(getView().findViewById(R.id.coordinatorLayout), "Permission Denied, Please allow to proceed !", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Counts the .ovpn files in the soapvpn folder and stores the count in ovpn_files.
     */
    private void checkOvpnFolder() {
        ovpn_files = 0;

        Log.i(TAG, "checkOvpnFolder");
        String ovpndir = context.getFilesDir() + "/soapvpn/";
        File dir = new File(ovpndir);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // A name without a dot gives lastIndexOf -1 and substring(0), so the whole name is
                // treated as the extension; a file named exactly "ovpn" is also counted.
                int i = file.getName().lastIndexOf('.');
                final String extension = file.getName().substring(i + 1);
                if ("ovpn".equals(extension)) {
                    Log.i(TAG, "checkOvpnFolder -> checked " + file.getAbsolutePath());
                    ovpn_files++;
                }
            }
        }

        Log.i(TAG, "checkOvpnFolder -> ovpn_files = " + ovpn_files);
    }

    /**
     * Deletes vpn.zip, first through its path and then through its canonical path. If it still
     * exists, Context.deleteFile is given the bare name, which resolves against the files
     * directory itself.
     */
    private void deletefolder() {
        Log.i(TAG, "deletefolder");
        String ovpnasset = context.getFilesDir() + "/soapvpn/";
        File file = new File(ovpnasset + "vpn.zip");
        file.delete();
        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file.exists()) {
                getContext().deleteFile(file.getName());
            }
        }
    }

    /**
     * Deletes each direct child of the folder. File.delete does not remove a non-empty
     * subdirectory, so nested folders from a zip remain.
     */
    private void deletesoapfolder() {
        Log.i(TAG, "deletesoapfolder");
        String dirPath = context.getFilesDir() + "/soapvpn/";
        File ovpn = new File(dirPath);
        if (ovpn.isDirectory()) {
            String[] children = ovpn.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    new File(ovpn, children[i]).delete();
                }
            }
        }
    }

    /**
     * Chooses the startup path from the state of the profile folder. A listing that fails or a
     * missing folder leads to a traffic update. An empty folder only hides the progress bar. A
     * folder with files rebuilds the list through countrylistget.
     */
    private void folderexit() {
        String path = context.getFilesDir() + "/soapvpn";
        File directory = new File(path);
        if (directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files == null) {
                if (checkPermission()) {
                    progressBarCountry.setVisibility(View.GONE);
                    Log.e("getTrafficUpdate6", "getTrafficUpdate");
                    getTrafficUpdate();
                } else {
                    requestPermission();
                    Log.e("getTrafficUpdate7", "getTrafficUpdate");
                    getTrafficUpdate();
                }
            } else {
                if (files.length == 0) {
                    if (checkPermission()) {
                        progressBarCountry.setVisibility(View.GONE);
                        Log.e("3", "1");
                    } else {
                        Log.e("getTrafficUpdate8", "getTrafficUpdate");
                        requestPermission();
                        getTrafficUpdate();
                    }
                } else {
                    progressBarCountry.setVisibility(View.GONE);
                    countrylistget();
                }

            }
        } else {
            if (checkPermission()) {
                Log.e("5", "1");
            } else {
                Log.e("getTrafficUpdate9", "getTrafficUpdate");
                requestPermission();
                getTrafficUpdate();
            }
        }
    }

    private void requestPermission() {
    }

    private boolean checkPermission() {
        return true;
    }


    /**
     * Rebuilds the country rows from the file names in files/soapvpn. A name like "xx_de.ovpn"
     * gives the code "de" and its display name. Every row starts with status "1". A missing
     * folder, or one with no file that has a dot, gives no rows.
     */
    private void countrylistget() {
        Log.i(TAG, "countrylistget");
        progressBarCountry.setVisibility(View.VISIBLE);
        String path = context.getFilesDir() + "/soapvpn";
        File directory = new File(path);
        File[] files = directory.listFiles();
        if (files == null) files = new File[0];
        countryList.clear();
        countryOrderList.clear();
        countryaddLocal.clear();
        fileCountryList.clear();
        Locale l = null;
        for (File file : files) {
            String filename = file.getName();
            Log.e("filename", "" + filename);

            String code2l;
            int pos = filename.lastIndexOf(".");
            // pos > 0 skips names that start with a dot. A name without an underscore keeps its
            // whole stem, so "de.ovpn" gives the code "de". Any file with a dot becomes a row, not
            // only .ovpn files.
            if (pos > 0) {
                String code = filename.substring(0, pos);
                int last = code.lastIndexOf("_");
                code2l = code.substring(last + 1);
                l = new Locale("", code2l);
                countryaddLocal.add(new CountryListPojo(l.getDisplayCountry(), filename, code2l, "1"));
                fileCountryList.add(new CountryListPojo(l.getDisplayCountry(), filename, code2l, "1"));
            }
        }
        if (l != null) Log.e("index_bound3", "" + l.getDisplayCountry());
        // Sorts by name in descending order, ignoring case, because name2 is compared to name1.
        // For example, Germany comes before Austria.
        Collections.sort(countryaddLocal, new Comparator<CountryListPojo>() {
            @Override
            public int compare(final CountryListPojo country1, final CountryListPojo country2) {
                final String name1 = country1.getCountryname();
                final String name2 = country2.getCountryname();
                return name2.compareToIgnoreCase(name1);
            }
        });

        for (int i = 0; i < countryaddLocal.size(); i++) {
            db.addCountry(countryaddLocal.get(i).getCountryname(), countryaddLocal.get(i).getCountryfilename(), countryaddLocal.get(i).getCountryCode(), countryaddLocal.get(i).getStatus());
            Log.e("countryaddLocal", "" + countryaddLocal.get(i).getCountryname());
        }

        String str = "";
        // Builds a list of quoted codes for deleteCountryPostion. For example, nations DE and FR
        // give ",'DE','FR'", and the leading comma is removed below. Nothing is deleted when
        // nationList is empty.
        for (int i = 0; i < nationList.size(); i++) {
            nationlistStr.add(nationList.get(i).getCode());
            str = str + "," + DatabaseUtils.sqlEscapeString(String.valueOf(nationList.get(i).getCode()));
        }
        Log.e("nationlistStr", "" + str);
        if (str.length() > 0) {
            str = str.substring(1);
            db.deleteCountryPostion(str);
        }
        Log.e("nationlistStr", "" + str);

        // Reloads the shown rows from the database, which now includes the rows just added.
        updateNationList();
    }

    /**
     * Shows database rows only when their count equals the .ovpn files on disk. On a mismatch it
     * empties the list and resets ovpn_files, so the next traffic request asks without a
     * timestamp; that early return leaves the progress bar as it was. Otherwise the first row
     * becomes the default selection in preferences.
     */
    private void updateNationList() {
        checkOvpnFolder();
        if (ovpn_files != countryList.size()) {
            Log.i(TAG, "updateNationList");
        }
        countryList.clear();

        // Make sure all are present in file system
        countryList.addAll(db.getCountry());
        if (ovpn_files != countryList.size()) {
            ovpn_files = 0;
            countryList.clear();
            Log.e(TAG, "ovpn_files != countryadd1.size()");
            return;
        }

        if (countryList.size() > 0) {
            Utils.getInstance(getMyActivity()).setString("pref_vpn_name", countryList.get(0).getCountryfilename());
            Utils.getInstance(getMyActivity()).setString("pref_country_name", countryList.get(0).getCountryname());
            Utils.getInstance(getMyActivity()).setString("pref_country_code", countryList.get(0).getCountryCode());
            Utils.getInstance(getMyActivity()).setString("pref_country_status", countryList.get(0).getStatus());
        }

        for (int i = 0; i < countryList.size(); i++) {
            // countryCodes is appended to on every call and never cleared.
            countryCodes.add(countryList.get(i).getCountryCode());
        }

        Log.e("index_bound4", "" + gson.toJson(countryList));

        // With no rows from either source, a traffic update is started to fetch the profiles.
        // Otherwise the rows are drawn.
        if (countryList.isEmpty() && fileCountryList.isEmpty()) {
            Log.i(TAG, "updateNationList -> country list empty");
            getTrafficUpdate();
        } else {
            refreshAdapter();
        }
        progressBarCountry.setVisibility(View.GONE);
    }


    /**
     * Static, so it writes through the static views and fields. A null body or a failure changes
     * nothing. Because it overwrites countryname, the selected row's name is replaced by the
     * looked-up country once the reply arrives.
     */
    public static void getLocation() {
        Api call = ApiUrl.getRegisterApi();
        Call<GetLocationModel> modelCall = call.getLocation();
        modelCall.enqueue(new Callback<GetLocationModel>() {
            @Override
            public void onResponse(Call<GetLocationModel> call, Response<GetLocationModel> response) {

                if (response.body() != null) {
                    Log.e("ip_address", response.body().getCountry() + " " + response.body().getIp());
                    getlocation.setText(response.body().getCountry());
                    countryname = response.body().getCountry();
                    getip.setText(response.body().getIp());
                    ip_address = response.body().getIp();
                }
            }

            @Override
            public void onFailure(Call<GetLocationModel> call, Throwable t) {
            }
        });
    }

    /**
     * Builds its own Retrofit instance against api.ipify.org instead of the app's API, and passes
     * "?format=json" as the call's argument. Only successful replies update the label and
     * ip_address.
     */
    public static void getIpAddress() {
        Api ipApi = new Retrofit.Builder()
                .baseUrl("https://api.ipify.org/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api.class);

        Call<GetIpAddress> getipcall = ipApi.getcurrentip("?format=json");
        getipcall.enqueue(new Callback<GetIpAddress>() {
            @Override
            public void onResponse(Call<GetIpAddress> call, Response<GetIpAddress> response) {
                if (response.isSuccessful()) {
                    getip.setText(response.body().getIp());
                    ip_address = response.body().getIp();
                }
            }

            @Override
            public void onFailure(Call<GetIpAddress> call, Throwable t) {

            }
        });

    }

    /**
     * A null days-left value counts as 1, which keeps the account active. A positive count loads
     * the profiles through folderexit and enables the list and toggle. Zero or less disables the
     * toggle and shows the traffic-exceeded message. A non-2xx reply only hides the progress bar.
     */
    private void getUserVpnExpiredate() {
        Api call = ApiUrl.getRegisterApi();
        Log.e("getUserVpnExpiredate", device_unique_id + " " + getString(R.string.str_vendor));
        Call<UserVpnStatus> bodyCall = call.vpnstatus("application/json", "Bearer " + token, device_unique_id, getString(R.string.str_vendor));
        bodyCall.enqueue(new Callback<UserVpnStatus>() {
            @Override
            public void onResponse(@NonNull Call<UserVpnStatus> call, @NonNull Response<UserVpnStatus> response) {
                progressBarCountry.setVisibility(View.GONE);
                Log.e("response_body", "" + response.body());
                if (response.isSuccessful()) {
                    if (response.body().getDaysLeft() == null) {
                        vpnDaysleft = 1;
                    } else {
                        vpnDaysleft = response.body().getDaysLeft();
                    }
                    Log.e("Days_Left", "" + vpnDaysleft);
                    if (vpnDaysleft > 0) {
                        folderexit();
                        mRecyclerView.setVisibility(View.VISIBLE);
                        country_vpn_days_left.setVisibility(View.GONE);
                        soap_on_off.setEnabled(true);
                    } else {
                        progressBarCountry.setVisibility(View.GONE);
                        soap_on_off.setEnabled(false);
                        mRecyclerView.setVisibility(View.GONE);
                        country_vpn_days_left.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserVpnStatus> call, Throwable t) {
                progressBarCountry.setVisibility(View.GONE);
                Log.e(TAG, "error");

            }
        });
    }


    /**
     * Posts notification id 2, which opens MainActivity when tapped, with the current countryname.
     * clearNotification cancels it together with every other notification of the app.
     */
    public void sendNotification() {
        Log.i("VPN", "sendNotification");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getMyActivity());
        mBuilder.setSmallIcon(android.R.drawable.ic_dialog_alert);
        Intent resultIntent = new Intent(getContext(), MainActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getMyActivity(),
                0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon));
        mBuilder.setContentTitle("soapVPN");
        mBuilder.setContentText("Your current location is " + countryname);
        mBuilder.setAutoCancel(true);
        NotificationManager mNotificationManager = (NotificationManager) getMyActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(2, mBuilder.build());
    }

    private void refreshAdapter() {
        Log.i(TAG, "refreshAdapter");
        Log.i(TAG, "countryadd1.size() = " + countryList.size());
        nationlistStr.clear();
        for (TrafficModel.nations n : nationList) nationlistStr.add(n.getCode());
        // For example, a row with code "de" becomes "DE". If that code is at index 2 of
        // nationlistStr, the row is replaced by a copy with nationList[2]'s status. Rows whose
        // code is not found keep their current status.
        for (int i = 0; i < countryList.size(); i++) {
            // Looks up the row's uppercased code among the server nation codes and copies that
            // nation's status onto the row. This relies on nationlistStr having the same order as
            // nationList, so it is rebuilt from nationList first.
            int index_bound = nationlistStr.indexOf(countryList.get(i).getCountryCode().toUpperCase());
            if (index_bound >= 0) {
                countryList.set(i, new CountryListPojo(countryList.get(i).getCountryname(), countryList.get(i).getCountryfilename(), countryList.get(i).getCountryCode(), nationList.get(index_bound).getStatus()));
            }
        }
        // The adapter holds the same list objects, not copies, so later changes to countryList
        // show after the next notify.
        mAdapter = new MyAdapterSelf(nationList, countryList, getMyActivity());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        Log.e("row_index", "" + row_index);
    }

    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getMyActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    /**
     * Binds one row per countryList entry. The row's status chooses the on or off image, and
     * row_index and turnoff decide the highlight.
     */
    public class MyAdapterSelf extends RecyclerView.Adapter<MyAdapterSelf.ViewHolder> {
        Context mContext;
        private List<CountryListPojo> mDataset;
        private List<TrafficModel.nations> nationListItem;

        public MyAdapterSelf(ArrayList<TrafficModel.nations> nationList, List<CountryListPojo> countryList, Context context) {
            mDataset = countryList;
            mContext = context;
            nationListItem = nationList;
        }

        @Override
        public MyAdapterSelf.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_country_list_data, parent, false);
            MyAdapterSelf.ViewHolder vh = new MyAdapterSelf.ViewHolder(v);
            return vh;
        }

        /**
         * Ids and view types are both the position. Since RecyclerView reuses holders only within
         * the same view type, each position keeps its own holders.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.mTextView.setText(mDataset.get(position).getCountryname());
            String flagName = mDataset.get(position).getCountryCode();
            Log.e("flag_img", "" + flagName + " " + com.heetch.countrypicker.Utils.getMipmapResId(mContext, flagName) + " " + mDataset.get(position).getCountryCode());
            Glide.with(getMyActivity()).load(com.heetch.countrypicker.Utils.getMipmapResId(mContext, flagName)).into(holder.flagView);
            // Only the status "1" shows the on image; any other value shows the off image.
            if (mDataset.get(position).getStatus().equals("1")) {
                Glide.with(getMyActivity()).load(R.drawable.on_new).into(holder.imgToggle);
            } else {
                Glide.with(getMyActivity()).load(R.drawable.off_new).into(holder.imgToggle);
            }

            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap needs a connection and no startVpn in progress. It then records the
                    // row as the selection, saves it to preferences and connects. The first tap
                    // connects directly; later taps confirm through a dialog first. Users without
                    // a subscription are blocked while is_pref_speed is true.
                    turnoff = true;

                    if (Utils.isOnline()) {
                        if (!rotateloading.isStart()) {
                            // countryPostion is the tapped row. The toggle path later uses it to
                            // pick the country.
                            countryPostion = position;
                            row_index = position;
                            notifyDataSetChanged();
                            // For example, the first tap since process start makes counter 1 and
                            // connects at once. The second tap makes it 2, so the dialog is shown.
                            counter++;
                            v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.selector_row));
                            if (countryList.size() > 0) {
                                vpnname = countryList.get(position).getCountryfilename();
                                countryname = countryList.get(position).getCountryname();
                                countrycode = countryList.get(position).getCountryCode();
                                countrystatus = countryList.get(position).getStatus();
                                Utils.getInstance(getMyActivity()).setString("pref_vpn_name", vpnname);
                                Utils.getInstance(getMyActivity()).setString("pref_country_name", countryname);
                                Utils.getInstance(getMyActivity()).setString("pref_country_code", countrycode);
                                Utils.getInstance(getMyActivity()).setString("pref_country_status", countrystatus);
                                Log.e("countryadd1", "countryadd1" + vpnname);
                            }
                            Log.e("vpnname_adapter", vpnname + " " + countryname);
                            Utils.getInstance(getMyActivity()).setString("pref_vpn_name", vpnname);
                            Utils.getInstance(getMyActivity()).setString("pref_country_name", countryname);
                            Utils.getInstance(getMyActivity()).setString("pref_country_code", countrycode);
                            Utils.getInstance(getMyActivity()).setString("pref_country_status", countrystatus);

                            if (vpnname != null) {
                                if (counter > 1) {
                                    new MaterialStyledDialog.Builder(getContext())
                                            .withDialogAnimation(true)
                                            .setIcon(R.drawable.icon)
                                            .setDescription("You are switching to new location!")
                                            .withIconAnimation(false)
                                            .setCancelable(false)
                                            .setPositiveText(getString(R.string.str_ok))
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    Log.e("txtLocation", "txtLocation8 -> vpn name: " + vpnname);
                                                    if (!isPurchased) {
                                                        if (!Utils.getInstance(getMyActivity()).getBoolean("is_pref_speed")) {
                                                            startVpn();
                                                        } else {
                                                            Toast.makeText(getContext(), getString(R.string.limit_exceeded), Toast.LENGTH_LONG).show();
                                                        }
                                                    } else {
                                                        startVpn();
                                                    }
                                                }
                                            })
                                            .show();

                                } else {
                                    Log.e("txtLocation", "txtLocation9" + vpnname);
                                    if (!isPurchased) {
                                        if (!Utils.getInstance(getMyActivity()).getBoolean("is_pref_speed")) {
                                            startVpn();
                                        } else {
                                            Toast.makeText(getContext(), getString(R.string.limit_exceeded), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        startVpn();
                                    }
                                }
                            }
                        }

                    } else {
                        Toast.makeText(getMyActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Green at alpha 50 marks the selected row. The grandparent of selectcountry must be a
            // CardView, or the cast throws.
            if (row_index == position) {
                Log.i("1. holder.selectcountry", "VISIBLE");
                // Persists the highlighted row.
                Utils.getInstance(context).setInt("pref_country_postion", row_index);
                ((CardView) holder.selectcountry.getParent().getParent()).setBackgroundColor(Color.argb(50, 0, 200, 0));
            } else {
                Log.i("1. holder.selectcountry", "GONE");
                ((CardView) holder.selectcountry.getParent().getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
            // A false turnoff clears the highlight that was just set, so no row stays highlighted
            // after a disconnect.
            if (turnoff) {
                Log.i("2. holder.selectcountry", "NO ACTION");
            } else {
                Log.i("2. holder.selectcountry", "GONE");
                ((CardView) holder.selectcountry.getParent().getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        /**
         * Looks up the row's views once per holder so that binding does not search the layout
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView flagView;
            public ImageView imgToggle;
            public TextView mTextView, selectcountry;
            View view;
            LinearLayout linearLayout;


            ViewHolder(View itemView) {
                super(itemView);
                view = itemView;
                mTextView = this.view.findViewById(R.id.country_list);
                selectcountry = this.view.findViewById(R.id.selectcountry);
                linearLayout = this.view.findViewById(R.id.recycler_view_item_select);
                flagView = this.view.findViewById(R.id.flagView);
                imgToggle = this.view.findViewById(R.id.imgToggle);
            }
        }
    }
}
