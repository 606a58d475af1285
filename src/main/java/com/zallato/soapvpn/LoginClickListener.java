package com.zallato.soapvpn;

import android.view.View;
import android.widget.Toast;

/**
 * Reads the form into the activity fields and starts the device-login step.
 */
class LoginClickListener implements View.OnClickListener {

    LoginScreen activity;

    LoginClickListener(LoginScreen activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.semail =activity.email.getText().toString().trim();
        activity.spassword = activity.password.getText().toString().trim();
        // Only the email is checked; the password is read but not sent by any call.
        if (!activity.semail.isEmpty()) {
            activity.device_loginapi();
        }
        else {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.str_login_error),Toast.LENGTH_LONG).show();
        }
    }
}
