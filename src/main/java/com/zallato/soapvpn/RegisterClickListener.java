/*
 * Click handler for the login screen's new-user text: it opens RegistrationScreen, with CLEAR_TOP
 * closing activities above an instance already in the task.
 */
package com.zallato.soapvpn;

import android.content.Intent;
import android.view.View;

class RegisterClickListener implements View.OnClickListener {

    LoginScreen activity;

    RegisterClickListener(LoginScreen activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, RegistrationScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
