/*
 * Connects each annotated view field of RegistrationScreen to the view with the matching id under
 * a given root, and clears those fields again on unbind. One constructor uses the activity
 * window's decor view as the root and passes it to the other, which does the lookups. A binding
 * can be unbound only once.
 */
package com.zallato.soapvpn;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RegistrationScreen_ViewBinding implements Unbinder {
  private RegistrationScreen target;

  @UiThread
  public RegistrationScreen_ViewBinding(RegistrationScreen target) {
    // The decor view is the root, so the layout must already be set; in
    // RegistrationScreen.onCreate, ButterKnife.bind runs after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegistrationScreen_ViewBinding(RegistrationScreen target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type; the quoted
    // text names the field in that error message.
    target.registration_conpassword_hint = Utils.findRequiredViewAsType(source, R.id.registration_conpassword_hint, "field 'registration_conpassword_hint'", TextInputLayout.class);
    target.registration_password_hint = Utils.findRequiredViewAsType(source, R.id.registration_password_hint, "field 'registration_password_hint'", TextInputLayout.class);
    target.registration_email_hint = Utils.findRequiredViewAsType(source, R.id.registration_email_hint, "field 'registration_email_hint'", TextInputLayout.class);
    target.logintext = Utils.findRequiredViewAsType(source, R.id.registration_already_account, "field 'logintext'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.registration_email, "field 'email'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.registration_password, "field 'password'", EditText.class);
    target.conpassword = Utils.findRequiredViewAsType(source, R.id.registration_conpassword, "field 'conpassword'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.registrationbtn = Utils.findRequiredViewAsType(source, R.id.registration_btn, "field 'registrationbtn'", Button.class);
    target.tnc = Utils.findRequiredViewAsType(source, R.id.registration_tnc, "field 'tnc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegistrationScreen target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to its views.
    target.registration_conpassword_hint = null;
    target.registration_password_hint = null;
    target.registration_email_hint = null;
    target.logintext = null;
    target.email = null;
    target.password = null;
    target.conpassword = null;
    target.progressBar = null;
    target.registrationbtn = null;
    target.tnc = null;
  }
}
