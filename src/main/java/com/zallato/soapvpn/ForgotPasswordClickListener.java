/*
 * Click handler for the login screen's forgot-password text: it opens PasswordRecoverScreen, with
 * FLAG_ACTIVITY_CLEAR_TOP closing any activities that sit above an instance already in the task.
 */
package com.zallato.soapvpn;

import android.content.Intent;
import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {

    LoginScreen activity;

    ForgotPasswordClickListener(LoginScreen activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent( activity, PasswordRecoverScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
