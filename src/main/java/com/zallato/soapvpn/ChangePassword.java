/*
 * Lets a signed-in user set a new password. onCreate reads the stored user token and wires the
 * button. A click runs the first-field check, the confirm-field check and the match check in that
 * order, and stops at the first failure, so only one error is shown and focused. Only when all
 * three pass does changePassword send both strings with the token as a Bearer header. The progress
 * bar stays visible until Retrofit calls back on either path.
 */
package com.zallato.soapvpn;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.helper.SQLiteHandler;
import com.zallato.soapvpn.model.LoginPojo;
import com.zallato.soapvpn.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sets a new account password; both fields must hold 8 to 32 characters and match.
 */
public class ChangePassword extends AppCompatActivity {

    TextInputLayout password_hint;
    EditText password;
    TextInputLayout conpassword_hint;
    EditText conpassword;
    Button changeBtn;
    ProgressBar progressBar;

    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitle(R.string.str_change_password);
        Log.i("ChangePassword", "onCreate");

        password_hint = findViewById(R.id.change_password_hint);
        password = findViewById(R.id.change_password);
        conpassword_hint = findViewById(R.id.change_conpassword_hint);
        conpassword = findViewById(R.id.change_conpassword);
        changeBtn = findViewById(R.id.change_password_btn);
        progressBar = findViewById(R.id.change_password_progress);

        // Read once when the screen is created, and reused for every change request made from this
        // screen.
        token = new SQLiteHandler(getApplicationContext()).getUserDetails().get("user_token");

        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && short-circuits, so the confirm field and the match are checked only after the
                // first field is valid.
                if (validatePassword(password, password_hint) && validatePassword(conpassword, conpassword_hint)
                        && validateMatch()) {
                    changePassword(password.getText().toString(), conpassword.getText().toString());
                }
            }
        });
    }

    /*Password validation, as on the registration screen*/
    private boolean validatePassword(EditText field, TextInputLayout hint) {
        // The text is trimmed only for the emptiness test: a field of spaces is reported as empty,
        // while the length check below counts the untrimmed text.
        if (field.getText().toString().trim().isEmpty()) {
            hint.setError(getString(R.string.pass_notempty));
            Utils.requestFocus(field, this);
            return false;
        } else if (!(field.getText().toString().length() > 32 || field.getText().toString().length() < 8)) {
            // Clears an error left on the field by an earlier attempt.
            hint.setErrorEnabled(false);
        } else {
            hint.setError(getString(R.string.pass_character));
            Utils.requestFocus(field, this);
            return false;
        }

        return true;
    }

    private boolean validateMatch() {
        // Exact, case-sensitive comparison of the untrimmed text, so a trailing space in only one
        // field counts as a mismatch.
        if (!password.getText().toString().equals(conpassword.getText().toString())) {
            conpassword_hint.setError(getString(R.string.pass_missmatch));
            Utils.requestFocus(conpassword, this);
            return false;
        }
        conpassword_hint.setErrorEnabled(false);
        return true;
    }

    private void changePassword(String spassword, String sconpassword) {
        // Shown before the request is queued and hidden in both callbacks, so it stays visible
        // until the server answers or the call fails.
        progressBar.setVisibility(View.VISIBLE);
        ApiUrl.getRegisterApi().chgPwd("application/json", "Bearer " + token, spassword, sconpassword).enqueue(new Callback<LoginPojo>() {
            @Override
            public void onResponse(Call<LoginPojo> call, Response<LoginPojo> response) {
                Log.e("ChangePassword", "" + response.code());
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Toast.makeText(ChangePassword.this, "" + response.body().getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    // Non-2xx answers go to the shared error handler instead of reading the body.
                    Utils.wrongRequest(response, ChangePassword.this);
                }
            }

            @Override
            public void onFailure(Call<LoginPojo> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Any transport failure, not only lost connectivity, ends in the same internet
                // message.
                Toast.makeText(ChangePassword.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
