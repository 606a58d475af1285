/*
 * Two-button entry screen bound with ButterKnife: one button opens LoginScreen, the other
 * RegistrationScreen.
 */
package com.zallato.soapvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * First screen after the intro: log in to an existing account or register a new one.
 */
public class WelcomeScreen extends Activity {

    @BindView(R.id.welcome_log_in)
    Button welcomeLoginButton;
    @BindView(R.id.welcome_sign_up)
    Button welcomeRegisterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);
        // bind must follow setContentView; before that the buttons are not in the view tree, and
        // the fields would stay null for the listener calls below.
        ButterKnife.bind(this);
        Log.i("WelcomeScreen", "onCreate");

        welcomeLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is not finished here, so Back from either target screen returns to
                // it.
                startActivity(new Intent(WelcomeScreen.this, LoginScreen.class));
            }
        });
        welcomeRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WelcomeScreen.this, RegistrationScreen.class));
            }
        });
    }
}
