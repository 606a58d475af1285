/*
 * Fills the association fragment's view fields from the inflated layout and clears them again. The
 * constructor looks up each view by id with findRequiredView or findRequiredViewAsType, which
 * throw when the view is absent or has another type; the text argument names the field in that
 * error. unbind nulls the same fields so the fragment stops holding the views.
 */
package com.zallato.soapvpn.Fragment.router;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallato.soapvpn.R;

public class FragmentRouterAssociation_ViewBinding implements Unbinder {
  private FragmentRouterAssociation target;

  @UiThread
  public FragmentRouterAssociation_ViewBinding(FragmentRouterAssociation target, View source) {
    this.target = target;

    target.progressBarInclude = Utils.findRequiredView(source, R.id.progressBarInclude, "field 'progressBarInclude'");
    target.routerAdminEmail = Utils.findRequiredViewAsType(source, R.id.routerAdminEmail, "field 'routerAdminEmail'", LinearLayout.class);
    target.routerAdminPasswordConfirmation = Utils.findRequiredViewAsType(source, R.id.routerAdminPasswordConfirmation, "field 'routerAdminPasswordConfirmation'", LinearLayout.class);
    target.router_admin_email_layout = Utils.findRequiredViewAsType(source, R.id.router_admin_email_layout, "field 'router_admin_email_layout'", TextInputLayout.class);
    target.router_admin_password_layout = Utils.findRequiredViewAsType(source, R.id.router_admin_password_layout, "field 'router_admin_password_layout'", TextInputLayout.class);
    target.router_admin_password_confirmation_layout = Utils.findRequiredViewAsType(source, R.id.router_admin_password_confirmation_layout, "field 'router_admin_password_confirmation_layout'", TextInputLayout.class);
    target.router_admin_email = Utils.findRequiredViewAsType(source, R.id.router_admin_email, "field 'router_admin_email'", EditText.class);
    target.router_admin_password = Utils.findRequiredViewAsType(source, R.id.router_admin_password, "field 'router_admin_password'", EditText.class);
    target.router_admin_password_confirmation = Utils.findRequiredViewAsType(source, R.id.router_admin_password_confirmation, "field 'router_admin_password_confirmation'", EditText.class);
    target.router_admin_submit = Utils.findRequiredViewAsType(source, R.id.router_admin_submit, "field 'router_admin_submit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Unbinding can happen only once: target is cleared first, so a second call finds null and
    // throws IllegalStateException before touching any field.
    FragmentRouterAssociation target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarInclude = null;
    target.routerAdminEmail = null;
    target.routerAdminPasswordConfirmation = null;
    target.router_admin_email_layout = null;
    target.router_admin_password_layout = null;
    target.router_admin_password_confirmation_layout = null;
    target.router_admin_email = null;
    target.router_admin_password = null;
    target.router_admin_password_confirmation = null;
    target.router_admin_submit = null;
  }
}
