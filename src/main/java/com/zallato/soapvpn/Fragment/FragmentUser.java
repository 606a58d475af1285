/*
 * Shows the signed-in user's account details fetched from the server, and offers resending the
 * verification email, changing the password and deleting the account. The bearer token read from
 * the local SQLite user record in onCreate is sent with each request here. Deletion starts in
 * deleteDialog. With a VPN active, it first opens DisconnectVPNActivity and continues in
 * onActivityResult. Otherwise it resets the VPN switches and notifications and calls deleteuser at
 * once. A successful delete removes the local soapvpn files, clears the session and user table,
 * and replaces the activity with RegistrationScreen. The request callbacks return early once the
 * fragment is no longer added.
 */
package com.zallato.soapvpn.Fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.zallato.soapvpn.ChangePassword;
import com.zallato.soapvpn.MainActivity;
import com.zallato.soapvpn.R;
import com.zallato.soapvpn.RegistrationScreen;
import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.helper.SQLiteHandler;
import com.zallato.soapvpn.helper.SessionManager;
import com.zallato.soapvpn.model.DeleleteModel;
import com.zallato.soapvpn.model.RegistrationPojo;
import com.zallato.soapvpn.model.UserInformationPojo;
import com.zallato.soapvpn.utils.Utils;

import de.blinkt.openvpn.DisconnectVPNActivity;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentUser extends Fragment {
    @BindView(R.id.user_email)
    TextView email;

    @BindView(R.id.user_sub_date)
    TextView sub_date;

    @BindView(R.id.user_delete_account)
    Button delete_account;

    @BindView(R.id.user_registration_date)
    TextView regis_date;

    @BindView(R.id.user_status)
    TextView user_status;

    @BindView(R.id.btnResend)
    LinearLayout btnResend;

    @BindView(R.id.btnChangpwd)
    Button btnChangpwd;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * token is set once in onCreate. stremail stays null until getInfo gets a body, and deleteuser
     * sends whatever value it holds at that moment.
     */
    String token, stremail;

    private SQLiteHandler db;

    SessionManager session;

    Unbinder unbinder;

    /**
     * Written only inside the delayed runnable in onActivityResult.
     */
    boolean vpnbool;
    @BindView(R.id.fragment_user_recycler)
    RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private String password = "";
    /**
     * Host activity captured in onCreate, and used by deletesoapfolder to locate the app's files
     * directory.
     */
    Context context;

    public FragmentUser() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        session = new SessionManager(getContext());
        db = new SQLiteHandler(getContext());
        // The token taken from this map is prefixed with "Bearer " for the Authorization argument
        // of each API call in this class.
        HashMap<String, String> user = db.getUserDetails();
        // token
        token = user.get("user_token");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fragment_user, container, false);
        // Fills the @BindView fields through FragmentUser_ViewBinding. This must precede getInfo,
        // which shows progressBar immediately.
        unbinder = ButterKnife.bind(this, view);
        getActivity().setTitle(getString(R.string.app_name));
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mRecyclerView.setHasFixedSize(true);
        // The request is asynchronous, so the text views are filled only later, in its callback.
        getInfo();
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        Log.e("FragmentUser", "" + Utils.getInstance(getActivity()).getString("pref_android_device"));

        delete_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.selector_row));
                deleteDialog();
            }
        });
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendEmail();
            }
        });

        btnChangpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChangePassword.class));
            }
        });

        /*
         Back Device button
        */
        view.setFocusableInTouchMode(true);
        // The key listener below receives key events only while this view holds focus.
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one press of back runs this once and not again
                // on its ACTION_UP. The event is consumed after the host activity is finished and
                // MainActivity is started.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; the request callbacks that arrive after this return before
        // touching them, since the fragment is no longer added.
        unbinder.unbind();
    }

    /*
     resend varification url as email through api
    */
    private void resendEmail() {
        progressBar.setVisibility(View.VISIBLE);
        // The server answers with a RegistrationPojo whose message, when a body is present, is
        // shown as a toast.
        Call<RegistrationPojo> resendCall = ApiUrl.getRegisterApi().resendEmail("application/json", "Bearer " + token);

        resendCall.enqueue(new Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
      user information
      email
      expire date
      reg_date
    */
    private void getInfo() {
Log.i("FragmentUser", "getInfo");
        progressBar.setVisibility(View.VISIBLE);
        // The reply supplies email, subscription end, registration date, status message and daily
        // limit.
        Call<UserInformationPojo> infoCall = ApiUrl.getRegisterApi().getUser("application/json", "Bearer " + token);

        infoCall.enqueue(new Callback<UserInformationPojo>() {
            @Override
            public void onResponse(@NonNull Call<UserInformationPojo> call, @NonNull Response<UserInformationPojo> response) {
Log.i("FragmentUser", "getInfo.onResponse");
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    // Kept for deleteuser, which sends this email with the delete request.
                    stremail = response.body().getEmail();
                    email.setText(response.body().getEmail());
                    sub_date.setText(response.body().getSubscription_end());
                    regis_date.setText(response.body().getRegistration_date());
                    user_status.setText(response.body().getMessage());

                    //resend button only shown while the account is unverified
                    if (response.body().getMessage().equals("Account verified"))
                        btnResend.setVisibility(View.GONE);
                    else
                        btnResend.setVisibility(View.VISIBLE);

                    // Stores the daily limit under the pref_total_mb key, for code that reads that
                    // preference.
                    Utils.getInstance(getActivity()).setString("pref_total_mb", response.body().getDaily_limit_mb());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserInformationPojo> call, @NonNull Throwable t) {
                Log.e("FragmentUser", "getInfo.onFailure -> Message: " +  t.getMessage(), t);
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 43 is the request code used by deleteDialog when it starts DisconnectVPNActivity.
        // resultCode is not consulted; the outcome rests only on VpnStatus.
        if (requestCode == 43) {
            // VpnStatus is read 400 ms after the result arrives. If the VPN is then off, deletion
            // proceeds as in deleteDialog's direct path. If it is still on, both switches and the
            // session status are set back to connected and nothing is deleted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    vpnbool = VpnStatus.isVPNActive();
                    if (!vpnbool) {
                        deletesoapfolder();
                        MainActivity.onoffswitch.setChecked(false);
                        FragmentCountry.soap_on_off.setChecked(false);
                        session.setStatus(false);
                        clearNotification();
                        deleteuser();
                    } else {
                        MainActivity.onoffswitch.setChecked(true);
                        FragmentCountry.soap_on_off.setChecked(true);
                        session.setStatus(true);
                    }
                }
            }, 400);
            // Runs before the delayed runnable, so it logs the value left by the previous check,
            // or false on the first one.
            Log.e("vpnbool", "" + vpnbool);
        }
    }

    /*
     delete dialog using vpnclient is connected or not
    */
    private void deleteDialog() {
        float den = getResources().getDisplayMetrics().density;
        new MaterialStyledDialog.Builder(getContext())
                .withDialogAnimation(true)
                .setIcon(R.drawable.vpnlogo)
                .setTitle(getString(R.string.del_account))
                .setDescription(getString(R.string.erase_subsrption))
                .withIconAnimation(true)
                .setStyle(Style.HEADER_WITH_ICON)
                .setPositiveText(getString(R.string.str_ok))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // With a VPN running, deletion waits for DisconnectVPNActivity to return
                        // to onActivityResult.
                        if (VpnStatus.isVPNActive()) {
                            Intent disconnect = new Intent(getContext(), DisconnectVPNActivity.class);
                            startActivityForResult(disconnect, 43);
                        } else {
                            // The static switch views in MainActivity and FragmentCountry and the
                            // session status are all set to disconnected before the server
                            // request.
                            MainActivity.onoffswitch.setChecked(false);
                            FragmentCountry.soap_on_off.setChecked(false);
                            session.setStatus(false);
                            clearNotification();
                            deleteuser();
                        }
                    }
                })
                .setNegativeText(getString(R.string.str_cancel))
                .show();
    }


    private void deleteDevice() {
        // Any call to this method ends in an IllegalStateException.
        throw new IllegalStateException("DEPRECATED");
    }


    /*
     delete user and device account
   */
    final void deleteuser() {
        progressBar.setVisibility(View.VISIBLE);
        Log.e("deleteuser", Utils.getInstance(getActivity()).getString("pref_device_id") + " " + stremail);
        Call<DeleleteModel> deleteCall = ApiUrl.getRegisterApi().userDelete("application/json", "Bearer " + token,
                Utils.getInstance(getActivity()).getString("pref_device_id"), getString(R.string.str_vendor), stremail);
        deleteCall.enqueue(new Callback<DeleleteModel>() {
            @Override
            public void onResponse(Call<DeleleteModel> call, Response<DeleleteModel> response) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                Log.w("full ", "" + response.code());
                //get message from response for success
                if (response.isSuccessful()) {
                    String msg = response.body().getMessage();
                    if (msg != null) {
                        Toast.makeText(getContext(), "" + msg,
                                Toast.LENGTH_SHORT).show();
                        // Local files go before logoutUser, which finishes the activity.
                        deletesoapfolder();
                        logoutUser();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.unable_delete),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DeleleteModel> call, Throwable t) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void clearNotification() {
        // Needs an attached activity. cancelAll removes every notification this app has posted.
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private void logoutUser() {
        // The session flag and local user rows are cleared, and pref_timestamp is reset, before
        // RegistrationScreen starts. Finishing the host activity afterwards keeps back from
        // returning to this screen.
        session.setLogin(false);

        db.deleteUsers();
        Utils.getInstance(getActivity()).setString("pref_timestamp", "");

        // Launching the registration activity
        Intent intent = new Intent(getContext(), RegistrationScreen.class);
        startActivity(intent);
        getActivity().finish();
    }

    private void deletesoapfolder() {
        // Resolves to the soapvpn subfolder of the app's internal files directory.
        String soapfolderpath = context.getFilesDir() + "/soapvpn/";
        File folder = new File(soapfolderpath);
        // Does nothing when the folder is missing. Only its direct children are deleted, and the
        // folder itself remains. File.delete also leaves subdirectories that still contain files.
        if (folder.isDirectory()) {
            String[] children = folder.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    new File(folder, children[i]).delete();
                }
            }
        }
    }
}
