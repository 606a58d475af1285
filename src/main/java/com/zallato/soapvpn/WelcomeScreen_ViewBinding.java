/*
 * Connects WelcomeScreen's log-in and sign-up button fields to views found by id, and sets them
 * back to null on unbind.
 */
package com.zallato.soapvpn;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WelcomeScreen_ViewBinding implements Unbinder {
  private WelcomeScreen target;

  @UiThread
  public WelcomeScreen_ViewBinding(WelcomeScreen target) {
    // Without an explicit root, lookups start at the window's decor view, which holds the
    // activity's inflated content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeScreen_ViewBinding(WelcomeScreen target, View source) {
    this.target = target;

    target.welcomeLoginButton = Utils.findRequiredViewAsType(source, R.id.welcome_log_in, "field 'welcomeLoginButton'", Button.class);
    target.welcomeRegisterButton = Utils.findRequiredViewAsType(source, R.id.welcome_sign_up, "field 'welcomeRegisterButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeScreen target = this.target;
    // target is nulled before the fields, so a second unbind fails here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.welcomeLoginButton = null;
    target.welcomeRegisterButton = null;
  }
}
