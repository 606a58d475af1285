/*
 * Connects LoginScreen's six view fields to their layout views and clears them again.
 * ButterKnife.bind(this) in LoginScreen.onCreate creates it, and unbind may run only once.
 */
package com.zallato.soapvpn;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoginScreen_ViewBinding implements Unbinder {
  private LoginScreen target;

  @UiThread
  public LoginScreen_ViewBinding(LoginScreen target) {
    // This form searches the activity's whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginScreen_ViewBinding(LoginScreen target, View source) {
    this.target = target;

    // Utils here is ButterKnife's helper, not the app's own Utils; it throws if an id is missing
    // or its view has another type, with the quoted field name in the message.
    target.signUptext = Utils.findRequiredViewAsType(source, R.id.login_newuser, "field 'signUptext'", TextView.class);
    target.forgotPassword = Utils.findRequiredViewAsType(source, R.id.login_forgotpassword, "field 'forgotPassword'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.login_email, "field 'email'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'password'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBarLogi, "field 'progressBar'", ProgressBar.class);
    target.loginbtn = Utils.findRequiredViewAsType(source, R.id.login_signin, "field 'loginbtn'", Button.class);

  }

  @Override
  @CallSuper
  public void unbind() {
    LoginScreen target = this.target;
    // target is nulled before the fields, so a second unbind fails here rather than touching the
    // activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signUptext = null;
    target.forgotPassword = null;
    target.email = null;
    target.password = null;
    target.progressBar = null;
    target.loginbtn = null;

  }
}
