/*
 * Lets a user ask for a password reset by email. The send button trims the entered address,
 * refuses an empty one with a toast and passes the rest to passwordrecover, which calls the API in
 * the background and reports the result in a toast. The remember-password text opens LoginScreen
 * and closes this screen. JSONParse is a second route that posts the email form to url through
 * jsonParser and shows the reply's message field.
 */
package com.zallato.soapvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallato.soapvpn.config.Api;
import com.zallato.soapvpn.config.ApiUrl;
import com.zallato.soapvpn.helper.JSONParser;
import com.zallato.soapvpn.model.PasswordRecover;
import com.zallato.soapvpn.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordRecoverScreen extends Activity {

    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.password_send_email)
    Button pass_recover;
    @BindView(R.id.password_remember_text)
    TextView paswordremember;

    /**
     * Target of the POST in JSONParse; passwordrecover goes through ApiUrl.getRegisterApi instead.
     */
    String url = "https://client.service.example/api/auth/recover";

    /**
     * Found with findViewById in onCreate rather than bound, so the binder's unbind does not clear
     * it.
     */
    EditText email;

    String semail;

    JSONArray user = null;

    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recover_screen);
        ButterKnife.bind(this);

        email = findViewById(R.id.password_recover_email);


        pass_recover.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view) {

                semail = email.getText().toString().trim();
                if (!semail.isEmpty())
                {
                    passwordrecover(semail);
                }
                else
                {
                    Toast.makeText(PasswordRecoverScreen.this,"Please enter email!",Toast.LENGTH_SHORT).show();
                }

            }
        });
        paswordremember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish closes this screen after starting the login screen, so back from there
                // does not return here.
                Intent intent = new Intent(PasswordRecoverScreen.this, LoginScreen.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void passwordrecover(String semail) {
        progressBar.setVisibility(View.VISIBLE);
        Api api = ApiUrl.getRegisterApi();
        Log.e("sendemail",semail+"");
        Call<PasswordRecover> call = api.passwordRecover(semail);
        call.enqueue(new Callback<PasswordRecover>() {
            @Override
            public void onResponse(Call<PasswordRecover> call, Response<PasswordRecover> response) {
                progressBar.setVisibility(View.GONE);
                // Cleared on any server reply, but kept when the request fails to reach the server
                // in onFailure, so the user can retry without retyping.
                email.setText("");
                // Runs for any HTTP status; an error response has a null body, so its message is
                // read from the error body.
                if (response.isSuccessful()) {
                    Toast.makeText(PasswordRecoverScreen.this,response.body().getMessage(),Toast.LENGTH_LONG).show();
                } else {
                    Utils.wrongRequest(response, PasswordRecoverScreen.this);
                }
            }

            @Override
            public void onFailure(Call<PasswordRecover> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(PasswordRecoverScreen.this,"Check Your Internet Connection !",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Runs the form POST off the main thread in doInBackground and shows the outcome on the main
     * thread in onPostExecute.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String email = PasswordRecoverScreen.this.email.getText().toString();
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("email", email));
            // getting JSON string from URL
            JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Log.e("result",""+result);
            try {
                // A null result means no JSON came back. A reply without a message field throws
                // JSONException, which is only logged, so no toast appears.
                if (result != null)
                {
                    String status = result.getString("message");
                    Toast.makeText(getApplicationContext(), status, Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Unable to retrieve any data from server", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
