/*
 * Assigns PasswordRecoverScreen's three bound views from its layout and nulls them on unbind; the
 * email EditText is not among them.
 */
package com.zallato.soapvpn;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PasswordRecoverScreen_ViewBinding implements Unbinder {
  private PasswordRecoverScreen target;

  @UiThread
  public PasswordRecoverScreen_ViewBinding(PasswordRecoverScreen target) {
    // Uses the window's decor view as the search root, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PasswordRecoverScreen_ViewBinding(PasswordRecoverScreen target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is absent or the view has another
    // type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.pass_recover = Utils.findRequiredViewAsType(source, R.id.password_send_email, "field 'pass_recover'", Button.class);
    target.paswordremember = Utils.findRequiredViewAsType(source, R.id.password_remember_text, "field 'paswordremember'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PasswordRecoverScreen target = this.target;
    // A second unbind throws here, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.pass_recover = null;
    target.paswordremember = null;
  }
}
