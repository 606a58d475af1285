/*
 * Registers this device and then an account for the typed email, and sends the user to
 * MainActivity once both succeed. A submit checks the email, then either shows a preloaded
 * interstitial ad, whose close callback sends the device request, or sends that request at once.
 * The device request stores a device token, and on success registers the Firebase token and starts
 * the account request. An HTTP 300 reply, or another error body, is reduced to plain text and
 * shown in a yes/no dialog. Choosing yes resends the device request with force "1", and a 406
 * reply to the account request does the same. The requests share semail, the device id that
 * loadIMEI sets in onCreate, and the force field.
 */
package com.zallato.soapvpn;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.zallato.soapvpn.config.Api;
import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.helper.SQLiteHandler;
import com.zallato.soapvpn.helper.SessionManager;
import com.zallato.soapvpn.model.RegistrationPojo;
import com.zallato.soapvpn.services.MyFirebaseMessagingService;
import com.zallato.soapvpn.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registration screen. A submit runs the device call first, and only a successful device call
 * leads on to the account call. Nothing calls addShortcut, validatePasswordCheck or
 * validate.
 */
public class RegistrationScreen extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int PERMISSION_STORAGE_CODE = 2;
    private SQLiteHandler db;
    /**
     * semail holds the trimmed email taken at submit, and both requests send it; IMEI is filled by
     * loadIMEI.
     */
    String semail,spassword,sconpassword,IMEI;
    /**
     * Holds the same value as IMEI, set in loadIMEI; both requests send it as the device
     * identifier.
     */
    String device_unique_id;

    @BindView(R.id.registration_btn)
    Button registrationbtn;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.registration_email_hint)
    TextInputLayout registration_email_hint;
    @BindView(R.id.registration_email)
    EditText email;

    @BindView(R.id.registration_password_hint)
    TextInputLayout registration_password_hint;
    @BindView(R.id.registration_password)
    EditText password;

    @BindView(R.id.registration_conpassword_hint)
    TextInputLayout registration_conpassword_hint;
    @BindView(R.id.registration_conpassword)
    EditText conpassword;

    @BindView(R.id.registration_tnc)
    TextView tnc;

    @BindView(R.id.registration_already_account)
    TextView logintext;



    /**
     * Holds the email saved after a successful account request, and onCreate uses it to prefill
     * the email field.
     */
    String pref_email;

    // Pattern for at least 1 Uppercase and 1 Number
    private static final String PASSWORD_PATTERN = "((?=.*[0-9])(?=.*[A-Z]))";
    private Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
    private Matcher matcher;
    /**
     * Loaded in onCreate; when submitForm shows it, its close callback is what starts the device
     * request.
     */
    public InterstitialAd mInterstitialAd;

    /**
     * Static, so it is shared by every instance of this screen; it is read once in onCreate and
     * passed to the messaging service after a successful device request.
     */
    public static String firebaseToken ;

    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
    private SessionManager session;
    private Context mContenxt;
    /**
     * The force flag sent with the device request. It starts at "0" and becomes "1" when the user
     * confirms the registerAlert dialog. It is never set back, so later submits on the same
     * instance send "1".
     */
    String force="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_screen);
        ButterKnife.bind(this);


        // The email is prefilled only when a non-empty saved email exists; the null check comes
        // first, so equals is never called on null.
        if (Utils.getInstance(this).getString("pref_email") != null && !Utils.getInstance(this).getString("pref_email").equals("")) {
            pref_email = Utils.getInstance(this).getString("pref_email");
            email.setText(pref_email);
        }
        // Turns off keyboard suggestions for the email field.
        email.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Get token
        firebaseToken = FirebaseInstanceId.getInstance().getToken();
        Log.i("FIREBASE", "TOKEN " + firebaseToken);


        //Load  interstitial Ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Loading starts here; submitForm shows the ad only if the load has finished by the time
        // of the submit.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Apart from logging, only the close callback changes the registration flow.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("TAG", "The interstitial is loaded.");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("TAG", "The interstitial request fails.");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                Log.d("TAG", "The interstitial is displayed.");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.d("TAG", "The interstitial user left the app.");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the ad is closed.
                Log.d("TAG", "The interstitial is closed.");
                // Closing the ad carries on the submit that showed it, using the force field's
                // current value and the semail captured before show().
                registartioDevicenapi(force);

            }
        });


        // Each watcher re-checks its own field after every edit, so errors appear and clear as the
        // user types.
        email.addTextChangedListener(new MyTextWatcher(email));
        password.addTextChangedListener(new MyTextWatcher(password));
        conpassword.addTextChangedListener(new MyTextWatcher(conpassword));

        // SQLite database handler
        db = new SQLiteHandler(getApplicationContext());
        // Session manager
        session = new SessionManager(getApplicationContext());
        // Check if user is already logged in or not
        if (session.isLoggedIn()) {
            // User is already logged in. Take him to main activity
            Intent intent = new Intent(RegistrationScreen.this,
                    MainActivity.class);
            startActivity(intent);
            finish();
        }
        tnc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegistrationScreen.this,
                        Term_Condition.class);
                // CLEAR_TOP reuses a terms screen already in the back stack instead of stacking
                // another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        registrationbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });
        logintext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegistrationScreen.this,
                        LoginScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Must run before any submit, because it fills IMEI and device_unique_id, which both
        // requests send.
        loadIMEI();
        // The check makes the flag get written only while it is still false.
        if (!Utils.getInstance(this).getBoolean("is_icon_created")) {
            Utils.getInstance(this).setBoolean("is_icon_created", true);
        }
        // mContenxt is set only here, and clearOvpnFiles and the account response both use it;
        // they run only from requests that the user starts after onCreate.
        mContenxt = this;
        Log.i("RegistrationScreen", "onCreate");
    }


    //Add  manually shortcut
    private void addShortcut() {
        // On API 26 and up, ShortcutManager asks the launcher to pin a shortcut; older releases
        // instead broadcast the legacy install-shortcut intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(RegistrationScreen.this, getString(R.string.app_name));
            builder.setShortLabel(getString(R.string.app_name));
            builder.setLongLabel(getString(R.string.app_name));
            builder.setIcon(Icon.createWithResource(RegistrationScreen.this, R.mipmap.iconadaptive));
            Intent intent = new Intent(getApplicationContext(), RegistrationScreen.class);
            intent.setAction("android.intent.action.CREATE_SHORTCUT");
            builder.setIntent(intent);
            ShortcutInfo settingsItem = builder.build();
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            shortcutManager.requestPinShortcut(settingsItem, null);
        } else {
            Intent shortcutIntent = new Intent(getApplicationContext(), RegistrationScreen.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.iconadaptive));
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            // The duplicate extra set to false asks the launcher not to add a second copy of an
            // existing shortcut.
            addIntent.putExtra("duplicate", false);
            getApplicationContext().sendBroadcast(addIntent);
        }
    }



    /**
     * Reads an identifier through Utils.getImei, uses it as the device id for both requests and
     * stores it under pref_device_id.
     */
    public void loadIMEI() {
        IMEI = Utils.getImei(getContentResolver());
        device_unique_id = IMEI;
        Utils.getInstance(RegistrationScreen.this).setString("pref_device_id", IMEI);

    }


    /**
     * Deletes each file directly under files/soapvpn whose extension is ovpn; subfolders are not
     * searched. It runs before every account request.
     */
    private void clearOvpnFiles(){
        Log.i("RegistrationScreen","clearOvpnFiles");
        String path = mContenxt.getFilesDir()+"/soapvpn/";
        File directory = new File(path);
        File[] files = directory.listFiles();
        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // deleted.
        if (files!=null){
            for (int i=0;i<files.length;i++){
                String filename = files[i].getName();
                // The extension is the text after the last dot, so "server1.ovpn" gives "ovpn"; a
                // name with no dot gives pos -1, and the whole name is compared.
                int pos = filename.lastIndexOf(".");
                String extension = filename.substring(pos + 1);
                if ("ovpn".equals(extension)){
                    files[i].delete();
                    Log.i("RegistrationScreen","clearOvpnFiles -> deleting "+files[i].getAbsolutePath());
                }
            }
        }
    }



    /*registration api*/
    private void registartionapi() {
        // The account request shows the spinner, removes stored .ovpn profiles, then sends the
        // device id, the vendor string and the email.
        progressBar.setVisibility(View.VISIBLE);
        clearOvpnFiles();
        Log.e("registartionapi", device_unique_id + " " + getString(R.string.str_vendor) + " " + semail + " " + IMEI);
        // Retrofit delivers these callbacks on the Android main thread, so the views below are
        // updated directly.
        Utils.getAPIInstance().registration(device_unique_id, getString(R.string.str_vendor), semail).enqueue(new Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                Log.w("registartionapi_full ", new Gson().toJson(response));
                if (response.isSuccessful()) {
                    // On success the stored user is replaced. Old rows are deleted and the
                    // timestamp pref is cleared. Then the returned token is saved with the device
                    // token that the device request stored earlier.
                    session.setLogin(true);
                    db.deleteUsers();
                    Utils.getInstance(mContenxt).setString("pref_timestamp","");
                    db.addUser(response.body().getToken(), Utils.getInstance(RegistrationScreen.this).getString("pref_device_token"));
                    Log.e("Login_token", "received");
                    Toast.makeText(RegistrationScreen.this, "" + getString(R.string.str_login_succes), Toast.LENGTH_LONG).show();
                    Utils.getInstance(RegistrationScreen.this).setString("pref_email", semail);
                    // NEW_TASK together with CLEAR_TASK starts MainActivity as the only activity
                    // of a fresh task, so Back cannot return to this screen.
                    startActivity(new Intent(RegistrationScreen.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                }else if (response.code()==406){
                    // A 406 reply resends the device request with force "1" but leaves the force
                    // field unchanged; if that request succeeds, it leads back into this method.
                    registartioDevicenapi("1");
                }else {
                    Toast.makeText(RegistrationScreen.this, getString(R.string.error_email), Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(RegistrationScreen.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*registration device api*/
    private void registartioDevicenapi(final String force) {
        // Goes through the client from ApiUrl, not Utils. It sends the device id, the vendor, the
        // email, a fixed "1" and the force argument. Inside the callback that argument shadows the
        // force field.
        progressBar.setVisibility(View.VISIBLE);
        Api apiInterface = ApiUrl.getRegisterApi();
        Log.e("registartioDevicenapi", device_unique_id + " " + getString(R.string.str_vendor) + " " + semail + " " + IMEI+" "+this.force);
        Log.e("REGISTRATION SCREEN", "REGISTRATION SCREEN");
        apiInterface.registrationDevice(device_unique_id, getString(R.string.str_vendor), semail, "1", force).enqueue(new Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                progressBar.setVisibility(View.GONE);
                Log.e("response_body", String.valueOf(response.body()) + " " + call.request().url() + " " + call.request().headers());
                try {
                    // On success the device token is stored, the Firebase token goes to the server
                    // through the messaging service, and only then does the account request start.
                    if (response.isSuccessful()){
                        Utils.getInstance(RegistrationScreen.this).setString("pref_device_token", response.body().getToken());
                        MyFirebaseMessagingService.firebaseApi(RegistrationScreen.this, firebaseToken);
                        registartionapi();
                    }else if (response.code()==300){
                        Log.e("response_body2", "" + response.code());

                        // string() reads and consumes the error body and can throw IOException,
                        // which is caught at the end of this method.
                        String result = response.errorBody().string();
                        Log.e("erroCode", "" + result);
                        // Reduces a JSON body to bare text. For {"message":"Device exists."},
                        // removing braces, backslashes, quotes and the word message leaves :Device
                        // exists. Dropping the colons then gives Device exists. Colons are removed
                        // anywhere, including inside the message text.
                        String str = result.replace("\n", "").replace("{", "").replace("}", "").replace("\\", "").replace("\"", "").replace("message", "");
                        String message = str.replace(":", "");
                        // This removes what is left of an escaped newline. Because the backslash
                        // was already stripped, "done.\nNext" has become "done.nNext", and this
                        // step turns it into "doneNext".
                        message = message.replace(".n", "");
                        message = message.trim();
                        Log.e("erroCode2", "" + message);
                        registerAlert(message);
                    }else {
                        RegistrationPojo pojoresponse = response.body();
                        if (pojoresponse != null) {
                            Toast.makeText(RegistrationScreen.this,
                                    pojoresponse.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Any other error body goes through the same stripping and dialog as
                            // the 300 case, so confirming there also resends with force "1".
                            ResponseBody responseBody = response.errorBody();
                            if (responseBody != null) {
                                String result = responseBody.string();//json format
                                Log.e("erroCode", "" + result);
                                String str = result.replace("\n", "").replace("{", "").replace("}", "").replace("\\", "").replace("\"", "").replace("message", "");
                                String message = str.replace(":", "");
                                message = message.replace(".n", "");
                                message = message.trim();
                                Log.e("erroCode2", "" + message);
                                registerAlert(message);
                            }else {
                                // When there is no body at all, only a generic toast is shown.
                                Log.e("erroCode3", response.toString());
                                Toast.makeText(RegistrationScreen.this,
                                        "Sorry,an error occurred",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(RegistrationScreen.this, "Sorry,an error occurred", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {
                // A network or conversion failure hides the spinner and asks the user to check the
                // connection.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(RegistrationScreen.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the server text in a yes/no dialog. Yes sets the force field to "1" for the rest of
     * this instance and resends the device request; No only closes the dialog.
     */
    public void registerAlert(String message) {
        AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(RegistrationScreen.this);

        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                force = "1";
                registartioDevicenapi(force);

            }
        });
        builder.setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.show();
    }

    /*Text Watcher Methods*/
    private class MyTextWatcher implements TextWatcher {

        /**
         * The field this watcher is attached to; its id selects which check runs.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public void afterTextChanged(Editable editable) {
            // Ids not listed here are ignored.
            switch (view.getId()) {
                case R.id.registration_email:
                    validateEmail();
                    break;
                case R.id.registration_password:
                    validatePassword();
                    break;
                case R.id.registration_conpassword:
                    validateConPassword();
                    break;
            }
        }
    }

    /*EmailId validation*/
    private boolean validateEmail() {
        String Email = email.getText().toString().trim();

        // isValidEmail already rejects empty text; because the text is trimmed first, leading and
        // trailing spaces do not cause an error.
        if (Email.isEmpty() || !isValidEmail(Email)) {
            registration_email_hint.setError(getString(R.string.entr_email));
            requestFocus(email);
            return false;
        } else {
            registration_email_hint.setErrorEnabled(false);
        }

        return true;
    }

    /*Password validation*/
    private boolean validatePassword() {
        // Text made only of spaces gets the empty error. Otherwise the untrimmed length must be 8
        // to 32 inclusive, so 7 or 33 characters get pass_character.
        if (password.getText().toString().trim().isEmpty()) {
            registration_password_hint.setError(getString(R.string.pass_notempty));
            requestFocus(password);
            return false;
        } else if (!(password.getText().toString().length() > 32 || password.getText().toString().length() < 8)) {
            registration_password_hint.setErrorEnabled(false);
        } else {
            registration_password_hint.setError(getString(R.string.pass_character));
            requestFocus(password);
            return false;
        }

        return true;
    }

    /*Confirm password validation*/
    private boolean validateConPassword() {
        // Applies the same length rules as validatePassword, and does not compare the text with
        // the first password.
        if (conpassword.getText().toString().trim().isEmpty()) {
            registration_conpassword_hint.setError(getString(R.string.pass_notempty));
            requestFocus(conpassword);
            return false;
        } else if (!(conpassword.getText().toString().length() > 32 || conpassword.getText().toString().length() < 8)) {
            registration_conpassword_hint.setErrorEnabled(false);
        } else {
            registration_conpassword_hint.setError(getString(R.string.pass_character));
            requestFocus(conpassword);
            return false;
        }

        return true;
    }

    private boolean validatePasswordCheck(String sconpassword) {
        if (password.getText().toString().trim().isEmpty()) {
            registration_password_hint.setError(getString(R.string.pass_notempty));
            requestFocus(password);
            return false;
        } else if (!(password.getText().toString().length() > 32 || password.getText().toString().length() < 8)) {
            registration_password_hint.setError(getString(R.string.pass_character));
            requestFocus(password);
            return false;
        } else {
            registration_password_hint.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Uses Android's built-in EMAIL_ADDRESS pattern, which must match the whole string.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /*focus on specific view*/
    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /*Form submit*/
    private void submitForm() {
        // Only the email is validated at submit.
        if (!validateEmail()) {
            return;
        }

        // Trimmed, as validateEmail checked it.
        semail = email.getText().toString().trim();
        spassword = password.getText().toString();
        sconpassword = conpassword.getText().toString();

        if (!semail.isEmpty()) {
            // A loaded ad is shown and the request waits for its close callback; otherwise the
            // device request goes out at once with the current force value.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                registartioDevicenapi(force);
            }
        } else {
            Toast.makeText(RegistrationScreen.this, getString(R.string.str_field_blank), Toast.LENGTH_SHORT).show();
        }
    }

    public boolean validate(final String password) {

        matcher = pattern.matcher(password);
        return matcher.matches();

    }
}
