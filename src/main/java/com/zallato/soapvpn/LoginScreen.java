/*
 * Signs the user in. On start it restores the last email, wires the three click listeners and asks
 * for account and phone-state permission so it can read device identifiers. A login click runs
 * device_loginapi, and its token leads to loginapi. A failed device login, or a 409 or 417 from
 * loginapi, leads to registartioDevicenapi, which stores a new device token and retries loginapi.
 * A 300 from registration opens registerAlert, whose yes button registers again with force "1".
 * The calls share semail, device_unique_id, IMEI and force as fields, and a completed login saves
 * session and user, then replaces the task with MainActivity.
 */
package com.zallato.soapvpn;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.zallato.soapvpn.config.Api;
import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.helper.SQLiteHandler;
import com.zallato.soapvpn.helper.SessionManager;
import com.zallato.soapvpn.model.LoginPojo;
import com.zallato.soapvpn.model.RegistrationPojo;
import com.zallato.soapvpn.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginScreen extends Activity implements EasyPermissions.PermissionCallbacks{

    public static boolean per;

    /**
     * These view fields are filled by LoginScreen_ViewBinding when ButterKnife.bind runs in
     * onCreate; they are null before that and again after unbind.
     */
    @BindView(R.id.login_newuser)
    TextView signUptext;
    @BindView(R.id.login_forgotpassword)
    TextView forgotPassword;
    @BindView(R.id.login_email)
    EditText email;
    @BindView(R.id.login_password)
    EditText password;
    @BindView(R.id.progressBarLogi)
    ProgressBar progressBar;
    @BindView(R.id.login_signin)
    Button loginbtn;

    private SessionManager session;
    /**
     * Receives the login token paired with the stored device token once loginapi gets a non-empty
     * token.
     */
    private SQLiteHandler db;

    /**
     * Sent as the last argument of registrationDevice. It starts as "0" and is only ever changed
     * to "1" (on a 417 from loginapi or on yes in registerAlert), so once set it stays "1" for the
     * rest of this activity's life.
     */
    String force="0";
    /**
     * semail and spassword are set by LoginClickListener before each login; device_unique_id and
     * IMEI stay null until loadIMEI or the phone-state permission result fills them, and the API
     * calls send whatever they hold at that moment.
     */
    String semail,spassword,device_unique_id,IMEI;
    /**
     * Request code for the direct READ_PHONE_STATE request made in loadIMEI, told apart from the
     * two codes below in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;

    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int PERMISSION_STORAGE_CODE = 2;
    String pref_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("LoginScreen", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        // bind must follow setContentView, because the binder searches the window's decor view for
        // the ids.
        ButterKnife.bind(this);
        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        // Prefills the email saved after the last successful login in loginapi, so a returning
        // user only has to tap sign in.
        pref_email = Utils.getInstance(this).getString("pref_email");
        email.setText(pref_email);
        loginbtn.setOnClickListener(new LoginClickListener(this));
        signUptext.setOnClickListener(new RegisterClickListener(this));
        forgotPassword.setOnClickListener(new ForgotPasswordClickListener(this));
        // Runs after the listeners are set; if both permissions are already held, the identifiers
        // are read here at once.
        requestGrandPermison();
    }

    /**
     * Without READ_PHONE_STATE it asks for it with code 0, but only when no rationale is due; if a
     * rationale is due, nothing is requested and the identifiers stay unset. With the permission,
     * device_unique_id becomes the ANDROID_ID and is stored under both pref_android_device and
     * pref_device_id, while IMEI takes the telephony device id.
     */
    public void loadIMEI() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_PHONE_STATE))
            {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE},MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
        }
        else{
            TelephonyManager mngrTel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            IMEI =mngrTel.getDeviceId();
            device_unique_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Utils.getInstance(this).setString("pref_android_device", device_unique_id);
            Utils.getInstance(this).setString("pref_device_id", device_unique_id);
            IMEI = mngrTel.getDeviceId(); 
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            // Handles each of the three request codes this activity uses; any other code matches
            // no case and is ignored.
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                    
                    // On grant, IMEI and device_unique_id both take Build.SERIAL, read through
                    // reflection, instead of ANDROID_ID; a reflection failure is only logged and
                    // leaves both fields unchanged.
                    if (grantResults.length == 1 &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        TelephonyManager mngrTel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        try {
                            Field serial;
                            serial = Build.class.getField("SERIAL");
                            IMEI = (String) serial.get(null);
                            device_unique_id = IMEI;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case PERMISSION_REQUEST_CODE: {
                    
                    // Assumes two results in the order GET_ACCOUNTS, READ_PHONE_STATE; an empty
                    // result array (a cancelled dialog) counts as denied.
                    if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                            grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    {
                        // When both are granted, identifiers are read first and then the storage
                        // request follows, so the two dialogs appear one after another.
                        loadIMEI();
                        requestStoragePermison();
                    } else {
                        Toast.makeText(this,"Permission Denied.",Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case PERMISSION_STORAGE_CODE:
                {
                    // A grant needs no action here; only a denial or an empty result is reported.
                    if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    {
                        Toast.makeText(this,"Permission Denied.",Toast.LENGTH_LONG).show();
                    }
                    break;

                }
            }

    }

    /**
     * Checks both permissions together: if both are held it reads identifiers straight away,
     * otherwise EasyPermissions asks with code 1, whose result is handled in
     * onRequestPermissionsResult.
     */
    @AfterPermissionGranted(PERMISSION_REQUEST_CODE)
    public void requestGrandPermison() {
        String[] perms = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            loadIMEI();
        } else
            EasyPermissions.requestPermissions(this, "needs permission", PERMISSION_REQUEST_CODE, perms);
    }

    /**
     * Asks for external-storage write only when it is not already held; the answer comes back
     * under code 2.
     */
    @AfterPermissionGranted(PERMISSION_STORAGE_CODE)
    public void requestStoragePermison() {
        String[] perms_storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms_storage))
            EasyPermissions.requestPermissions(this, "needs permission", PERMISSION_STORAGE_CODE, perms_storage);

    }

    /**
     * Second step of sign-in, sending device id, email and vendor string. It is reached only after
     * device_loginapi or registartioDevicenapi has stored pref_device_token.
     */
    private void loginapi() {
        progressBar.setVisibility(View.VISIBLE);
        Api api = ApiUrl.getRegisterApi();
        Log.e("loginapi", device_unique_id + " " + semail);
        Call<LoginPojo> call = api.login(device_unique_id,semail, getString(R.string.str_vendor));
        call.enqueue(new Callback<LoginPojo>() {
            @Override
            public void onResponse(Call<LoginPojo> call, Response<LoginPojo> response) {
                Log.w("full ", new Gson().toJson(response));
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if(!response.body().getToken().isEmpty())
                    {
                        session.setLogin(true);
                        // Pairs the login token with the device token written by the step that led
                        // here.
                        db.addUser(response.body().getToken(), Utils.getInstance(LoginScreen.this).getString("pref_device_token"));
                        Toast.makeText(LoginScreen.this,""+getString(R.string.str_login_succes),Toast.LENGTH_LONG).show();
                        Utils.getInstance(LoginScreen.this).setString("pref_email", semail);
                        Intent intent = new Intent(LoginScreen.this, MainActivity.class);
                        // CLEAR_TASK together with NEW_TASK empties the task, so back from
                        // MainActivity does not return to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        // An empty token on a successful status is treated as a refusal and the
                        // server's message is shown.
                        Toast.makeText(LoginScreen.this,""+response.body().getMessage(),Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Example: a 409 registers with force "0" if nothing changed it yet; a 417
                    // sets force to "1" first, so this and every later registration from this
                    // screen is forced.
                    if (response.code() == 409){
                        registartioDevicenapi(force);
                    }else if (response.code() == 417){
                        force = "1";
                        registartioDevicenapi(force);
                    }
                    else {
                        Toast.makeText(LoginScreen.this,""+getString(R.string.str_login_error),Toast.LENGTH_LONG).show();
                    }
                }
            }


            @Override
            public void onFailure(Call<LoginPojo> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LoginScreen.this,getString(R.string.check_internet),Toast.LENGTH_SHORT).show();
            }
        });
    }

    
    /**
     * Shows the server's text with yes and no buttons; yes re-sends registration with force "1",
     * no only closes the dialog and leaves force as it was.
     */
    public void registerAlert(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getString(R.string.str_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        force = "1";
                        registartioDevicenapi(force);
                    }
                });

        alertDialogBuilder.setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * First step after a login click, sending only device id and vendor. A non-empty token is kept
     * as pref_device_token and loginapi follows, while an empty one shows the server message.
     */
    final void device_loginapi() {
        progressBar.setVisibility(View.VISIBLE);
        Api api = ApiUrl.getRegisterApi();
        Log.e("device_loginapi", device_unique_id+"");
        Call<LoginPojo> call = api.device_login(device_unique_id, getString(R.string.str_vendor));
        call.enqueue(new Callback<LoginPojo>() {
            @Override
            public void onResponse(Call<LoginPojo> call, Response<LoginPojo> response) {
                Log.w("full ", new Gson().toJson(response));
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if(!response.body().getToken().isEmpty())
                    {
                        Utils.getInstance(LoginScreen.this).setString("pref_device_token", response.body().getToken());
                        loginapi();
                    }
                    else {
                        Toast.makeText(LoginScreen.this,""+response.body().getMessage(),Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Any non-2xx status, whatever its code, goes to device registration with the
                    // current force.
                    registartioDevicenapi(force);
                }


            }

            @Override
            public void onFailure(Call<LoginPojo> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LoginScreen.this,getString(R.string.check_internet),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The parameter shadows the field, so the value sent is the one the caller passed; the fourth
     * argument is always "1".
     */
    private void registartioDevicenapi(String force) {
        progressBar.setVisibility(View.VISIBLE);
        Api api = ApiUrl.getRegisterApi();
        Log.e("registartioDevicenapi", device_unique_id + " " + getString(R.string.str_vendor) + " " + semail + " " + IMEI + " " + force);
        Log.e("LOGIN SCREEN","LOGIN SCREEN");
        Call<RegistrationPojo> call = api.registrationDevice(device_unique_id, getString(R.string.str_vendor), semail, "1", force);


        call.enqueue(new Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                progressBar.setVisibility(View.GONE);
                Log.e("response_body", String.valueOf(response.body()) + " " + call.request().url() + " " + call.request().headers());
                if (response.isSuccessful()) {
                    // The returned token replaces pref_device_token, and loginapi then runs, which
                    // can lead back here on another 409 or 417.
                    Utils.getInstance(LoginScreen.this).setString("pref_device_token", response.body().getToken());
                    loginapi();
                }
                else {
                    // A 300 carries a question for the user in its error body; any other failed
                    // status shows the email error string.
                    if (response.code() == 300)
                        try {
                            Log.e("response_body2", "" +response.code());
                            String json = response.errorBody().string();
                            Log.e("erroCode", "" +json);
                            // strip the JSON syntax so only the server's message text remains
                            String message = json.replace("\n","").replace("{","").replace("}","").replace("\\","").replace("\"","").replace("message","").replace(":","").replace(".n","").trim();
                            Log.e("erroCode2", "" +message);
                            registerAlert(message);
                            
                        }catch (IOException e) {
                            // If the error body cannot be read, only the stack trace is logged and
                            // no dialog appears.
                            e.printStackTrace();
                        }
                    else
                        Toast.makeText(LoginScreen.this, getString(R.string.error_email), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LoginScreen.this,getString(R.string.check_internet),Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Empty; results for codes 1 and 2 are acted on in onRequestPermissionsResult instead.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
